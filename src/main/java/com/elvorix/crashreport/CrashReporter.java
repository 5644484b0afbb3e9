/*
 * Records crashes and sends them with recent logcat output to the report host. init installs the
 * crash handler only when BRHost meta-data exists; on a crash, handleCrash writes the time,
 * exception, device and package details and the stack trace into one of three rotating files,
 * crash_0.log to crash_2.log, under files/crash, starts JamService with action 1 and exits. The
 * post and upload helpers, run on new threads by the task classes, later send those files over
 * HTTP POST and delete each one once the server answers 200 OK. The static application field and
 * the shared deviceInfo map tie these steps together, so init must run before any crash is
 * handled.
 */
package com.elvorix.crashreport;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import com.elvorix.common.JamService;
import com.elvorix.download.AppLog;
import com.elvorix.download.DownloadInfo;
import com.github.kevinsawicki.http.HttpRequest;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;

import org.json.JSONObject;

/**
 * 读取crash信息以及android log log输出
 */
public final class CrashReporter {
    /**
     * Shared by every call and never cleared: package details, Build fields and user data collect
     * here, a later value replacing an earlier one for the same key, and every entry is written
     * into each crash file.
     */
    private static Map deviceInfo = new HashMap();
    /**
     * Set by init; handleCrash uses it as the context for saving the crash file and restarting, so
     * init must come first.
     */
    static Application application;
    private static StringBuilder logBuilder;
    /**
     * True only when BRHost meta-data is present; decides both whether the crash handler is
     * installed and whether handleCrash saves and restarts or just logs.
     */
    static boolean enabled = false;


    private static void restartProcess() {
        Intent intent = new Intent(application.getApplicationContext(), JamService.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("action", 1);
        application.startService(intent);
        System.exit(1);
    }

    public static void init(final Application application) {
        CrashReporter.application = application;
        // The meta-data value is only checked for presence here; the host is passed separately to
        // the send methods.
        enabled = (DownloadInfo.getMetaData(application, "BRHost") != null);
        if (CrashReporter.enabled) {
            Thread.setDefaultUncaughtExceptionHandler(new CrashHandler());
        }
        String level = DownloadInfo.getMetaData(application, "Debug.Level");
        AppLog.debug("Debug.Level mate:" + (level == null ? " null" : level));
        // Matches ignoring case: "debug" gives level 0, "warning" 1 and "error" 2; any other value
        // leaves the current level unchanged.
        if (level != null){
            if(level.compareToIgnoreCase("debug") == 0){
                AppLog.setLevel(0);
            } else if(level.compareToIgnoreCase("warning") == 0){
                AppLog.setLevel(1);
            } else if(level.compareToIgnoreCase("error") == 0){
                AppLog.setLevel(2);
            }
        }
    }

    /**
     * 设备信息
     */
    private static void collectDeviceInfo(Context ctx) {
        PackageInfo pi = (ctx == null) ? null : DownloadInfo.getPackageInfo(ctx, ctx.getPackageName());
        // Without PackageInfo, the version code and name come from the DownloadInfo getters
        // instead.
        if (pi == null) {
            deviceInfo.put("bundleId", ctx.getPackageName());
            deviceInfo.put("versionCode", String.valueOf(DownloadInfo.getVersionCode(ctx)));
            deviceInfo.put("versionName", DownloadInfo.getVersionName(ctx));
        } else {
            deviceInfo.put("bundleId", pi.packageName);
            deviceInfo.put("versionCode", String.valueOf(pi.versionCode));
            deviceInfo.put("versionName", pi.versionName);
        }
        // Every declared field of Build is stored under its own name as text; a field that cannot
        // be read or holds null is logged and skipped.
        Field[] fields = Build.class.getDeclaredFields();
        for (Field field : fields) {
            try {
                field.setAccessible(true);
                deviceInfo.put(field.getName(), field.get(null).toString());
            } catch (Exception e) {
                AppLog.error("native get device info error:" + e.getMessage());
            }
        }
    }

    private static String describeThrowable(Throwable ex) {
        return ex.toString();
    }

    /**
     * 保存错误信息到文件中
     */
    private static void saveCrashLog(Context context, Thread thread, Throwable ex) {
        try {
            // 收集设备参数信息
            PackageInfo pi = (context == null) ? null : DownloadInfo.getPackageInfo(context, context.getPackageName());
            if (pi == null) {
                deviceInfo.put("bundleId", context.getPackageName());
                deviceInfo.put("versionCode", String.valueOf(DownloadInfo.getVersionCode(context)));
                deviceInfo.put("versionName", DownloadInfo.getVersionName(context));
            } else {
                deviceInfo.put("bundleId", pi.packageName);
                deviceInfo.put("versionCode", String.valueOf(pi.versionCode));
                deviceInfo.put("versionName", pi.versionName);
            }

            Field[] fields = Build.class.getDeclaredFields();
            for (Field field : fields) {
                try {
                    field.setAccessible(true);
                    deviceInfo.put(field.getName(), field.get(null).toString());
                } catch (Exception e) {
                    AppLog.error("native get device info error:" + e.getMessage());
                }
            }

            //check crash file
            File crashDir = new File(context.getFilesDir() + File.separator + "crash");
            // Takes the first free slot: with crash_0 and crash_1 present this gives crash_2.log,
            // with none present crash_0.log, and with all three present it stays crash_0.log.
            String crashFileName = "crash_0.log";
            if (crashDir.exists()) {
                for (int i = 0; i < 3; ++i) {
                    File candidate = new File(crashDir.getAbsolutePath() + File.separator + "crash_" + i + ".log");
                    if (!candidate.exists()) {
                        crashFileName = "crash_" + i + ".log";
                        break;
                    }
                }
            } else {
                if (!crashDir.mkdirs()) {
                    AppLog.error("save crash data failed: can not make dirs@" + crashDir.getAbsolutePath());
                }
            }
            File crashFile = new File(crashDir.getAbsolutePath() + File.separator + crashFileName);
            // FileWriter truncates, so when all three slots are full the existing crash_0.log is
            // replaced.
            Writer writer = new FileWriter(crashFile);
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String timestamp = formatter.format(System.currentTimeMillis());
            // The file's first line is the timestamp and exception text joined by "##", followed
            // by one key=value line per deviceInfo entry.
            String msg = describeThrowable(ex);
            //写入时间与异常信息
            writer.append(String.format("%s##%s\n", timestamp, msg));
            //写入设备信息
            for (Object item : deviceInfo.entrySet()) {
                Map.Entry entry = (Map.Entry) item;
                writer.append(entry.getKey() + "=" + entry.getValue() + "\n");
            }
            //输出堆栈信息
            writer.flush();
            Throwable cause;
            PrintWriter pw = new PrintWriter(writer);
            ex.printStackTrace(pw);
            // Each cause's trace is written in turn after the full trace of the exception itself.
            for (cause = ex.getCause(); cause != null; cause = cause.getCause()) {
                cause.printStackTrace(pw);
            }
            writer.append("\n\n");
            pw.flush();
            writer.flush();
            // Closing the PrintWriter also closes the FileWriter it wraps.
            pw.close();
        } catch (Exception e) {
            e.printStackTrace();
            AppLog.error("save crash data failed:" + e.toString());
        }
    }

    private static void putUserData(String data) {
        try {
            JSONObject obj = new JSONObject(data);
            Iterator<String> keyIterator = obj.keys();
            while (keyIterator.hasNext()) {
                String key = keyIterator.next();
                // Every value must be a JSON string; a value of another type throws, which ends
                // the loop, though keys already copied stay in deviceInfo.
                deviceInfo.put(key, (String) obj.get(key));
            }
        } catch (Exception e) {
            e.printStackTrace();
            AppLog.error("set user data failed:" + e.toString());
        }
    }

    public static void sendLogs(final String host, Context context) {
        // A null or empty host logs and skips; otherwise this returns at once while CrashPostTask
        // posts on its own thread and then ends the process.
        if (host == null || host.equals("")) {
            AppLog.error("Skip collect logs once, missing BRHost meta-data config");
        } else {
            //get crash data
            new Thread(new CrashPostTask(context, host)).start();
        }
    }

    private static void sendCrashFiles(final String host, Context ctx, final boolean exit) {
        // Same host check as sendLogs; exit is handed to CrashFilesTask to decide whether the
        // process ends after uploading.
        if (host == null || host.equals("")) {
            AppLog.error("Skip collect logs, missing BRHost meta-data config");
        } else {
            new Thread(new CrashFilesTask(host, ctx, exit)).start();
        }
    }

    private static void tailLogcat(String uri, ReportFlag flag) {
        // The uri is passed to LogcatTailTask as its tag.
        new Thread(new LogcatTailTask(flag, uri)).start();
    }

    private static void uploadCrashFile(String hostUrl, File crashFile, boolean del) {
        // Reads the whole file line by line with each line ended by "\n", posts it as one report
        // and deletes the file only when postReport returns true; a read or post failure leaves
        // the file in place.
        StringBuffer buf = new StringBuffer();
        String crashFileContent;
        try {
            BufferedReader reader = new BufferedReader(new FileReader(crashFile));
            String line = null;
            while ((line = reader.readLine()) != null) {
                buf.append(line + "\n");
            }
            reader.close();
            crashFileContent = buf.toString();
            if (postReport(hostUrl, crashFileContent)) {
                crashFile.delete();
            }
        } catch (Exception e) {
            e.printStackTrace();
            AppLog.error(e.toString());
        }
    }

    /**
     * With a writer, the logcat tail goes into it and the method returns null; with null, it is
     * written to a new file whose path is returned. Any failure returns null after closing what
     * was opened.
     */
    static String dumpLogcat(Context context, StringWriter writer) {
        PackageManager pm = context.getPackageManager();
        PackageInfo pi = null;
        try {
            pi = pm.getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException nnfe) {
            // Ignored
        }

        String model = Build.MODEL;
        // Puts the maker in front unless the model already starts with it: maker "Abc" and model
        // "Z9" give "Abc Z9", while model "Abc Z9" stays as it is.
        if (!model.startsWith(Build.MANUFACTURER)) {
            model = Build.MANUFACTURER + " " + model;
        }

        Writer logWriter = null;
        BufferedReader inputReader = null;
        String logFileName = null;
        try {
            if (writer != null) {
                logWriter = writer;
            } else {
                String crashDirName = context.getFilesDir() + File.separator + "crash";
                logFileName = crashDirName + "logcat.log";
                File path = new File(crashDirName);
                if (!path.exists()) {
                    if (!path.mkdirs()) {
                        Log.e("BREPORT", "create dir failed:" + path.getAbsolutePath());
                    }
                }
                logWriter = new FileWriter(new File(logFileName));
            }
            java.lang.Process process;
            // On API 15 and below, only a few tags are dumped and everything else is silenced by
            // *:s; newer versions dump the whole log.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                // Dump only messages tagged Unity:v, dalvikvm:v and System.err:v
                process = Runtime.getRuntime().exec("logcat -d -v time Unity:v dalvikvm:v System.err:v *:s");
            } else {
                // Dump the whole log
                process = Runtime.getRuntime().exec("logcat -d -v time");
            }
            inputReader = new BufferedReader(new InputStreamReader(process.getInputStream()));

            logWriter.write("Android version: " + Build.VERSION.SDK_INT + "\n");
            logWriter.write("Device: " + model + "\n");
            logWriter.write("App version: " + (pi == null ? "(null)" : pi.versionCode) + "\n");
            Queue<String> lines = new LinkedList<String>();
            do {
                String line = inputReader.readLine();
                // Reading stops at end of output or at the first empty line, whichever comes
                // first.
                if (line != null && !line.equals("")) {
                    lines.add(line + "\n");
                    if (lines.size() > 100) {
                        lines.remove();
                    }
                } else {
                    break;
                }
            } while (true);

            while (lines.peek() != null) {
                logWriter.write(lines.poll());
            }
            logWriter.flush();

            inputReader.close();
            logWriter.close();
            return logFileName;
        } catch (Exception e) {
            e.printStackTrace();
            AppLog.error("got exception:" + e.toString());
        }
        // Reached only when an exception occurred; closing errors are ignored because null is
        // returned either way.
        try {
            if (logWriter != null) {
                logWriter.close();
            }
        } catch (IOException e) {

        }
        try {
            if (inputReader != null) {
                inputReader.close();
            }
        } catch (IOException e) {

        }
        return null;
    }

    static void handleCrash(Thread t, Throwable ex) {
        // When disabled, the trace is only logged and the process is neither restarted nor ended
        // here.
        if (!enabled) {
            StringWriter trace = new StringWriter();
            ex.printStackTrace(new PrintWriter(trace));
            AppLog.error("============== BR Crash Begin==========");
            AppLog.error(trace.toString());
            AppLog.error(ex.toString());
            AppLog.error("============== BR Crash End==========");
            return;
        }
        // The crash file must be written before System.exit below, since nothing after exit runs.
        saveCrashLog(application, t, ex);
        // restart
        Intent intent = new Intent(application.getApplicationContext(), JamService.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("action", 1);
        application.startService(intent);
        System.exit(1);
    }

    /**
     * Copies the file into sw line by line, each ended by "\n"; returns false on any read failure,
     * in which case part of the file may already be in sw.
     */
    static boolean readFileInto(File f, StringWriter sw) {
        try {
            BufferedReader reader = new BufferedReader(new FileReader(f));
            String line = null;
            while ((line = reader.readLine()) != null) {
                sw.write(line + "\n");
            }
            reader.close();
        } catch (Exception e) {
            e.printStackTrace();
            AppLog.error(e.toString());
            return false;
        }
        return true;
    }

    /**
     * True only when the server answers 200 OK; 10 s connect and read timeouts.
     */
    static boolean postReport(String host, String report) {
        try {
            AppLog.debug("start http post:" + host + " with timeout:" + 10000);
            // The report is sent as UTF-8 bytes; any exception, such as an unreachable host, gives
            // false so callers keep their files.
            return HttpRequest.post(host).readTimeout(10000).connectTimeout(10000).send(report.getBytes("UTF-8")).ok();
        } catch (Exception e) {
            e.printStackTrace();
            AppLog.error("Post crash report 1 error:" + e.toString());
            return false;
        }
    }

    private static void collectLogsAndExit(final String host, Context context) {
        // Same host check as sendLogs; CollectLogsTask uploads files and logcat separately and
        // then ends the process.
        if (host == null || host.equals("")) {
            AppLog.error("Skip collect logs, missing BRHost meta-data config");
        } else {
            new Thread(new CollectLogsTask(host, context)).start();
        }
    }

    static void uploadSavedCrashes(final String hostUrl, Context context) {
        File crashDir = new File(context.getFilesDir() + File.separator + "crash");
        // Each existing slot is posted on its own; a file is deleted only if its own post
        // succeeds, so failed ones stay for the next upload.
        for (int i = 0; i < 3; ++i) {
            File fcrash = new File(crashDir.getAbsolutePath() + File.separator + "crash_" + i + ".log");
            if (fcrash.exists()) {
                uploadCrashFile(hostUrl, fcrash, true);
            }
        }
    }

    static void uploadLogcat(String hostUrl, Context context) {
        // Passing null makes dumpLogcat write to a file; that file is uploaded and deleted once
        // accepted.
        String logcatPath = dumpLogcat(context, null);
        if (logcatPath != null) {
            File adblog = new File(logcatPath);
            if (adblog.exists()) {
                uploadCrashFile(hostUrl, adblog, true);
            }
        }
    }
}
