/*
 * Background job that posts each saved crash file separately to the report URL; the process is
 * ended with status 1 afterwards only when exitAfter was set, whether or not the upload threw.
 */
package com.elvorix.crashreport;

import android.content.Context;

import com.elvorix.download.AppLog;

final class CrashFilesTask implements Runnable {
    private String reportUrl;
    private Context context;
    private boolean exitAfter;

    CrashFilesTask(String url, Context ctx, boolean exit) {
        this.reportUrl = url;
        this.context = ctx;
        this.exitAfter = exit;
    }

    @Override
    public final void run() {
        try {
            CrashReporter.uploadSavedCrashes(reportUrl, context);
        } catch (Exception e) {
            e.printStackTrace();
            AppLog.error("got exception on collect crash logs:" + e.toString());
        } finally {
            if (exitAfter) {
                System.exit(1);
            }
        }
    }
}
