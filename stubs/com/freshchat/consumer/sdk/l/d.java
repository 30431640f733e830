package com.freshchat.consumer.sdk.l;

import android.content.Context;

/**
 * Stand-in for Freshchat's internal l.d: asks whether an agent is on duty for a topic. The
 * stand-in service has no agents, so the callback hears onUnavailable, on the main thread.
 */
class d implements Runnable {
    private final ChatRequestHelper helper;
    private final ChatRequestHelper.AvailabilityCallback callback;

    d(ChatRequestHelper helper, Context context, String topicId, ChatRequestHelper.AvailabilityCallback callback) {
        this.helper = helper;
        this.callback = callback;
    }

    @Override
    public void run() {
        helper.a(callback::onUnavailable);
    }
}
