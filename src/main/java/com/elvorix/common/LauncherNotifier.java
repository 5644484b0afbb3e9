/*
 * Lets other code post launch messages to the launch activity, passing the arguments on to its
 * onLaunchMessage.
 */
package com.elvorix.common;

public class LauncherNotifier {
	JamLaunchActivity launcher;

	public LauncherNotifier() {
	}

	LauncherNotifier(JamLaunchActivity jamLaunchActivity) {
		launcher = jamLaunchActivity;
	}

	public void postMessage(int messageId, Object... args) {
		launcher.onLaunchMessage(0, args);
	}
}
