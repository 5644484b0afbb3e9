/*
 * LauncherController calls this from the task it posts to the main looper.
 */
package com.elvorix.download;

public interface ResourcesCallback {
	void onResourcesReady();
}
