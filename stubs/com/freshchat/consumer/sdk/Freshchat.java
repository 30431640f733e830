package com.freshchat.consumer.sdk;

import android.content.Context;
import android.util.Log;
import com.google.firebase.messaging.RemoteMessage;

/**
 * Stand-in for the Freshchat support-chat SDK (not served): keeps the config, the user and the
 * restore id it is given, in memory; no chat service is reached. A push counts as Freshchat's when
 * its data has source=freshchat.
 */
public class Freshchat {
    private static Freshchat instance;

    private FreshchatConfig config;
    private FreshchatUser user = new FreshchatUser();
    private FreshchatNotificationConfig notificationConfig;
    private String pushToken;

    public static synchronized Freshchat getInstance(Context context) {
        if (instance == null) instance = new Freshchat();
        return instance;
    }

    public void init(FreshchatConfig config) {
        this.config = config;
    }

    public FreshchatConfig getConfig() {
        return config;
    }

    public FreshchatUser getUser() {
        return user;
    }

    public void setUser(FreshchatUser user) {
        this.user = user;
    }

    /** A null restore id keeps the one held for the same user; another user starts without one. */
    public void identifyUser(String externalId, String restoreId) {
        if (!externalId.equals(user.getExternalId())) user.restoreId = null;
        user.externalId = externalId;
        if (restoreId != null) user.restoreId = restoreId;
    }

    public void setNotificationConfig(FreshchatNotificationConfig notificationConfig) {
        this.notificationConfig = notificationConfig;
    }

    public void setPushRegistrationToken(String token) {
        pushToken = token;
    }

    public static void resetUser(Context context) {
        getInstance(context).user = new FreshchatUser();
    }

    public static boolean isFreshchatNotification(RemoteMessage message) {
        return "freshchat".equals(message.getData().get("source"));
    }

    public static void handleFcmMessage(Context context, RemoteMessage message) {
        Log.d("Freshchat", "chat push: " + message.getData());
    }
}
