/*
 * Error listener that ignores the chosen action: it logs the stored message, reports event 1550
 * minus the error code and ends the launch.
 */
package com.elvorix.common;

import com.elvorix.download.AppLog;
import com.elvorix.download.LaunchErrorListener;
import com.elvorix.crashreport.EventReporter;

final class LaunchErrorExit implements LaunchErrorListener {
	private JamLauncher launcher;
	private String errorMessage;
	private int errorCode;

	LaunchErrorExit(JamLauncher launcher, String errorMessage, int errorCode) {
		this.launcher = launcher;
		this.errorMessage = errorMessage;
		this.errorCode = errorCode;
	}

	public final void onErrorAction(int action) {
		AppLog.error(this.errorMessage);
		// With error code -5 the reported event is 1550-(-5)=1555.
		EventReporter.report(1550 - this.errorCode,
				"launch error and exit");
		this.launcher.exitLaunch();
	}
}
