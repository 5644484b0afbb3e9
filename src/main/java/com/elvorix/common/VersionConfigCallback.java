/*
 * Handles the version config download. A nonzero result shows error -5. Otherwise the text is
 * parsed into a new LogicTable stored on the launcher and the launch proceeds. A parse failure
 * shows error -6 with VersionConfigRetryCallback.
 */
package com.elvorix.common;

import com.elvorix.download.AppLog;
import com.elvorix.download.LogicTable;
import com.elvorix.download.VersionCheckListener;

final class VersionConfigCallback implements VersionCheckListener {
	final JamLauncher launcher;

	VersionConfigCallback(JamLauncher launcher) {
		this.launcher = launcher;
	}

	public final void onResult(int configGot, String updateFile, String errorMessage) {
		if (configGot != 0) {
			this.launcher.showError(errorMessage, -5,
					new VersionConfigErrorCallback(this));

			return;
		}
		try {
			this.launcher.installedLogic = new LogicTable();
			this.launcher.installedLogic.parse(updateFile);
			// Runs only after parsing succeeds; an exception thrown by proceedLaunch also lands in
			// the catch and is shown as error -6.
			this.launcher.proceedLaunch();
		} catch (Exception e) {
			AppLog.exception(e);
			String message = "parse version config, failed " + e.toString();

			this.launcher.showError(message, -6,
					new VersionConfigRetryCallback(this));
		}
	}
}
