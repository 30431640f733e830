package com.amazonaws.ivs.broadcast;

import android.content.Context;

/** Stand-in for Amazon IVS broadcast's Presets: stream configurations and starting devices. */
public final class Presets {
    public static final class Configuration {
        public static final Configuration STANDARD_PORTRAIT = new Configuration(720, 1280);

        public final int width, height;

        Configuration(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }

    public static final class Devices {
        public static Device.Descriptor[] BACK_CAMERA(Context context) {
            Device.Descriptor[] all = BroadcastSession.listAvailableDevices(context);
            // Indexes the stub's fixed device list, whereas the SDK looks up real hardware.
            return new Device.Descriptor[]{all[0], all[2]};
        }
    }
}
