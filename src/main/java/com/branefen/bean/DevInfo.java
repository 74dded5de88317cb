/*
 * Plain settings bean that the game fills with setters before starting the SDK. It does no checks,
 * so any field left unset stays null and debug stays false.
 */
package com.branefen.bean;

/**
 * What the game passes to GamePlatform.initSDK.
 */
public class DevInfo {
    private String appId;
    private String appKey;
    private String wxAppId;
    private String channel;
    private String mediaId;
    /**
     * true makes initSDK read the DEBUG_* URLs from urls.json.
     */
    private boolean debug;
    /**
     * Cloud messaging starts only when this is set (not null).
     */
    private String mMessageAccessKeyID;

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getAppKey() {
        return appKey;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public String getWxAppId() {
        return wxAppId;
    }

    public void setWxAppId(String wxAppId) {
        this.wxAppId = wxAppId;
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public String getMediaId() {
        return mediaId;
    }

    public void setMediaId(String mediaId) {
        this.mediaId = mediaId;
    }

    public boolean isDebug() {
        return debug;
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    /**
     * The accessor names keep the field's m prefix, so callers must use getmMessageAccessKeyID and
     * setmMessageAccessKeyID exactly as spelled.
     */
    public String getmMessageAccessKeyID() {
        return mMessageAccessKeyID;
    }

    public void setmMessageAccessKeyID(String mMessageAccessKeyID) {
        this.mMessageAccessKeyID = mMessageAccessKeyID;
    }
}
