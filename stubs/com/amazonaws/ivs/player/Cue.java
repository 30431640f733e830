package com.amazonaws.ivs.player;

/** Stand-in for Amazon IVS player's Cue: the base of the timed cues a stream carries. */
public class Cue {
}
