/*
 * Handles the version JSON download. A nonzero result shows error -3. Otherwise the text must
 * parse as a JSON object; it is kept in AppContext.versionJsonText and passed to the launcher's
 * onVersionJson. A failure shows error -4 with VersionJsonRetryCallback.
 */
package com.elvorix.common;

import com.elvorix.AppContext;
import com.elvorix.download.AppLog;
import com.elvorix.download.VersionCheckListener;

import org.json.JSONObject;

final class VersionJsonCallback implements VersionCheckListener {
	final JamLauncher launcher;

	VersionJsonCallback(JamLauncher launcher) {
		this.launcher = launcher;
	}

	public final void onResult(int versionGot, String updateFile, String errorMessage) {
		if (versionGot != 0) {
			this.launcher.showError(errorMessage, -3,
					new VersionJsonErrorCallback(this));

			return;
		}
		
		try {
			JSONObject jsonObject = new JSONObject(updateFile);

			// The raw text is stored only after it has parsed, so this path never stores text that
			// failed to parse.
			AppContext.versionJsonText = updateFile;
			this.launcher.onVersionJson(jsonObject);
		} catch (Exception e) {
			AppLog.exception(e);
			String message = "parse version config seems result ist a json format, failed "
					+ e.toString();

			this.launcher.showError(message, -4,
					new VersionJsonRetryCallback(this));
		}
	}
}
