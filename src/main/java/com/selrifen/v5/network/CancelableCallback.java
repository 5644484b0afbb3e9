/*
 * Wraps Retrofit's Callback so that all pending calls can be muted at once. Each new instance adds
 * itself to a static list. cancelAll marks every listed callback as canceled and empties the list.
 * When Retrofit later answers, the callback removes itself from the list and passes the answer on
 * only if it was not canceled.
 */
package com.selrifen.v5.network;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * A Retrofit callback that cancelAll can silence while its call is still pending. Every answer,
 * whatever its HTTP status, goes to onSuccess; onFailure gets only transport failures.
 */
public abstract class CancelableCallback<T> implements Callback<T> {

    /**
     * This list is static, so it holds callbacks from every caller. A callback stays in it from
     * construction until its answer arrives or cancelAll runs.
     */
    private static final List<CancelableCallback<?>> pending = new ArrayList<>();

    private final String tag;

    private boolean canceled;

    public CancelableCallback() {
        this("CancelableCallback");
    }

    public CancelableCallback(String tag) {
        this.tag = tag;
        pending.add(this);
    }

    public static void cancelAll() {
        for (CancelableCallback<?> callback : pending) {
            callback.canceled = true;
        }
        pending.clear();
    }

    @Override
    public final void onResponse(Call<T> call, Response<T> response) {
        pending.remove(this);
        if (!canceled) {
            onSuccess(call, response);
        }
    }

    @Override
    public final void onFailure(Call<T> call, Throwable t) {
        pending.remove(this);
        // The failure is logged even for a canceled callback. Only the forwarding to the subclass
        // is skipped.
        Log.w(tag, call.request().url() + " failed: " + t);
        if (!canceled) {
            onFailure(t);
        }
    }

    public abstract void onSuccess(Call<T> call, Response<T> response);

    public abstract void onFailure(Throwable t);
}
