package com.amazonaws.ivs.broadcast;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

/** Stand-in for Amazon IVS broadcast's ImagePreviewView: the camera preview, here a plain dark view. */
public class ImagePreviewView extends View {
    public ImagePreviewView(Context context) {
        super(context);
        setBackgroundColor(Color.DKGRAY);
    }
}
