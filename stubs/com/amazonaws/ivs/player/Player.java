package com.amazonaws.ivs.player;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

/**
 * Stand-in for Amazon IVS's Player (a renderer with native code): plays nothing, but its state
 * callbacks come as the real ones would, on the main thread: load() goes BUFFERING then READY,
 * play() goes PLAYING once the stream is ready. While it plays, the stream's playlist is read again
 * each half second, as for a live stream: each new "#EXT-X-TEXT-CUE:" line (the timed text metadata
 * the stream carries) comes as an onCue, once only even if the same stream is loaded again; once the
 * playlist ends (#EXT-X-ENDLIST) with all its cues played, the state goes ENDED.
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
    private volatile int loads;
    private String playing;
    private int played;

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    public void load(Uri uri) {
        wantsPlay = false;
        moveTo(State.BUFFERING);
        moveTo(State.READY);
        watch(String.valueOf(uri), ++loads);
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
        loads++;
        listeners.clear();
        main.removeCallbacksAndMessages(null);
        state = State.IDLE;
    }

    private void watch(String url, int load) {
        if (!url.startsWith("http")) return;
        if (!url.equals(playing)) played = 0;
        playing = url;
        Thread reader = new Thread(() -> {
            while (load == loads) {
                List<String> cues = new ArrayList<>();
                boolean ended = false;
                try (BufferedReader in = new BufferedReader(new InputStreamReader(new URL(url).openStream(), StandardCharsets.UTF_8))) {
                    for (String line; (line = in.readLine()) != null; ) {
                        if (line.startsWith("#EXT-X-TEXT-CUE:")) cues.add(line.substring(16));
                        ended |= line.equals("#EXT-X-ENDLIST");
                    }
                } catch (Exception e) {
                    main.post(() -> { for (Listener l : new ArrayList<>(listeners)) l.onError(new PlayerException(e.toString())); });
                    return;
                }
                boolean end = ended;
                if (!main.post(() -> {
                    if (load != loads || state != State.PLAYING || !wantsPlay) return;
                    while (played < cues.size()) {
                        TextMetadataCue cue = new TextMetadataCue(cues.get(played++));
                        for (Listener l : new ArrayList<>(listeners)) l.onCue(cue);
                    }
                    if (end) {
                        loads++;
                        state = State.ENDED;
                        for (Listener l : new ArrayList<>(listeners)) l.onStateChanged(State.ENDED);
                    }
                })) return;
                try { Thread.sleep(500); } catch (InterruptedException e) { return; }
            }
        }, "ivs-player");
        reader.setDaemon(true);
        reader.start();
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
