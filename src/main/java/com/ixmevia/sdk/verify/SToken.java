/*
 * Holds the Soda user from a verify answer. SodaSDK.auth reads its userID and token, and
 * SodaPlatform.pay reads its sdk user, channel and ext fields. The no-argument form leaves every
 * string null, code 0 and suc false, and stands for no verified user.
 */
package com.ixmevia.sdk.verify;

import org.json.JSONObject;

/**
 * The Soda user a login verification gave: the Soda user id and token, and the channel's
 * (sdk) user it was verified from.
 */
public class SToken {
    private boolean suc;
    private String userID;
    private String sdkUserID;
    private String username;
    private String sdkUsername;
    private String token;
    private int code;
    private String channelId;
    private String connectId;
    /**
     * Read by getExtension and set by setExtension; pay sends it as ext.
     */
    private String ext;

    public SToken() {
    }

    /** From the verification answer; suc is its code 0. */
    public SToken(JSONObject json) {
        // A missing code reads as -1, so suc is false; SodaSDK only builds a token from answers
        // whose code is 0.
        code = json.optInt("code", -1);
        suc = code == 0;
        // optString gives "" for a missing key, so the fields of a token built from an answer are
        // never null, unlike those of an empty token.
        userID = json.optString("userID");
        sdkUserID = json.optString("sdkUserID");
        username = json.optString("username");
        sdkUsername = json.optString("sdkUsername");
        token = json.optString("token");
        channelId = json.optString("channelId");
        connectId = json.optString("connectId");
        ext = json.optString("ext");
    }

    public boolean isSuc() {
        return suc;
    }

    public String getUserID() {
        return userID;
    }

    public String getSdkUserID() {
        return sdkUserID;
    }

    public void setSdkUserID(String sdkUserID) {
        this.sdkUserID = sdkUserID;
    }

    public String getUsername() {
        return username;
    }

    public String getSdkUsername() {
        return sdkUsername;
    }

    public void setSdkUsername(String sdkUsername) {
        this.sdkUsername = sdkUsername;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public int getCode() {
        return code;
    }

    public String getChannelId() {
        return channelId;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public String getConnectId() {
        return connectId;
    }

    public void setConnectId(String connectId) {
        this.connectId = connectId;
    }

    public String getExtension() {
        return ext;
    }

    public void setExtension(String ext) {
        this.ext = ext;
    }
}
