/*
 * Background job that uploads each saved crash file and then a fresh logcat dump, one POST per
 * file, and always ends the process with status 1 afterwards, even when an upload throws.
 */
package com.elvorix.crashreport;

import android.content.Context;

import com.elvorix.download.AppLog;

final class CollectLogsTask implements Runnable {
    private String reportUrl;
    private Context context;
    CollectLogsTask(String reportUrl, Context context) {
      this.reportUrl = reportUrl;
      this.context = context;
    }

    @Override
    public final void run() {
      try {
        CrashReporter.uploadSavedCrashes(reportUrl, context);
        CrashReporter.uploadLogcat(reportUrl, context);
      } catch (Exception ex) {
        ex.printStackTrace();
        AppLog.error("got exception on collect:" + ex.toString());
      } finally {
        System.exit(1);
      }
    }
  }
