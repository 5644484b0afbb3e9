package com.elvorix.download;

import android.os.AsyncTask;

import com.github.kevinsawicki.http.HttpRequest;

/**
 * GETs one URL with 10 s timeouts and hands {code, body, error} to the listener on the UI thread:
 * 0 and the body when the answer is 200, else -1 and the error.
 */
public class HttpGetTask extends AsyncTask<Void, Void, Object[]> {
	private String url;
	private VersionCheckListener listener;

	public HttpGetTask(String url, VersionCheckListener listener) {
		this.url = url;
		this.listener = listener;
	}

	@Override
	protected final Object[] doInBackground(Void... params) {
		try {
			AppLog.debug("start http get:" + url + " with timeout:" + 10000);
			HttpRequest request = HttpRequest.get(url).readTimeout(10000).connectTimeout(10000);
			// ok() is true only for status 200; any other code, redirect included, is reported as
			// an error.
			if (request.ok()) {
				// The body is decoded as UTF-8.
				return new Object[] { 0, request.body("UTF-8"), null };
			}
			return new Object[] { -1, null, "HTTP " + request.code() + " " + url };
		} catch (Exception e) {
			AppLog.exception(e);
			// Any exception, timeouts included, gives -1 with the exception's text.
			return new Object[] { -1, null, e.toString() };
		}
	}

	@Override
	protected final void onPostExecute(Object[] result) {
		// Runs on the UI thread. result[0] is never null, so the unboxing is sound.
		listener.onResult((Integer) result[0], (String) result[1], (String) result[2]);
	}
}
