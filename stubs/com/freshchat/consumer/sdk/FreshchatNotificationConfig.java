package com.freshchat.consumer.sdk;

/** Stand-in for Freshchat's FreshchatNotificationConfig: how chat pushes are shown. */
public class FreshchatNotificationConfig {
    /**
     * These values are only stored, whereas the real Freshchat SDK uses them to build the chat
     * notifications it shows.
     */
    private boolean soundEnabled;
    private int smallIcon, largeIcon;

    public FreshchatNotificationConfig setNotificationSoundEnabled(boolean enabled) { soundEnabled = enabled; return this; }
    public FreshchatNotificationConfig setSmallIcon(int icon) { smallIcon = icon; return this; }
    public FreshchatNotificationConfig setLargeIcon(int icon) { largeIcon = icon; return this; }
}
