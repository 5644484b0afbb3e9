package com.elvorix.common;

/**
 * The bundled package settings (package.json, platform.json, meta-data APPID).
 */
final class PackageInfo2 {
	int versionCode;
	int installedLvl;
	String versionUrl;
	String sdkAppId;
	String gameName;
}
