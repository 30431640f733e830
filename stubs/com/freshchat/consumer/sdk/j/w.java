package com.freshchat.consumer.sdk.j;

import android.content.Context;
import com.freshchat.consumer.sdk.Freshchat;

/** Stand-in for Freshchat's internal j.w: ay() tells whether the SDK was initialised. */
public class w {
    public static boolean ay(Context context) {
        return Freshchat.getInstance(context).getConfig() != null;
    }
}
