package com.elvorix.common;

/**
 * Timeout side of the emulator check; EmulatorResultTask delivers the real answer.
 */
final class DelayedCallback implements Runnable {
	private JamLaunchActivity launcher;

	DelayedCallback(JamLaunchActivity launcher) {
		this.launcher = launcher;
	}

	public final void run() {
		// No answer from ECService in time: the check ends as unknown (-1).
		this.launcher.onEmulatorCheckDone(-1);
	}
}
