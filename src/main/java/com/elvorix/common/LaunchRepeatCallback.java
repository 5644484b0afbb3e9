/*
 * Retry action that restarts the launch flow by calling the owner's proceedLaunch again.
 */
package com.elvorix.common;

final class LaunchRepeatCallback implements LaunchRetryAction {
	private JamLauncher owner;

	LaunchRepeatCallback(JamLauncher owner) {
		this.owner = owner;
	}

	public final void retry() {
		this.owner.proceedLaunch();
	}
}
