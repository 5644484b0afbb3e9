/*
 * Error listener offering two outcomes. Action 1 logs the message, reports 1300 minus the code and
 * exits the launch. Any other action reports 1400 minus the code and passes the code to the
 * launcher's onRecoverableError.
 */
package com.elvorix.common;

import com.elvorix.download.AppLog;
import com.elvorix.download.LaunchErrorListener;
import com.elvorix.crashreport.EventReporter;

final class LaunchErrorExitOrRepair implements LaunchErrorListener {
	private JamLauncher launcher;
	private String errorMessage;
	private int errorCode;

	LaunchErrorExitOrRepair(JamLauncher launcher, String errorMessage,
			int errorCode) {
		this.launcher = launcher;
		this.errorMessage = errorMessage;
		this.errorCode = errorCode;
	}

	public final void onErrorAction(int action) {
		if (action == 1) {
			AppLog.error(this.errorMessage);
			EventReporter.report(1300 - this.errorCode,
					"launch error and exit");
			this.launcher.exitLaunch();
			return;
		}

		// For error code -3 this reports 1403 and hands -3 on.
		EventReporter.report(1400 - this.errorCode, "launch error and repair");
		this.launcher.onRecoverableError(this.errorCode);
	}
}
