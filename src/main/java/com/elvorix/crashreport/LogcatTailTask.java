package com.elvorix.crashreport;

import android.os.Build;

import com.elvorix.download.AppLog;

import java.io.BufferedReader;
import java.io.InputStreamReader;

/**
 * Starts a logcat dump and ends it, releasing its pipe: the output is never read and the flag is
 * neither checked nor set.
 */
final class LogcatTailTask implements Runnable {
    private String logTag;
    private ReportFlag flag;

    LogcatTailTask(ReportFlag flag, String tag) {
        this.flag = flag;
        this.logTag = tag;
    }

    @Override
    public final void run() {
        try {
            java.lang.Process process;
            // The tag filter applies only on API 15 and below.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                // Dump only messages tagged MyApp:v, dalvikvm:v and System.err:v
                process = Runtime.getRuntime().exec("logcat -d -v time MyApp:v dalvikvm:v System.err:v *:s");
            } else {
                // Dump the whole log
                process = Runtime.getRuntime().exec("logcat -d -v time");
            }
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            reader.close();
            process.destroy();
        } catch (Exception e) {
            e.printStackTrace();
            AppLog.error("tailing logcat report got exception:" + e.toString());
        }
    }
}
