/*
 * Sends usage events to a configurable URL as HTTP GET requests, each on a new thread. Every
 * request carries the package, version, device ID, event number, raw params, current time and a
 * launch ID fixed for the process. reportLinear also adds the milliseconds since its previous call
 * and hands that request to LinearReportTask; plain reports go to ReportTask. Nothing is sent
 * until setUrl supplies a URL starting with "http".
 */
package com.elvorix.crashreport;

import com.elvorix.AppContext;
import com.elvorix.download.AppLog;

public class EventReporter {
    private static String url = "";
    private static long lastReportTime = 0;
    /**
     * Made from the clock on the first report sent, then the same value is reused by every later
     * report in this process.
     */
    private static String launchId = null;

    private static void reportWithInterval(Integer event, String extraParams, Integer interval) {
        // A null, empty or non-http URL drops the event silently, before any launch ID is made or
        // thread started.
        if (url == null || url.isEmpty() || !url.startsWith("http")) {
            return;
        }

        if (launchId == null){
            launchId = "" + System.currentTimeMillis();
        }

        String reportUrl = "";

        if (interval != null) {
            // Parameters are appended exactly as given, so extraParams must already be in a form
            // that fits a query string.
            reportUrl = url + "?app=" + AppContext.getPackageName() + "&launchId=" + launchId + "&v=" + AppContext.getVersionCode() +
                    "&deviceId=" + AppContext.getDeviceId() + "&event=" + event + "&params=" + extraParams + "&time=" + System.currentTimeMillis()
                    + "&interval=" + interval;
        } else {
            reportUrl = url + "?app=" + AppContext.getPackageName() + "&launchId=" + launchId + "&v=" + AppContext.getVersionCode() +
                    "&deviceId=" + AppContext.getDeviceId() + "&event=" + event + "&params=" + extraParams + "&time=" + System.currentTimeMillis();
        }
        // Interval reports and plain reports use different task classes, so interval reporting is
        // kept apart from the plain path.
        if (interval != null) {
            LinearReportTask linearReportTask = new LinearReportTask(reportUrl);
            Thread reportThread = new Thread(linearReportTask);
            reportThread.start();

            return;
        }

        ReportTask reportTask = new ReportTask(reportUrl);

        Thread reportThread = new Thread(reportTask);
        reportThread.start();
    }


    public static String getUrl() {
        return url;
    }

    public static void report(Integer event, String extraParams) {
        reportWithInterval(event, extraParams, null);
    }

    public static void reportLinear(Integer event, String extraParams) {
        // A zero time marks the first call: it sends a plain report without interval and only
        // starts the clock.
        if (lastReportTime == 0) {
            report(event, extraParams);
            lastReportTime = System.currentTimeMillis();
            return;
        }

        // Milliseconds since the previous reportLinear call: a previous call at 1000 and now at
        // 4500 give interval 3500.
        Integer interval = (int)(System.currentTimeMillis() - lastReportTime);

        reportWithInterval(event, extraParams, interval);

        // The clock is reset after every report, so each interval covers only the gap since the
        // call just before.
        lastReportTime = System.currentTimeMillis();
    }

    public static void setUrl(String _url) {
        AppLog.debug("set event report url : " + _url);
        url = _url;
    }
}
