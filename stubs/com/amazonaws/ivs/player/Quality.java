package com.amazonaws.ivs.player;

/** Stand-in for Amazon IVS player's Quality (a rendition of a stream); the app only passes it on. */
public class Quality {
}
