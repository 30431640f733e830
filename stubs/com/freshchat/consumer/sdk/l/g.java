package com.freshchat.consumer.sdk.l;

import android.content.Context;
import java.lang.ref.WeakReference;

/**
 * Stand-in for Freshchat's internal l.g: waits up to the timeout for an incoming message (none
 * comes here), then notifies the callback on the main thread, unless the context is gone.
 */
class g implements Runnable {
    private final ChatRequestHelper helper;
    private final WeakReference<Context> context;
    private final ChatRequestHelper.MessageCallback callback;
    private final long timeout;

    g(ChatRequestHelper helper, WeakReference<Context> context, ChatRequestHelper.MessageCallback callback, long timeout) {
        this.helper = helper;
        this.context = context;
        this.callback = callback;
        this.timeout = timeout;
    }

    @Override
    public void run() {
        try {
            Thread.sleep(timeout);
        } catch (InterruptedException e) {
            return;
        }
        if (context.get() != null) helper.a(new i(helper, callback));
    }
}
