package com.amazonaws.ivs.player;

/** Stand-in for Amazon IVS player's TextMetadataCue: timed text metadata put into a stream. */
public class TextMetadataCue extends Cue {
    public final String text;

    public TextMetadataCue(String text) {
        this.text = text;
    }
}
