/*
 * Runs on an instance ID token refresh, reads the current token from FirebaseInstanceId and saves
 * it through GamotaPreferencesHelper, the same setting PushHandler.onNewToken writes.
 */
package com.selrifen.v5.service;

import android.content.Context;

import com.selrifen.v5.commons.GamotaPreferencesHelper;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class PushRegister extends FirebaseInstanceIdService {

    private static final String TAG = "PushRegister";
    private Context context;
    private GamotaPreferencesHelper preferenceHelper;

    @Override
    public void onTokenRefresh() {
        super.onTokenRefresh();
        context = this;
        // The helper is initialized with this service as its context before the token is stored.
        preferenceHelper = GamotaPreferencesHelper.getInstance().init(context);
        // Get token
        String token = FirebaseInstanceId.getInstance().getToken();
        // Save firebase token to preference
        preferenceHelper.setFirebaseToken(token);
    }
}
