package com.amazonaws.ivs.broadcast;

/** Stand-in for Amazon IVS broadcast's ImageDevice: a camera, with a view showing its preview. */
public interface ImageDevice extends Device {
    ImagePreviewView getPreviewView();
}
