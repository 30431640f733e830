package com.amazonaws.ivs.player;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

/** Stand-in for Amazon IVS's PlayerView: holds a Player and its playback controls; shows no video. */
public class PlayerView extends FrameLayout {
    public static class PlayerControlView extends LinearLayout {
        private final TextView positionTextView, durationTextView;
        private final SeekBar seekBar;
        private final ImageButton playButton;

        /**
         * Bare views with no listeners: play and seeking do nothing and the times stay blank,
         * whereas the SDK's controls drive and track the player.
         */
        PlayerControlView(Context context) {
            super(context);
            addView(playButton = new ImageButton(context));
            addView(positionTextView = new TextView(context));
            addView(seekBar = new SeekBar(context));
            addView(durationTextView = new TextView(context));
        }

        public TextView getPositionTextView() { return positionTextView; }
        public TextView getDurationTextView() { return durationTextView; }
        public SeekBar getSeekBar() { return seekBar; }
        public ImageButton getPlayButton() { return playButton; }
    }

    private final Player player = new Player();
    private final PlayerControlView controls;

    public PlayerView(Context context) {
        this(context, null);
    }

    public PlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        addView(controls = new PlayerControlView(context));
    }

    public Player getPlayer() { return player; }
    public PlayerControlView getControls() { return controls; }
}
