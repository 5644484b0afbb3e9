/*
 * Forwards a ready APK file to the activity's addOtherAPKResources; preparePackage calls it once
 * per .apk it finds.
 */
package com.elvorix.common;

import com.elvorix.download.PackageListener;

import java.io.File;

final class PackageReadyCallback implements PackageListener {
	private JamUnityActivity activity;

	PackageReadyCallback(JamUnityActivity activity) {
		this.activity = activity;
	}

	public final void onPackageReady(File apkFile) {
		this.activity.addOtherAPKResources(apkFile);
	}
}
