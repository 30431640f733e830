package com.freshchat.consumer.sdk.l;

import android.os.Handler;
import android.os.Looper;

/** Stand-in for Freshchat's internal l.b, the base of its request helpers: a() runs a task on the main thread. */
public class b {
    protected void a(Runnable task) {
        new Handler(Looper.getMainLooper()).post(task);
    }
}
