/*
 * Retry action that reruns the owner launcher's logic update through applyLogicUpdate.
 */
package com.elvorix.common;

final class ApplyRetryCallback implements LaunchRetryAction {
	private JamLauncher owner;

	ApplyRetryCallback(JamLauncher owner) {
		this.owner = owner;
	}

	public final void retry() {
		this.owner.applyLogicUpdate();
	}
}
