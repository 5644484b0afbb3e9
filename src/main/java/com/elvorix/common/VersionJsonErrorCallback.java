/*
 * Retry action that reaches the launcher through its VersionJsonCallback owner and fetches the
 * version config again.
 */
package com.elvorix.common;

final class VersionJsonErrorCallback implements LaunchRetryAction {
	private VersionJsonCallback owner;

	VersionJsonErrorCallback(VersionJsonCallback owner) {
		this.owner = owner;
	}

	public final void retry() {
		this.owner.launcher.fetchVersionConfig();
	}
}
