package com.elvorix.common;

/**
 * The server's version JSON.
 */
final class RemoteVersionInfo {
	/**
	 * Plain holder filled from the version JSON; unset fields stay 0 or null.
	 */
	int lvlVersion;
	int appVersion;
	String resUrl;
	String resQueryUrl;
	String saUrl;
}
