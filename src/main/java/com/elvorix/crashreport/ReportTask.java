/*
 * Runnable that sends one HTTP GET to the given URL with 3-second connect and read timeouts. Only
 * a 200 response counts as success. Other status codes and exceptions are logged at debug level
 * and never rethrown.
 */
package com.elvorix.crashreport;

import com.elvorix.download.AppLog;
import com.github.kevinsawicki.http.HttpRequest;

final class ReportTask implements Runnable
{

    private String url;

    ReportTask(String url)
    {
        this.url = url;
    }

    @Override
    public final void run()
    {
        try
        {
            boolean success = HttpRequest.get(url).connectTimeout(3000).readTimeout(3000).ok();
            if (!success)
            {
                AppLog.logDebug("failed report url : " + url);
            }
        }
        catch (Exception e)
        {
            AppLog.logDebug("failed report url : " + url + " exception:" + e.toString());
        }
    }
}
