/*
 * Sends one GET to a prepared report URL with 3 s connect and read timeouts; a non-OK answer or
 * exception is only logged at debug level, with no retry.
 */
package com.elvorix.crashreport;

import com.elvorix.download.AppLog;
import com.github.kevinsawicki.http.HttpRequest;

final class LinearReportTask implements Runnable {
    private String url;

    LinearReportTask(String _url) {
        url = _url;
    }

    @Override
    public final void run() {
        try {
            boolean result = HttpRequest.get(url)
                    .readTimeout(3000).connectTimeout(3000).ok();
            if( !result){
                AppLog.debug("failed report linear url : "+url);
            }
        } catch (Exception e) {
            AppLog.debug("failed report linear url : "+url+" exception:"+e.toString());
        }
    }
}
