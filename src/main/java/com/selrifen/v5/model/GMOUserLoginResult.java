/*
 * Holds one session's user name, login type, user id, email, access token and package name, each
 * filled through a setter. Email and package name have setters but no getters here, so only the
 * other four values can be read back from this class.
 */
package com.selrifen.v5.model;

/**
 * The logged-in user handed to the game through GMOSDKCallback.onUserLoginSuccess.
 */
public class GMOUserLoginResult {
    private String userName;
    private String loginType;
    private String userId;
    private String email;
    private String accessToken;
    private String packageName;

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getLoginType() {
        return loginType;
    }

    public void setLoginType(String loginType) {
        this.loginType = loginType;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }
}
