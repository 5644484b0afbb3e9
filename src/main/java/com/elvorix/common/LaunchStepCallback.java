/*
 * Status listener that forwards each message id and its arguments unchanged to the launcher's
 * onLaunchStatus, so launch steps are handled in one place.
 */
package com.elvorix.common;

import com.elvorix.download.LaunchStatusListener;

final class LaunchStepCallback implements LaunchStatusListener {
	private JamLauncher launcher;

	LaunchStepCallback(JamLauncher launcher) {
		this.launcher = launcher;
	}

	public final void onResult(int messageId, Object[] args) {
		this.launcher.onLaunchStatus(messageId, args);
	}
}
