package com.android.vending.billing;

import android.app.ActivityThread;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;
import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for Google Play's in-app billing service (AIDL, API 3). There is no Play Store here:
 * Stub.asInterface hands out one in-process stand-in whatever the bind gave. It answers unpaid:
 * the buy intent's PendingIntent holds the purchase screen's answer as its intent's extras,
 * RESPONSE_CODE 1 (canceled) and no purchase, unless a test called Stub.payNextPurchase(); then
 * RESPONSE_CODE 0, INAPP_PURCHASE_DATA (JSON) and INAPP_DATA_SIGNATURE (Base64 of the data's
 * SHA-256), and the purchase is owned (Stub.owned) until consumePurchase.
 */
public interface IInAppBillingService extends IInterface {

    int isBillingSupported(int apiVersion, String packageName, String type) throws RemoteException;

    Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) throws RemoteException;

    int consumePurchase(int apiVersion, String packageName, String purchaseToken) throws RemoteException;

    abstract class Stub extends Binder implements IInAppBillingService {
        /** The owned purchases' data, by purchase token. */
        public static final Map<String, String> owned = new ConcurrentHashMap<>();
        private static volatile boolean payNext;
        private static final Stub STAND_IN = new Stub() {
        };

        /** The next buy intent's purchase is paid. */
        public static void payNextPurchase() {
            payNext = true;
        }

        public static IInAppBillingService asInterface(IBinder binder) {
            return binder instanceof IInAppBillingService ? (IInAppBillingService) binder : STAND_IN;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public int isBillingSupported(int apiVersion, String packageName, String type) {
            return "inapp".equals(type) ? 0 : 3;
        }

        @Override
        public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
            Intent answer = new Intent("com.android.vending.billing.PURCHASE").setPackage("com.android.vending")
                    .putExtra("RESPONSE_CODE", 1);
            if (payNext) {
                payNext = false;
                String token = UUID.randomUUID().toString();
                try {
                    String data = new JSONObject().put("orderId", "GPA." + token).put("packageName", packageName)
                            .put("productId", sku).put("purchaseTime", System.currentTimeMillis())
                            .put("purchaseState", 0).put("developerPayload", developerPayload)
                            .put("purchaseToken", token).toString();
                    answer.putExtra("RESPONSE_CODE", 0).putExtra("INAPP_PURCHASE_DATA", data).putExtra("INAPP_DATA_SIGNATURE",
                            Base64.encodeToString(MessageDigest.getInstance("SHA-256").digest(data.getBytes("UTF-8")), Base64.NO_WRAP));
                    owned.put(token, data);
                } catch (JSONException | NoSuchAlgorithmException | java.io.UnsupportedEncodingException e) {
                    throw new IllegalStateException(e);
                }
            }
            Bundle bundle = new Bundle();
            bundle.putInt("RESPONSE_CODE", 0);
            bundle.putParcelable("BUY_INTENT", PendingIntent.getActivity(ActivityThread.currentApplication(), 0, answer,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
            return bundle;
        }

        @Override
        public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
            return owned.remove(purchaseToken) != null ? 0 : 8;
        }
    }
}
