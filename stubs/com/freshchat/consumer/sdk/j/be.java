package com.freshchat.consumer.sdk.j;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/** Stand-in for Freshchat's internal j.be: the SDK's background executors. */
public class be {
    private static final be INSTANCE = new be();

    private final Executor messages = Executors.newSingleThreadExecutor(be::daemon);
    private final Executor requests = Executors.newSingleThreadExecutor(be::daemon);

    public static be eC() {
        return INSTANCE;
    }

    public Executor gx() {
        return messages;
    }

    public Executor gZ() {
        return requests;
    }

    private static Thread daemon(Runnable r) {
        Thread t = new Thread(r, "freshchat");
        t.setDaemon(true);
        return t;
    }
}
