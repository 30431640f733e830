package com.freshchat.consumer.sdk;

/** Stand-in for Freshchat's FreshchatConfig: the app's id, key and chat options. */
public class FreshchatConfig {
    private final String appId, appKey;
    private String domain;
    /**
     * These flags are only stored here, whereas the real Freshchat SDK uses them to turn on
     * gallery attachments and the shown reply expectation.
     */
    private boolean gallerySelectionEnabled, responseExpectationEnabled;

    public FreshchatConfig(String appId, String appKey) {
        this.appId = appId;
        this.appKey = appKey;
    }

    public String getDomain() { return domain; }
    public void setDomain(String domain) { this.domain = domain; }
    public boolean isGallerySelectionEnabled() { return gallerySelectionEnabled; }
    public void setGallerySelectionEnabled(boolean enabled) { gallerySelectionEnabled = enabled; }
    public boolean isResponseExpectationEnabled() { return responseExpectationEnabled; }
    public void setResponseExpectationEnabled(boolean enabled) { responseExpectationEnabled = enabled; }
}
