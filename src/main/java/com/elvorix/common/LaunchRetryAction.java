/*
 * Callback that reruns one launch step, such as fetching the version config.
 */
package com.elvorix.common;

interface LaunchRetryAction {
	void retry();
}
