package com.freshchat.consumer.sdk.l;

/** Stand-in for Freshchat's internal l.i: tells a message callback the outcome; the stand-in service holds no message. */
class i implements Runnable {
    private final ChatRequestHelper.MessageCallback callback;

    i(ChatRequestHelper helper, ChatRequestHelper.MessageCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.onNoMessage();
    }
}
