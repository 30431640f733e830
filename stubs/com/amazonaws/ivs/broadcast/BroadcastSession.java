package com.amazonaws.ivs.broadcast;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import androidx.core.util.Consumer;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Amazon IVS broadcast's BroadcastSession (camera capture and streaming, not served):
 * sends nothing, but its devices attach and its state callbacks come as the real ones would, on
 * the main thread: start() goes CONNECTING then CONNECTED, stop() goes DISCONNECTED.
 */
public class BroadcastSession {
    public enum State { INVALID, DISCONNECTED, CONNECTING, CONNECTED, ERROR }

    public abstract static class Listener {
        public abstract void onStateChanged(State state);

        public abstract void onError(BroadcastException exception);

        public void onAnalyticsEvent(String name, String properties) {
        }
    }

    private final Handler main = new Handler(Looper.getMainLooper());
    private final Context context;
    private final Listener listener;
    private final List<Device> attached = new ArrayList<>();
    private State state = State.DISCONNECTED;

    /**
     * The configuration is ignored here, so its width and height reach nothing, whereas the SDK
     * sets up the stream's video from it.
     */
    public BroadcastSession(Context context, Listener listener, Presets.Configuration config, Device.Descriptor[] startDevices) {
        this.context = context;
        this.listener = listener;
        for (Device.Descriptor d : startDevices) attached.add(open(d));
    }

    /**
     * The same three descriptors come back whatever the device has, whereas the SDK lists the
     * cameras and microphones actually present.
     */
    public static Device.Descriptor[] listAvailableDevices(Context context) {
        return new Device.Descriptor[]{
                new Device.Descriptor("camera-back", Device.Descriptor.DeviceType.CAMERA, Device.Descriptor.Position.BACK),
                new Device.Descriptor("camera-front", Device.Descriptor.DeviceType.CAMERA, Device.Descriptor.Position.FRONT),
                new Device.Descriptor("microphone", Device.Descriptor.DeviceType.MICROPHONE, Device.Descriptor.Position.FRONT)};
    }

    public void start(String endpoint, String streamKey) {
        if (streamKey == null || streamKey.isEmpty()) {
            main.post(() -> listener.onError(new BroadcastException("no stream key for " + endpoint)));
            moveTo(State.ERROR);
            return;
        }
        moveTo(State.CONNECTING);
        moveTo(State.CONNECTED);
    }

    public void stop() {
        if (state == State.CONNECTING || state == State.CONNECTED) moveTo(State.DISCONNECTED);
    }

    public void release() {
        attached.clear();
    }

    public void awaitDeviceChanges(Runnable callback) {
        main.post(callback);
    }

    public List<Device> listAttachedDevices() {
        return new ArrayList<>(attached);
    }

    public void exchangeDevices(Device.Descriptor oldDevice, Device.Descriptor newDevice, Consumer<Device> callback) {
        for (int i = 0; i < attached.size(); i++) {
            if (attached.get(i).getDescriptor() == oldDevice) attached.remove(i--);
        }
        Device device = open(newDevice);
        attached.add(device);
        main.post(() -> callback.accept(device));
    }

    /** The state is set at once, so stop() right after start() still sees the session running. */
    private void moveTo(State next) {
        state = next;
        main.post(() -> listener.onStateChanged(next));
    }

    private Device open(Device.Descriptor descriptor) {
        if (descriptor.type != Device.Descriptor.DeviceType.CAMERA) return () -> descriptor;
        ImagePreviewView preview = new ImagePreviewView(context);
        return new ImageDevice() {
            public Device.Descriptor getDescriptor() { return descriptor; }
            public ImagePreviewView getPreviewView() { return preview; }
        };
    }
}
