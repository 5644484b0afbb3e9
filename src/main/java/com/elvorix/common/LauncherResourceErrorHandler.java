/*
 * Error listener that, for any chosen action, tells the launch activity its launcher resources are
 * broken by sending message -1 with that text as the only argument.
 */
package com.elvorix.common;

import com.elvorix.download.LaunchErrorListener;

final class LauncherResourceErrorHandler implements LaunchErrorListener {
	private JamLaunchActivity launcher;

	LauncherResourceErrorHandler(JamLaunchActivity jamLaunchActivity) {
		this.launcher = jamLaunchActivity;
	}

	public final void onErrorAction(int action) {
		this.launcher.onLaunchMessage(-1, new Object[] { "launcher resource broken" });
	}
}
