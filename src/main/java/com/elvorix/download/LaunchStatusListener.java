/*
 * Receives a result as a message id plus an array of arguments.
 */
package com.elvorix.download;

public interface LaunchStatusListener {
	void onResult(int messageId, Object[] args);
}
