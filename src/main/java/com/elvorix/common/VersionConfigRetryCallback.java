/*
 * Same retry as the error variant: goes through the owning VersionConfigCallback to call the
 * launcher's fetchRemoteLogic.
 */
package com.elvorix.common;

final class VersionConfigRetryCallback implements LaunchRetryAction {
	private VersionConfigCallback owner;

	VersionConfigRetryCallback(VersionConfigCallback owner) {
		this.owner = owner;
	}

	public final void retry() {
		this.owner.launcher.fetchRemoteLogic();
	}
}
