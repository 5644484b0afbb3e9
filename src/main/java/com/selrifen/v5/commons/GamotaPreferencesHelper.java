/*
 * Wraps one SharedPreferences file, gamota_sdk, opened through the application context, behind
 * typed getters and setters. Strings pass through get and put, so an unset string reads as "".
 * Booleans default to false and ints to 0, and lang is the only key with its own default. Every
 * write uses apply, so a read right after a set sees the new value in memory even before it
 * reaches disk.
 */
package com.selrifen.v5.commons;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Plain (not encrypted) SDK settings: language, the server config the screens read, the cached
 * login name, the quick-login credentials and the SDK device id. A singleton; init must have run
 * once with any context before the getters are used.
 */
public class GamotaPreferencesHelper {

    /**
     * Shared by the whole process; its preferences field stays null until init runs.
     */
    private static GamotaPreferencesHelper instance;

    private SharedPreferences preferences;

    public static GamotaPreferencesHelper getInstance() {
        if (instance == null) {
            instance = new GamotaPreferencesHelper();
        }
        return instance;
    }

    public GamotaPreferencesHelper init(Context context) {
        // The application context keeps no activity alive, and calling init again reopens the same
        // file.
        preferences = context.getApplicationContext().getSharedPreferences("gamota_sdk", Context.MODE_PRIVATE);
        return this;
    }

    /**
     * A missing key reads as "" rather than null.
     */
    private String get(String key) {
        return preferences.getString(key, "");
    }

    private void put(String key, String value) {
        // Each put is applied on its own; setFloatButtonConfig batches its keys into a single edit
        // instead.
        preferences.edit().putString(key, value).apply();
    }

    private void clear(String key) {
        preferences.edit().remove(key).apply();
    }

    /** "vi" until setLang chose another. */
    public String getLang() {
        return preferences.getString("lang", "vi");
    }

    public void setLang(String lang) {
        put("lang", lang);
    }

    public boolean getAgeWarningStatus() {
        return preferences.getBoolean("ageWarningStatus", false);
    }

    public void setAgeWarningStatus(boolean status) {
        preferences.edit().putBoolean("ageWarningStatus", status).apply();
    }

    public String getAgeWarningMessage() {
        return get("ageWarningMessage");
    }

    public void setAgeWarningMessage(String message) {
        put("ageWarningMessage", message);
    }

    public String getAgeWarningImage() {
        return get("ageWarningImage");
    }

    public void setAgeWarningImage(String imageUrl) {
        put("ageWarningImage", imageUrl);
    }

    public String getSupportForgotPassword() {
        return get("supportForgotPassword");
    }

    public void setSupportForgotPassword(String url) {
        put("supportForgotPassword", url);
    }

    public String getTerms() {
        return get("terms");
    }

    public void setTerms(String url) {
        put("terms", url);
    }

    public String getCacheLoginSessionUsername() {
        return get("cacheLoginSessionUsername");
    }

    public void setCacheLoginSessionUsername(String username) {
        put("cacheLoginSessionUsername", username);
    }

    public void clearCacheLoginSessionUsername() {
        clear("cacheLoginSessionUsername");
    }

    public String getCacheLoginSessionUserID() {
        return get("cacheLoginSessionUserID");
    }

    public void setCacheLoginSessionUserID(String userId) {
        put("cacheLoginSessionUserID", userId);
    }

    public String getQuickLoginUsername() {
        return get("quickLoginUsername");
    }

    public void setQuickLoginUsername(String username) {
        put("quickLoginUsername", username);
    }

    public void clearQuickLoginUsername() {
        clear("quickLoginUsername");
    }

    /** Base64 of the password, as setQuickLoginPassword stored it. */
    public String getQuickLoginPassword() {
        return get("quickLoginPassword");
    }

    public void setQuickLoginPassword(String password) {
        // Encodes the platform-default bytes of the password. NO_WRAP keeps the result on one
        // line, and a null password throws.
        put("quickLoginPassword", Base64.encodeToString(password.getBytes(), Base64.NO_WRAP));
    }

    public void clearQuickLoginPassword() {
        clear("quickLoginPassword");
    }

    public void setForceUpdateInfoQuickLogin(int count) {
        preferences.edit().putInt("forceUpdateInfoQuickLogin", count).apply();
    }

    public void clearForceUpdateInfoQuickLogin() {
        clear("forceUpdateInfoQuickLogin");
    }

    /** true: the alert alertID stays hidden for the rest of today; false shows it again. */
    public void setIsNotShowToday(String alertID, boolean notShowToday) {
        // Muting stores today's yyyyMMdd stamp, while unmuting stores "", which never equals a
        // stamp.
        put("notShowToday_" + alertID, notShowToday ? today() : "");
    }

    public boolean getIsNotShowToday(String alertID) {
        // A stamp from any earlier day no longer matches, so a mute lasts until local midnight.
        return today().equals(get("notShowToday_" + alertID));
    }

    private static String today() {
        // Locale.US keeps the digits ASCII, so stored and current stamps compare equal whatever
        // the device language.
        return new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
    }

    public String getGmoDeviceId() {
        return get("gmoDeviceId");
    }

    public void setGmoDeviceId(String deviceId) {
        put("gmoDeviceId", deviceId);
    }

    public void clearGmoDeviceId() {
        clear("gmoDeviceId");
    }

    /** The Firebase push token, "" until one was stored. */
    public String getFirebaseToken() {
        return get("firebaseToken");
    }

    public void setFirebaseToken(String token) {
        put("firebaseToken", token);
    }

    public boolean getFloatButtonNewsStatus() {
        return preferences.getBoolean("floatButtonNewsStatus", false);
    }

    public String getFloatButtonNewsLink() {
        return get("floatButtonNewsLink");
    }

    public boolean getFloatButtonEventStatus() {
        return preferences.getBoolean("floatButtonEventStatus", false);
    }

    public String getFloatButtonEventLink() {
        return get("floatButtonEventLink");
    }

    public boolean getFloatButtonGCStatus() {
        return preferences.getBoolean("floatButtonGCStatus", false);
    }

    public String getFloatButtonGCLink() {
        return get("floatButtonGCLink");
    }

    /** The hub tab the floating button opens: 1 profile, 2 top-up, 3 news, 4 event, 5 giftcode. */
    public int getFloatButtonStartupMenu() {
        // Reads 0 until a config has stored a value.
        return preferences.getInt("floatButtonStartupMenu", 0);
    }

    public String getSupportInfo() {
        return get("supportInfo");
    }

    /** The hub's part of the server config. */
    public void setFloatButtonConfig(boolean newsStatus, String newsLink, boolean eventStatus, String eventLink,
                                     boolean gcStatus, String gcLink, int startupMenu, String supportInfo) {
        // All eight keys go in one edit, so a reader never sees some of this config updated and
        // the rest not.
        preferences.edit()
                .putBoolean("floatButtonNewsStatus", newsStatus).putString("floatButtonNewsLink", newsLink)
                .putBoolean("floatButtonEventStatus", eventStatus).putString("floatButtonEventLink", eventLink)
                .putBoolean("floatButtonGCStatus", gcStatus).putString("floatButtonGCLink", gcLink)
                .putInt("floatButtonStartupMenu", startupMenu).putString("supportInfo", supportInfo)
                .apply();
    }
}
