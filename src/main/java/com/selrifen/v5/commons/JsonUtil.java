/*
 * Converts between JSON and the SDK's data. It reads a Retrofit response body into a JSONObject,
 * builds JSON strings for a native alert, a webview alert and a payment log record, and turns a
 * "packages" array into PackagesModel objects, optionally keeping only one matching packageId. The
 * methods share no state and can be called in any order. Each catches its checked JSON exceptions
 * (and, for the response reader, IO exceptions) and prints the stack trace instead of throwing. It
 * then returns null, or, for the package parser, the entries read so far.
 */
package com.selrifen.v5.commons;

import android.text.TextUtils;

import com.selrifen.v5.model.PackagesModel;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Response;

public class JsonUtil {
    /**
     * Returns null when the response or its body is missing, when the body can't be read, or when
     * the text is not a JSON object. For example, a body of "[1]" or "" gives null.
     */
    public static JSONObject getResponseData(Response<ResponseBody> response) {
        JSONObject jSonRespone = null;
        String stringBody = null;

        if (response == null || response.body() == null) {
            return jSonRespone;
        }

        try {
            // response.body().string() can be used only once when called
            stringBody = response.body().string();
            jSonRespone = new JSONObject(stringBody);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jSonRespone;
    }

    /**
     * Create a string JSon Native Alert
     *
     * @param title
     * @param content
     * @param url       maybe null or ""
     * @param showOk
     * @param showCancel
     * @return String
     */
    public static String nativeAlertJSonString(String title, String content, String url, boolean showOk, boolean showCancel) {
        // For title "Hi", content "Body", url null, showOk true and showCancel false this yields
        // {"native":{"title":"Hi","content":"Body","button":{"ok":1}}}. The button object is
        // always present and is {} when both flags are false.
        try {
            JSONObject root = new JSONObject();
            JSONObject button = new JSONObject();
            if (showOk) {
                button.put("ok", 1);
            }
            if (showCancel) {
                button.put("cancel", 1);
            }

            JSONObject alert = new JSONObject();
            alert.put("title", title);
            alert.put("content", content);
            alert.put("button", button);
            // The url key is left out entirely for a null or empty url rather than written as an
            // empty string.
            if (!TextUtils.isEmpty(url) && url != null) {
                alert.put("url", url);
            }

            root.put("native", alert);

            return root.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Create a string JSon WebView Alert
     *
     * @param title
     * @param url     of webview
     * @return String
     */
    public static String webviewAlertJSonString(String title, String url) {
        // Produces {"webview":{"title":...,"url":...}} with url omitted when null or empty, e.g.
        // title "Help" and url "" give {"webview":{"title":"Help"}}.
        try {
            JSONObject root = new JSONObject();
            JSONObject url_alert = new JSONObject();
            url_alert.put("title", title);

            if (!TextUtils.isEmpty(url) && url != null)
                url_alert.put("url", url);

            root.put("webview", url_alert);
            return root.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Builds one flat object with the four values as fields. A null argument leaves its key out,
     * because JSONObject.put with a null value removes the key.
     */
    public static String createLogGooglePayment(String receipt, String state, String target, String signature) {
        try {
            JSONObject root = new JSONObject();

            root.put("receipt", receipt);
            root.put("state", state);
            root.put("target", target);
            root.put("signature", signature);

            return root.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * @param response
     * @param mPackageId
     * @return List PackagesModel
     */
    public static List<PackagesModel> parsePackages(JSONObject response, String mPackageId) {
        List<PackagesModel> packages = new ArrayList<PackagesModel>();
        try {
            // If "packages" is missing or not an array, getJSONArray throws and the empty list is
            // returned.
            final JSONArray jsonPackages = response.getJSONArray("packages");

            int length = jsonPackages.length();
            for (int i = 0; i < length; i++) {
                JSONObject json = jsonPackages.getJSONObject(i);
                // With a null or empty package id every entry is converted. Otherwise only the
                // first entry whose packageId matches is returned, as a one-element list. For
                // entries A, B, C: "" gives [A, B, C], "B" gives [B] and "Z" gives an empty list.
                if (TextUtils.isEmpty(mPackageId)) {
                    // create PackagesModel from JsonObject
                    PackagesModel pkg = new PackagesModel();
                    // Each of these five fields is required: a missing one throws, ending the loop
                    // and keeping only the entries added before it.
                    pkg.setPackageId(json.getString("packageId"));
                    pkg.setValue(json.getString("value"));
                    pkg.setCurrency(json.getString("currency"));
                    pkg.setAmount(json.getString("amount"));
                    pkg.setUnit(json.getString("unit"));
                    if (json.has("image")) {
                        pkg.setIcon(json.getString("image"));
                    } else {
                        // keep it empty so we can know if it should load the image or not
                        pkg.setIcon("");
                    }

                    packages.add(pkg);
                } else {
                    // create a model with special packageId
                    if (mPackageId.equals(json.getString("packageId"))) {
                        // create PackagesModel from JsonObject
                        PackagesModel pkg = new PackagesModel();
                        pkg.setPackageId(json.getString("packageId"));
                        pkg.setValue(json.getString("value"));
                        pkg.setCurrency(json.getString("currency"));
                        pkg.setAmount(json.getString("amount"));
                        pkg.setUnit(json.getString("unit"));
                        if (json.has("image")) {
                            pkg.setIcon(json.getString("image"));
                        } else {
                            // keep it empty so we can know if it should load the image or not
                            pkg.setIcon("");
                        }

                        packages.add(pkg);
                        // if there is the right package then quit loop
                        return packages;
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return packages;
    }
}
