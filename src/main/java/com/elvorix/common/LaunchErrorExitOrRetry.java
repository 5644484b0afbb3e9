/*
 * Error listener where action 1 logs the message, reports 1100 minus the error code and exits the
 * launch. Every other action reports 1200 minus the code and runs the supplied retry action
 * instead.
 */
package com.elvorix.common;

import com.elvorix.download.AppLog;
import com.elvorix.download.LaunchErrorListener;
import com.elvorix.crashreport.EventReporter;

final class LaunchErrorExitOrRetry implements LaunchErrorListener {
	
	private JamLauncher launcher;
	private String errorMessage;
	private int errorCode;
	/**
	 * Decides what retrying means, for example LaunchRepeatCallback calls proceedLaunch and
	 * LaunchResumeCallback calls resumeLaunch.
	 */
	private LaunchRetryAction retryAction;

	LaunchErrorExitOrRetry(JamLauncher launcher, String errorMessage,
			int errorCode, LaunchRetryAction retryAction) {
		this.launcher = launcher;
		this.errorMessage = errorMessage;
		this.errorCode = errorCode;
		this.retryAction = retryAction;
	}

	public final void onErrorAction(int action) {
		if (action == 1) {
			AppLog.error(this.errorMessage);
			EventReporter.report(1100 - this.errorCode,
					"launch error and exit");
			this.launcher.exitLaunch();
			return;
		}

		EventReporter.report(1200 - this.errorCode, "launch error and retry");
		this.retryAction.retry();
	}
}
