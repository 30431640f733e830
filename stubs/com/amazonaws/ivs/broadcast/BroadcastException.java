package com.amazonaws.ivs.broadcast;

/** Stand-in for Amazon IVS broadcast's BroadcastException. */
public class BroadcastException extends Exception {
    public BroadcastException(String message) {
        super(message);
    }
}
