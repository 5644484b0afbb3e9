/*
 * preparePackage calls this once for each .apk file in the resource dir.
 */
package com.elvorix.download;

import java.io.File;

public interface PackageListener {
	void onPackageReady(File apkFile);
}
