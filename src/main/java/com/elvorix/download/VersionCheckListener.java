/*
 * Gets HttpGetTask's outcome on the UI thread: code 0 with the body, or -1 with an error text.
 */
package com.elvorix.download;

public interface VersionCheckListener {
	void onResult(int code, String body, String errorMessage);
}
