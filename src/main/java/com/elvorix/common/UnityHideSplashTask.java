/*
 * Runs on the UI thread to take the splash image off the Unity player and clear splashView, so a
 * later hideSplash call does nothing.
 */
package com.elvorix.common;

final class UnityHideSplashTask implements Runnable {
	private JamUnityActivity activity;

	UnityHideSplashTask(JamUnityActivity activity) {
		this.activity = activity;
	}

	public final void run() {
		this.activity.mUnityPlayer.removeView(this.activity.splashView);
		this.activity.splashView = null;
	}
}
