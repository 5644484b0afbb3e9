/*
 * Like the error variant, calls fetchVersionConfig on the launcher held by the owning
 * VersionJsonCallback.
 */
package com.elvorix.common;

final class VersionJsonRetryCallback implements LaunchRetryAction {
	private VersionJsonCallback owner;

	VersionJsonRetryCallback(VersionJsonCallback owner) {
		this.owner = owner;
	}

	public final void retry() {
		this.owner.launcher.fetchVersionConfig();
	}
}
