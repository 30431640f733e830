package com.amazonaws.ivs.player;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

/**
 * Stand-in for Amazon IVS's Player (a renderer with native code): plays nothing, but its state
 * callbacks come as the real ones would, on the main thread: load() goes BUFFERING then READY,
 * play() goes PLAYING once the stream is ready.
 */
public class Player {
    public enum State { IDLE, READY, BUFFERING, PLAYING, ENDED }

    public abstract static class Listener {
        public abstract void onStateChanged(State state);
        public abstract void onCue(Cue cue);
        public abstract void onDurationChanged(long duration);
        public abstract void onError(PlayerException exception);
        public abstract void onSeekCompleted(long position);
        public abstract void onVideoSizeChanged(int width, int height);
        public abstract void onQualityChanged(Quality quality);
        public abstract void onRebuffering();
        public abstract void onAnalyticsEvent(String name, String properties);
        public abstract void onMetadata(String mediaType, ByteBuffer data);
    }

    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<Listener> listeners = new ArrayList<>();
    private State state = State.IDLE;
    private boolean wantsPlay;

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    public void load(Uri uri) {
        wantsPlay = false;
        moveTo(State.BUFFERING);
        moveTo(State.READY);
    }

    public void play() {
        wantsPlay = true;
        if (state == State.READY) moveTo(State.PLAYING);
    }

    public void pause() {
        wantsPlay = false;
    }

    /** No sound is played here. */
    public void setVolume(float volume) {
    }

    public Set<Quality> getQualities() {
        return Collections.emptySet();
    }

    public void release() {
        listeners.clear();
        main.removeCallbacksAndMessages(null);
        state = State.IDLE;
    }

    /** Each change is posted, so listeners added right after load() still hear it. */
    private void moveTo(State next) {
        main.post(() -> {
            if (next == State.PLAYING && (state != State.READY || !wantsPlay)) return;
            state = next;
            for (Listener l : new ArrayList<>(listeners)) l.onStateChanged(next);
            if (next == State.READY && wantsPlay) moveTo(State.PLAYING);
        });
    }
}
