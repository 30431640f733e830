package com.amazonaws.ivs.player;

/** Stand-in for Amazon IVS player's PlayerException. */
public class PlayerException extends Exception {
    public PlayerException(String message) {
        super(message);
    }
}
