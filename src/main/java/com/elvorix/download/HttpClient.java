package com.elvorix.download;

import com.github.kevinsawicki.http.HttpRequest;

/**
 * kevinsawicki's HttpRequest under the launcher's name; its static get/post build the requests.
 */
public class HttpClient extends HttpRequest {
	public HttpClient(CharSequence url, String method) {
		super(url, method);
	}
}
