/*
 * Retry action that restarts the launch from fetching the version config on its owner.
 */
package com.elvorix.common;

final class RetryVersionCallback implements LaunchRetryAction {
	private JamLauncher owner;

	RetryVersionCallback(JamLauncher owner) {
		this.owner = owner;
	}

	public final void retry() {
		this.owner.fetchVersionConfig();
	}
}
