package com.ixmevia.sdk;

/**
 * Base of the user plugin named by "user" in the SODA section of plugin.json; also stands in when
 * no plugin is named, so every call is a no-op and nothing is supported.
 */
public class SodaUserAdapter {
    public void login() {
    }

    public void logout() {
    }

    public void exit() {
    }

    public void switchLogin() {
    }

    public void submitExtraData(UserExtraData data) {
    }

    public void showAccountCenter() {
    }

    public void realNameRegister() {
    }

    public void queryAntiAddiction() {
    }

    /**
     * This is null rather than an empty array, so callers must check for null.
     */
    public String[] getPermissionArray() {
        return null;
    }

    public boolean isSupportMethod(String method) {
        return false;
    }
}
