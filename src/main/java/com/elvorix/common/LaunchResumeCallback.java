/*
 * Retry action that continues an interrupted launch through the owner's resumeLaunch.
 */
package com.elvorix.common;

final class LaunchResumeCallback implements LaunchRetryAction {
	private JamLauncher owner;

	LaunchResumeCallback(JamLauncher owner) {
		this.owner = owner;
	}

	public final void retry() {
		this.owner.resumeLaunch();
	}
}
