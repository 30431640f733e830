package com.amazonaws.ivs.broadcast;

/** Stand-in for Amazon IVS broadcast's Device: a camera or microphone a session can attach. */
public interface Device {
    Descriptor getDescriptor();

    class Descriptor {
        public enum DeviceType { CAMERA, MICROPHONE }
        public enum Position { FRONT, BACK }

        public final String deviceId;
        public final DeviceType type;
        public final Position position;

        Descriptor(String deviceId, DeviceType type, Position position) {
            this.deviceId = deviceId;
            this.type = type;
            this.position = position;
        }
    }
}
