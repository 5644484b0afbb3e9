/*
 * Retry action that reaches the launcher through its VersionConfigCallback owner and fetches the
 * remote logic again.
 */
package com.elvorix.common;

final class VersionConfigErrorCallback implements LaunchRetryAction {
	private VersionConfigCallback owner;

	VersionConfigErrorCallback(VersionConfigCallback owner) {
		this.owner = owner;
	}

	public final void retry() {
		this.owner.launcher.fetchRemoteLogic();
	}
}
