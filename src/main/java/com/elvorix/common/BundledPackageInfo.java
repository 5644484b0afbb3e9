package com.elvorix.common;

/**
 * The bundled package settings (package.json, platform.json, meta-data APPID).
 */
final class BundledPackageInfo {
	/**
	 * Plain holder whose fields stay 0 or null until filled.
	 */
	int versionCode;
	int installedLvl;
	String versionUrl;
	String sdkAppId;
	String gameName;
}
