package com.elvorix.download;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;

/**
 * The launcher's resources are the host's own, so they are ready at once: start posts
 * onResourcesReady to the UI thread, to run after the activity's onCreate.
 */
public class LauncherController implements Runnable {
	private Activity activity;
	private ResourcesCallback callback;

	public LauncherController(Activity activity, Context resourceContext, ResourcesCallback callback) {
		this.activity = activity;
		this.callback = callback;
	}

	public void start() {
		// Posting rather than calling keeps onResourcesReady out of the caller's stack; it runs
		// after the caller returns.
		new Handler(activity.getMainLooper()).post(this);
	}

	@Override
	public final void run() {
		callback.onResourcesReady();
	}
}
