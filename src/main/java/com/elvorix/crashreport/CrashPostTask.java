/*
 * Background job that combines every readable saved crash file and the tail of logcat into one
 * text report and sends it in a single POST. Each crash file is preceded by a ">> CRASH:" header
 * with its path, and the logcat part by ">> ADB-LOGS:". Only after the server accepts the report
 * are the included crash files deleted. The process always ends with status 1 when the job
 * finishes, whether the post worked or threw.
 */
package com.elvorix.crashreport;

import android.content.Context;

import com.elvorix.download.AppLog;

import java.io.File;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

final class CrashPostTask implements Runnable {
    private String reportUrl;
    private Context context;

    CrashPostTask(Context context, String url) {
        this.context = context;
        this.reportUrl = url;
    }

    @Override
    public final void run() {
        try {
            StringWriter collectOut = new StringWriter();
            List<File> crashes = new ArrayList<File>(3);
            File crashDir = new File(context.getFilesDir() + File.separator + "crash");
            // Checks the same three slots, crash_0.log to crash_2.log, that CrashReporter fills
            // when saving a crash.
            for (int i = 0; i < 3; i++) {
                File crashFile = new File(crashDir.getAbsolutePath() + File.separator + "crash_" + i + ".log");
                if (crashFile.exists()) {
                    collectOut.write("\n>> CRASH:" + crashFile.getAbsolutePath() + "\n");
                    // A file that cannot be read still leaves its header in the report but is not
                    // added to crashes, so it is kept even after a successful post.
                    if (CrashReporter.readFileInto(crashFile, collectOut)) {
                        AppLog.debug("Found crash log @ " + crashFile.getAbsolutePath());
                        crashes.add(crashFile);
                    }
                }
            }
            collectOut.write("\n>> ADB-LOGS:\n");
            // Passing the writer makes the logcat tail go into the same buffer; the returned path
            // is null in that case and is not needed.
            CrashReporter.dumpLogcat(context, collectOut);
            // Deletion depends on this one combined POST; if it fails, every crash file stays for
            // a later attempt.
            if (CrashReporter.postReport(reportUrl, collectOut.toString())) {
                File crashFile = null;
                for (int i = 0; i < crashes.size(); i++) {
                    crashFile = crashes.get(i);
                    AppLog.debug("Will Degestion crash log @" + crashFile.getAbsolutePath() + " " + crashes.size() + " index:" + i);
                    if (crashFile.exists()) {
                        AppLog.debug("Degestion crash log @ " + crashFile.getAbsolutePath());
                        crashFile.delete();
                    }
                }
            }
        } catch (Exception ex) {
            AppLog.error("got exception on collect:" + ex.toString());
            ex.printStackTrace();
        } finally {
            System.exit(1);
        }
    }
}
