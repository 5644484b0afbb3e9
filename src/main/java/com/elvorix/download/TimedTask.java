package com.elvorix.download;

import android.os.AsyncTask;

/**
 * Waits the given milliseconds in the background, then runs the callback on the UI thread.
 */
public class TimedTask extends AsyncTask<Integer, Void, Void> {
	private Runnable callback;

	public TimedTask(Runnable callback) {
		this.callback = callback;
	}

	@Override
	protected final Void doInBackground(Integer... params) {
		try {
			// params[0] is the delay in milliseconds. An interrupt cuts it short, and the callback
			// still runs.
			Thread.sleep(params[0]);
		} catch (InterruptedException e) {
			AppLog.exception(e);
		}
		return null;
	}

	@Override
	protected final void onPostExecute(Void result) {
		// Skipped if the task was cancelled, since AsyncTask then calls onCancelled instead.
		callback.run();
	}
}
