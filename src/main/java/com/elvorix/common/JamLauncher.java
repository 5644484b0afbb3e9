/*
 * Runs the launcher's startup chain. It reads the bundled configuration, extracts native libraries
 * and data the first time an installed logic level runs, and requests version info from a server.
 * It then checks the local logic table and its files against md5 hashes, downloads any mismatched
 * resources and finally posts 0 to the launch controller. The steps run across asynchronous HTTP
 * and download tasks whose callbacks receive this launcher, and onVersionJson, proceedLaunch and
 * onLaunchStatus serve as entry points for the later stages. Shared fields must be filled in
 * order: packageInfo by loadConfiguration, localLogicFile by onEnvironmentChecked, remoteInfo by
 * onVersionJson, and installedLogic before proceedLaunch. Every failure shows a dialog whose text
 * is looked up in errorMessages by a negative code, with callbacks to quit, retry or repair.
 */
package com.elvorix.common;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;

import com.elvorix.AppContext;
import com.elvorix.crashreport.EventReporter;
import com.elvorix.download.ApkUtil;
import com.elvorix.download.AppLog;
import com.elvorix.download.AssetReader;
import com.elvorix.download.DownloadInfo;
import com.elvorix.download.DownloadTask;
import com.elvorix.download.HttpGetTask;
import com.elvorix.download.LogicNode;
import com.elvorix.download.LogicResource;
import com.elvorix.download.LogicTable;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public final class JamLauncher
{
    /**
     * Maps Integer error codes to dialog messages. Every lookup here passes an int that autoboxes
     * to Integer, so the keys must be Integer for a lookup to find its message.
     */
    HashMap errorMessages;

    private int unusedIndex;
    private HashMap unusedMap;
    private LauncherNotifier launchController;
    /**
     * Negative codes select dialog messages from errorMessages. The positive STEP and STAGE values
     * below are passed to progressListener.relayMessage to report progress.
     */
    private static int ERR_IO = -1;
    private static int ERR_CONFIG = -2;
    private static int ERR_PERMISSION = -3;
    private static int ERR_VERSION_FETCH = -4;
    private static int ERR_PACKAGE_INFO = -5;
    private static int ERR_RES_DOWNLOAD = -6;
    private static int ERR_LOCAL_LOGIC = -7;
    private static int ERR_START = -10;
    private static int ERR_NATIVE_DIR = -11;
    private static int ERR_UNKNOWN = -12;
    private static int ERR_LOGIC_LOAD = -13;
    private static int ERR_RETRY_STAGE = -14;
    private static int ERR_EXTRACT = -15;
    private static int ERR_CLEANUP = -16;
    private static int ERR_FILE_WRITE = -17;
    private static int ERR_ENV_CHECK = -18;
    private static int ERR_SIGNATURE = -19;
    private static int ERR_CLEAN_RESTART = -20;
    private static int ERR_VERSION_JSON = -21;
    private static int STEP_CONFIG = 1;
    private static int STEP_VERSION = 2;
    private static int STEP_LOGIC_FETCH = 3;
    private static int STEP_LOGIC_CHECK = 4;
    private static int STEP_RESOURCES = 5;
    private static int STEP_LOGIC_APPLY = 6;
    private static int STAGE_READY = 7;
    private static int STAGE_FINISHING = 8;
    private static int STAGE_PREPARED = 9;
    private static int STAGE_ENVIRONMENT = 10;
    private static int lastStage  = 0;

    /**
     * Filled by loadConfiguration from package.json and platform.json. prepareSystem,
     * fetchVersionConfig and onVersionJson read it, so loadConfiguration must run first.
     */
    BundledPackageInfo packageInfo;
    /**
     * Filled by onVersionJson. loadLocalLogic, fetchRemoteLogic and proceedLaunch dereference it.
     */
    RemoteVersionInfo remoteInfo;
    /**
     * Table parsed from localLogicFile by loadLocalLogic; it stays null when that file does not
     * exist.
     */
    LogicTable localLogic;
    LauncherUiUpdater progressListener;
    /**
     * Points to logic.lvl in the logic directory once onEnvironmentChecked reaches the update
     * path; it is null before that.
     */
    private File localLogicFile=null;
    /**
     * Maps a permission name to its state: 0 while a request is pending, 1 when granted, -1 when
     * denied.
     */
    private HashMap permissionResults;
    /**
     * Native ABI directory name chosen by prepareSystem; it is empty until then.
     */
    private static String archName = "";
    /**
     * Table that onLaunchStatus and applyLogicUpdate write to localLogicFile and that
     * proceedLaunch checks file by file. It must be non-null before proceedLaunch runs, because
     * countDifferentNodes dereferences it.
     */
    LogicTable installedLogic;
    JamLaunchActivity activity;

    public JamLauncher(JamLaunchActivity activity)
    {
        // The message map receives this launcher. localLogicFile stays null until
        // onEnvironmentChecked assigns it.
        this.errorMessages = new ErrorMessageMap(this);
        this.permissionResults = new HashMap();
        this.localLogicFile = null;
        AppLog.info("set activity on JamLauncher construct activity:" + ((activity == null) ? "null" : activity.toString()));
        this.activity = activity;
    }

    // Collects the nodes whose local file does not pass the md5 check, together with those files
    private int countDifferentNodes(final LogicTable logicTable, final LogicTable fromLogic, final List diffNodes, final List diffFiles) {
        // fromLogic is only logged; the nodes that are compared come solely from logicTable.
        AppLog.info("start verify logic res fom:" + ((fromLogic == null) ? " empty " : Integer.valueOf(fromLogic.getVersion())) + "to:" + logicTable.getVersion());
        final ArrayList<LogicNode> nodes = new ArrayList<LogicNode>();
        logicTable.collectNodes(null, nodes);

        for (int i = 0; i < nodes.size(); ++i) {
            final LogicNode logicNode = nodes.get(i);

            File pathFile = null;
            File localFile = null;
            switch (logicNode.type) {
                case Dex: {
                    // Only the file name of the node path is kept, so a node at a/b/x.dex is
                    // checked as x.dex directly inside the dex directory.
                    pathFile = new File(AssetReader.getDexDir(), logicNode.path);
                    localFile = new File(AssetReader.getDexDir(), pathFile.getName());
                    break;
                }
                case NativeLibrary: {
                    // Native nodes for other ABIs are skipped. With current arch arm64-v8a, for
                    // example, a path containing /armeabi-v7a/ never reaches the md5 check.
                    if (!logicNode.path.contains("/" + AssetReader.getCurrentArch() + "/")) {
                        continue;
                    }
                    pathFile = new File(AssetReader.getNativeLibDir().getAbsolutePath(), logicNode.path);
                    localFile = new File(AssetReader.getNativeLibDir().getAbsolutePath(), pathFile.getName());
                    break;
                }
                default: {
                    AppLog.warn("check need upgrade: get unknow type of diffrent logic node " + logicNode.toString());
                    continue;
                }
            }
            AppLog.info("File:" + localFile.toString() + " exsit:" + localFile.exists());

            if (AssetReader.compareMd5(localFile, logicNode.md5) != 0) {
                AppLog.info("missing match with node:" + logicNode.toString());
            }
            else {
                // A matching md5 clears localFile, so only mismatched or missing files are collected.
                localFile = null;
            }


            // The two lists stay parallel: index i of diffFiles is the target file for index i of
            // diffNodes, and proceedLaunch relies on that pairing.
            if (localFile != null) {
                diffNodes.add(logicNode);
                diffFiles.add(localFile);
            }
        }
        AppLog.info("logic res different:" + diffNodes.size());
        // The count is the size of diffNodes after adding, so callers pass empty lists to get only
        // this call's mismatches.
        return diffNodes.size();

    }

    // Returns the local file of the node when it does not pass the md5 check, otherwise null
    private static File findMismatchedFile(final LogicNode logicNode) {
        File localFile;
        // Node types other than Dex and NativeLibrary, and native libraries for another ABI, also
        // give null, so a null result does not always mean the file matched.
        switch (logicNode.type) {
            case NativeLibrary: {
                if (!logicNode.path.contains("/" + AssetReader.getCurrentArch() + "/")) {
                    return null;
                }
                final File pathFile = new File(AssetReader.getNativeLibDir().getAbsolutePath(), logicNode.path);
                localFile = new File(AssetReader.getNativeLibDir().getAbsolutePath(), pathFile.getName());
                break;
            }
            case Dex: {
                final File pathFile = new File(AssetReader.getDexDir(), logicNode.path);
                localFile = new File(AssetReader.getDexDir(), pathFile.getName());
                break;
            }
            default: {
                AppLog.warn("check need upgrade: get unknow type of diffrent logic node " + logicNode.toString());
                return null;
            }
        }
        AppLog.info("File:" + localFile.toString() + " exsit:" + localFile.exists());
        if (AssetReader.compareMd5(localFile, logicNode.md5) == 0) {
            return null;
        }
        AppLog.info("missing match with node:" + logicNode.toString());
        return localFile;
    }

    /**
     * Holds the value from the last prepareSystem: empty before it runs, and null if readArchName
     * found nothing.
     */
    public static String getArchName() {
        return JamLauncher.archName;
    }

    /**
     * Returns the ABI directory name recorded in the stamp file. Failing that, it matches md5s of
     * the installed .so files against the bundled logic.lvl, and it returns null when neither
     * yields a name.
     */
    private String readArchName(final File file) {
        // 如果之前已经解压过，则将之前的arch名字返回
        if (file.exists()) {
            final StringWriter out = new StringWriter();
            try {
                AssetReader.readFile(file, out);
                return out.toString().trim();
            }
            catch (IOException e) {
                e.printStackTrace();
                AppLog.error("read " + file.getAbsolutePath() + " failed.");
                AppLog.error(e.toString());
            }
        }

        LogicTable installed;
        try {
            // 获取到安装包内的记录
            final InputStream lvlStream = AssetReader.openAsset(ApkUtil.getAppContext(), "logic.lvl");
            installed = new LogicTable();
            installed.loadFromStream(lvlStream);
        }
        catch (Exception e) {
            e.printStackTrace();
            AppLog.error("read installed logic.lvl from package failed.");
            AppLog.error(e.toString());
            return null;
        }

        // 获取到解压后的native库，然后计算md5，判断是哪个CPU架构
        ApplicationInfo ai = this.activity.getApplicationInfo();
        File dir = new File(ai.nativeLibraryDir);

        // The first .so whose md5 appears in the bundled table decides the result; files with no
        // matching node are passed over.
        for (final File so : dir.listFiles()) {
            if (so.getAbsolutePath().endsWith(".so")) {
                String md5 = AssetReader.computeMd5(so);
                LogicNode node = installed.findNodeByMd5(md5);

                if (node != null) {
                    // Any path containing an x86 segment returns x86 directly, whatever its depth.
                    if (node.path.contains("/x86/")) {
                        return "x86";
                    }

                    // Takes the directory right above the file name. For
                    // lib/armeabi-v7a/libgame.so, lastSlash is 15 and prevSlash is 3, giving
                    // armeabi-v7a.
                    int lastSlash = node.path.lastIndexOf('/');
                    int prevSlash = node.path.lastIndexOf('/', lastSlash - 1);

                    return node.path.substring(prevSlash + 1, lastSlash);
                }
            }
        }

        return null;
    }

    /**
     * REPAIR/QUIT dialog: the message text comes from errorMessages by code, and msg and code go
     * to the callback.
     */
    private void showErrorWithRepair(int code, final String msg) {
        this.activity.showDialog("ERROR", (String) this.errorMessages.get(code), "REPAIR", "QUIT", new LaunchErrorExitOrRepair(this, msg, code));
    }

    /**
     * A non-zero status needs args[1] to be a String. Statuses -6 and -2 map to code -11 and
     * status -1 maps to -13, each with a RETRY dialog; any other non-zero status gets code -12
     * with a REPAIR dialog. Status 0 saves installedLogic to localLogicFile and then starts the
     * game.
     */
    void onLaunchStatus(int status, final Object... args) {
        if (status != 0) {
            final String msg = (String)args[1];
            int code = -1;
            switch (status) {
                case -6: {
                    code = -11;
                    break;
                }
                case -2: {
                    code = -11;
                    break;
                }
                case -1: {
                    code = -13;
                    break;
                }
                default: {
                    this.activity.showDialog("ERROR", (String) this.errorMessages.get(-12), "REPAIR", "QUIT", new LaunchErrorExitOrRepair(this, msg, -12));
                    return;
                }
            }
            final LaunchRepeatCallback callback = new LaunchRepeatCallback(this);
            this.activity.showDialog("ERROR", (String) this.errorMessages.get(code), "RETRY", "QUIT", new LaunchErrorExitOrRetry(this, msg, code, callback));
            return;
        }

        // Event 1003 is reported before the save, so it is sent even if the save then fails.
        EventReporter.report(1003, "");
        try
        {
            if (this.installedLogic != null) {
                this.installedLogic.saveTo(this.localLogicFile);
            }
        }
        catch (IOException e) {
            AppLog.info(e);
            final String errMsg = e.toString();
            final ApplyRetryCallback callback = new ApplyRetryCallback(this);
            this.activity.showDialog("ERROR", (String) this.errorMessages.get(ERR_IO), "RETRY", "QUIT", new LaunchErrorExitOrRetry(this, errMsg, ERR_IO, callback));
            return;
        }

        startGame();

    }

    /**
     * Shows a RETRY/QUIT dialog whose retry runs the given callback.
     */
    void showError(final String msg, int code, LaunchRetryAction callback) {
        this.activity.showDialog("ERROR", (String) this.errorMessages.get(code), "RETRY", "QUIT", new LaunchErrorExitOrRetry(this, msg, code, callback));
    }

    /**
     * A null or empty list skips downloading and goes straight to onLaunchStatus(0), which saves
     * installedLogic and starts the game.
     */
    private void downloadLogicResources(final List list) {
        if (list == null || list.size() == 0) {
            onLaunchStatus(0, new Object[0]);
        }
        else {
            EventReporter.report(1002, "");
            final int total = list.size();
            final LaunchStepCallback onCompleteCallback = new LaunchStepCallback(this);
            // The progress callback receives the total resource count alongside this launcher.
            final LaunchProgressCallback progressCallback = new LaunchProgressCallback(this, total);
            final DownloadTask downloadTask = new DownloadTask(this.remoteInfo.resQueryUrl, this.remoteInfo.resUrl, onCompleteCallback, progressCallback);
            // The whole list is handed to the task as its single parameter.
            downloadTask.execute(new List[] { list });
        }
    }


    void onVersionJson(final JSONObject j) {
        this.progressListener.relayMessage(3, new Object[0]);
        try {
            // A code field other than the string 0 aborts with a QUIT-only dialog; a missing code
            // field is treated as success.
            if (j.has("code") && !j.get("code").toString().equals("0")) {
                final String msg = "Got version.json error code:" + j.get("code").toString();
                this.activity.showDialog("ERROR", (String) this.errorMessages.get(ERR_VERSION_JSON), "QUIT", null, new LaunchErrorExit(this, msg, ERR_VERSION_JSON));
                return;
            }
            this.remoteInfo = new RemoteVersionInfo();
            // Numeric fields are read as strings and parsed, so a missing key or a non-numeric
            // value throws into the catch below and offers a retry under code -4.
            this.remoteInfo.lvlVersion = Integer.parseInt(j.getString("lvlVersion"));
            this.remoteInfo.resUrl = (String) j.get("resUrl");
            // The query URL gets the package name appended as its last path segment.
            this.remoteInfo.resQueryUrl = (String) j.get("resQueryUrl") + "/" + this.activity.getApplication().getPackageName();
            this.remoteInfo.appVersion = Integer.parseInt(j.getString("appVersion"));
            this.remoteInfo.saUrl = j.has("saUrl") ? j.getString("saUrl") : null;
            // The left text shows installed versionCode.lvl and the right text shows remote
            // appVersion, installed lvl and remote lvlVersion. For example, versionCode 12, lvl 3,
            // remote app 13 and remote lvl 7 give 12.3.- and 13.3.7.
            this.activity.showVersions(String.format("%d.%d.-", this.packageInfo.versionCode, this.packageInfo.installedLvl),
                    String.format("%d.%d.%d", this.remoteInfo.appVersion, this.packageInfo.installedLvl, this.remoteInfo.lvlVersion));
            AppLog.info("remote version info => remoteLogicVersion:" + this.remoteInfo.lvlVersion);
            AppLog.info("remote version info => resUrl:" + this.remoteInfo.resUrl);
            AppLog.info("remote version info => resQueryUrl:" + this.remoteInfo.resQueryUrl);
            AppLog.info("remote version info => appVersion:" + this.remoteInfo.appVersion);
            String saUrl = null;
            if (this.remoteInfo.saUrl != null && !this.remoteInfo.saUrl.isEmpty()) {
                saUrl = this.remoteInfo.saUrl;
            }
            else {
                saUrl = this.packageInfo.versionUrl;
                final int firstSlash = saUrl.indexOf("/", 0);
                final int secondSlash = saUrl.indexOf("/", firstSlash + 1);
                final int thirdSlash = saUrl.indexOf("/", secondSlash + 1);
                saUrl = saUrl.substring(0, thirdSlash) + "/sa/1.gif";
            }
            // The reporter URL is set before event 1000 is reported.
            EventReporter.setUrl(saUrl);
            EventReporter.report(1000, "");
        }
        catch (Exception e) {
            AppLog.info(e);
            String msg = e.toString();
            final RetryVersionCallback callback = new RetryVersionCallback(this);
            this.activity.showDialog("ERROR", (String) this.errorMessages.get(-4), "RETRY", "QUIT", new LaunchErrorExitOrRetry(this, msg, -4, callback));
            return;
        }
        // loadLocalLogic already shows its own dialog on failure, so this only stops the chain.
        if (!this.loadLocalLogic()) {
            AppLog.error("can not load local logic file , abort process!" + this.remoteInfo.appVersion);
            return;
        }

        // The file check runs only when the local version is at least the remote one. When it
        // fails, isLogicUpToDate has already deleted the local logic file and the mismatched files
        // before the remote logic is fetched.
        if (this.localLogic != null && this.localLogic.getVersion() >= this.remoteInfo.lvlVersion && this.isLogicUpToDate(this.localLogic)) {
            this.progressListener.relayMessage(STAGE_READY, new Object[0]);
            try {
                this.progressListener.relayMessage(STAGE_FINISHING, new Object[0]);
                this.launchController.postMessage(0);
            }
            catch (Exception e) {
                AppLog.info(e);
                final String msg = e.toString();
                this.activity.showDialog("ERROR", (String) this.errorMessages.get(ERR_START), "QUIT", null, new LaunchErrorExit(this, msg, ERR_START));
            }
        }
        else {
            fetchRemoteLogic();
        }
    }

    /**
     * Expects the list of resources at index 2 of result and runs it on the shared instance from
     * DownloadTask.getInstance, not on a new task.
     */
    private static void runDownloadTask(final Object[] result) {
        final List allResources = (List)result[2];
        final DownloadTask downloadTask = DownloadTask.getInstance();
        downloadTask.execute(new List[] { allResources });
    }

    /**
     * Any mismatch deletes logic.lvl and every mismatched file that exists, then returns false.
     * Delete failures are swallowed, so false is returned either way.
     */
    private boolean isLogicUpToDate(final LogicTable localLogic) {
        final ArrayList<LogicNode> diffNodes = new ArrayList<LogicNode>();
        final List<File> diffFiles = new ArrayList<File>();
        if (this.countDifferentNodes(localLogic, null, diffNodes, diffFiles) > 0) {
            try {
                this.localLogicFile.delete();
                for (final File file : diffFiles) {
                    if (file.exists()) {
                        file.delete();
                    }
                }
            }
            catch (Exception e) {
                e.printStackTrace();
                e.toString();
            }
            return false;
        }
        return true;
    }

    /**
     * After this call, activity, packageInfo and both logic tables are null, so any method that
     * shows a dialog or reads them would throw until they are set again.
     */
    private void cleanupActivity() {
        this.permissionResults.clear();
        this.activity = null;
        AppLog.info("cleanup activity on cleanup activity: " + ((this.activity == null) ? "null" : this.activity.toString()));
        this.packageInfo = null;
        this.localLogic = null;
        this.installedLogic = null;
    }

    /**
     * QUIT-only dialog with its message looked up by code.
     */
    private void showQuitError(int code, final String msg) {
        this.activity.showDialog("ERROR", (String) this.errorMessages.get(code), "QUIT", null, new LaunchErrorExit(this, msg, code));
    }

    /**
     * Restarts the whole chain from configuration loading, as if the environment check had passed.
     */
    void resumeLaunch() {
        this.onEnvironmentChecked(0, "success");
    }

    /**
     * Entry point of the chain. A non-zero result shows a retry dialog under code -18 and goes no
     * further.
     */
    final void onEnvironmentChecked(int result, final String msg) {

        if (result != 0) {
            String s = "invalid check environment " + msg;
            LaunchResumeCallback callback = new LaunchResumeCallback(this);
            this.activity.showDialog("ERROR", (String) this.errorMessages.get(ERR_ENV_CHECK), "RETRY", "QUIT", new LaunchErrorExitOrRetry(this, s, ERR_ENV_CHECK, callback));
            return;
        }

        if (loadConfiguration() == false) {
            return;
        }

        // When no logic update is needed, extraction, the version request and every md5 check are
        // skipped, and the controller is told to start right away.
        if (!ApkUtil.needsLogicUpdate) {
            progressListener.relayMessage(STAGE_READY, new Object[0]);
            try {
                progressListener.relayMessage(STAGE_FINISHING, new Object[0]);
                launchController.postMessage(0);
            }
            catch (Exception ex) {
                AppLog.info(ex);
                final String errMsg = ex.toString();
                activity.showDialog("ERROR", (String)errorMessages.get(ERR_START), "QUIT", null, new LaunchErrorExit(this, errMsg, ERR_START));
            }
            return;
        }

        {
            // localLogicFile must be set before prepareSystem, which copies the bundled logic.lvl
            // into it.
            this.localLogicFile = new File(AssetReader.getLogicDir().getAbsolutePath(), "logic.lvl");
            if (!this.prepareSystem()) {
                return;
            }
            this.fetchVersionConfig();
        }
    }


    /**
     * If write access is already granted, the chain continues at once. Otherwise both storage
     * permissions are marked pending (0) and requested with code 100, the code
     * onRequestPermissionsResult checks.
     */
    private void requestStoragePermission() {
        try {
            if (ActivityCompat.checkSelfPermission(this.activity, "android.permission.WRITE_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED) {
                this.onEnvironmentChecked(0, "check permission success");
                return;
            }
            this.permissionResults.put("android.permission.READ_EXTERNAL_STORAGE", 0);
            this.permissionResults.put("android.permission.WRITE_EXTERNAL_STORAGE", 0);
            ActivityCompat.requestPermissions(this.activity, new String[] { "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE" }, 100);
        }
        catch (Exception e) {
            AppLog.info(e);
            this.onEnvironmentChecked(-1, e.toString());
        }
    }

    /**
     * The process exits with status 0 even when activity is already null.
     */
    void exitLaunch() {
        if (this.activity != null) {
            this.activity.finish();
        }
        System.exit(0);
    }


    /**
     * Creates the native library and logic directories if they are missing. The mkdirs results are
     * not checked, and the method always returns true.
     */
    private static boolean prepareDirectories() {
        AppLog.info("readyPermissionAndDirectors ");
        if (!AssetReader.getNativeLibDir().exists()) {
            AssetReader.getNativeLibDir().mkdirs();
        }
        if (!AssetReader.getLogicDir().exists()) {
            AssetReader.getLogicDir().mkdirs();
        }
        return true;
    }

    private boolean prepareSystem() {
        AppLog.info("readySystem ");
        progressListener.relayMessage(STAGE_PREPARED, new Object[0]);

        try {

            // The stamp file is named after the installed logic level, such as 3.extracted. A
            // package with a new lvl value therefore counts as not yet extracted and forces the
            // copies below.
            File lastExtractFile = new File(AssetReader.getStampDir(), packageInfo.installedLvl + ".extracted");
            boolean justExtracted = !lastExtractFile.exists();

            // archName is assigned before the check, so getArchName returns null after a failed
            // detection. That failure returns false without showing a dialog.
            archName = readArchName(lastExtractFile);
            if (archName == null || archName.length() == 0) {
                AppLog.error("can not get native library load arch name.");
                return false;
            }

            // An x86 ABI sets emulatorInfo to 1, but only while it is still at -1.
            if (AppContext.emulatorInfo == -1 && archName.equals("x86")) {
                AppContext.emulatorInfo = 1;
            }
            AppLog.info("calc the native library arch name:" + archName);

            // The current arch must be set before countDifferentNodes runs, since that method
            // filters native nodes by this name.
            AssetReader.setCurrentArch(archName);

            prepareDirectories();

            AppLog.info(" extract stamp :" + lastExtractFile.getAbsolutePath() + " exsit:" + lastExtractFile.exists() + " force copy :" + justExtracted);
            // 试图将资源复制出来
            ApkUtil.copyFiles(activity, AssetReader.getNativeLibDir(), justExtracted);

            ApkUtil.copyFiles(ApkUtil.getAppContext(), AssetReader.getDataDir(), justExtracted);
            AssetReader.copyAsset(ApkUtil.getAppContext(), "logic.lvl", this.localLogicFile, justExtracted);
            // 解压完成之后，会记录下来
            AssetReader.writeStamp(archName, lastExtractFile);
        }
        catch (IOException e) {
            AppLog.info(e);
            AppLog.error("can not write 2 native libs dir, :" + e.toString());
            String errMsg = e.toString();
            this.activity.showDialog("ERROR", (String) this.errorMessages.get(ERR_IO), "QUIT", null, new LaunchErrorExit(this, errMsg, ERR_IO));
            return false;
        }
        AppLog.info("readySystem ok");
        return true;
    }

    /**
     * Reads platform.json and package.json from assets into AppContext and packageInfo. Bad JSON,
     * a missing key, or a non-numeric versionCode or lvl shows a QUIT-only dialog under code -2
     * and returns false.
     */
    private boolean loadConfiguration() {
        AppLog.info("loadConfiguration ");
        progressListener.relayMessage(STEP_CONFIG, new Object[0]);
        this.packageInfo = new BundledPackageInfo();
        StringWriter sw = new StringWriter();

        try {
            AssetReader.readAsset(ApkUtil.getAppContext(), "platform.json", sw);
            AppContext.platformConfig = new JSONObject(sw.toString());
            sw.close();

            sw = new StringWriter();
            AssetReader.readAsset(ApkUtil.getAppContext(), "package.json", sw);
            AppContext.packageConfig = new JSONObject(sw.toString());
            this.packageInfo.versionCode = Integer.parseInt(AppContext.packageConfig.getString("versionCode"));
            this.packageInfo.installedLvl = Integer.parseInt(AppContext.packageConfig.getString("lvl"));
            this.packageInfo.versionUrl = AppContext.platformConfig.getString("bdm");
            this.packageInfo.sdkAppId = DownloadInfo.getMetaData(activity.getApplicationContext(),"APPID");
            this.packageInfo.gameName = AppContext.packageConfig.getString("game");
            // Only installed versions are known at this point, so the remote side shows a
            // placeholder.
            activity.showVersions(String.format("%d.%d.-", this.packageInfo.versionCode, this.packageInfo.installedLvl), ":-.-.-");
            AppLog.info("package info => versionCode:" + this.packageInfo.versionCode);
            AppLog.info("package info => installedLvl:" + this.packageInfo.installedLvl);
            AppLog.info("package info => versionUrl:" + this.packageInfo.versionUrl);
            AppLog.info("package info => sdkAppID:" + this.packageInfo.sdkAppId);
        }
        catch (Exception e) {
            AppLog.info(e);
            String errMsg = e.toString();
            activity.showDialog("ERROR", (String) this.errorMessages.get(ERR_CONFIG), "QUIT", null, new LaunchErrorExit(this, errMsg, ERR_CONFIG));
            return false;
        }

        AppLog.info("loadConfiguration ok");
        return true;
    }

    final void fetchVersionConfig(){
        AppLog.info("loadVersionConfig ");
        progressListener.relayMessage(STEP_VERSION, new Object[0]);

        String url;
        // The request carries the package name, versionCode, device id and game name. x is the
        // current time in milliseconds, so every request URL is different.
        url = this.packageInfo.versionUrl + "/" + this.activity.getApplication().getPackageName() + "?v=" + this.packageInfo.versionCode + "&deviceId=" + AppContext.getDeviceID(this.activity) + "&game=" + this.packageInfo.gameName + "&x=" + System.currentTimeMillis() ;

        final VersionJsonCallback callback = new VersionJsonCallback(this);
        final HttpGetTask task = new HttpGetTask(url, callback);
        task.execute(new Void[0]);
    }

    /**
     * A missing file is not an error: it returns true and leaves localLogic as it was, which is
     * null on the first pass. remoteInfo must already be set, because the version display reads
     * it. A parse failure offers REPAIR under code -7.
     */
    final boolean loadLocalLogic() {
        if (this.localLogicFile.exists()) {
            try {
                final LogicTable localLogic = new LogicTable();
                // The table is stored before parsing, so localLogic holds it even when parsing
                // then fails; callers stop on the false result.
                this.localLogic = localLogic;
                final StringWriter writer = new StringWriter(1024);
                AssetReader.readFile(this.localLogicFile, writer);
                localLogic.loadFromString(writer.toString());
                this.activity.showVersions(String.format("%d.%d.%d", this.packageInfo.versionCode, this.packageInfo.installedLvl, this.localLogic.getVersion()),
                        String.format("%d.%d.%d", this.remoteInfo.appVersion, this.packageInfo.installedLvl, this.remoteInfo.lvlVersion));
                AppLog.info("local logic version info => version:" + this.localLogic.getVersion());
            }
            catch (Exception e) {
                AppLog.info(e);
                String errMsg = e.toString();
                activity.showDialog("ERROR", (String) this.errorMessages.get(ERR_LOCAL_LOGIC), "REPAIR", "QUIT", new LaunchErrorExitOrRepair(this, errMsg, ERR_LOCAL_LOGIC));
                return false;
            }
        }
        return true;
    }

    final void fetchRemoteLogic() {
        this.progressListener.relayMessage(STEP_LOGIC_CHECK, new Object[0]);
        String url = null;
        // x is whole hours since the epoch, so the URL, for example one ending in 7.lvl?x=480000,
        // stays the same for a full hour.
        url = this.remoteInfo.resUrl + "/logic/" + this.remoteInfo.lvlVersion + ".lvl?x=" + System.currentTimeMillis() / 3600000L;
        VersionConfigCallback callback = new VersionConfigCallback(this);
        final HttpGetTask task = new HttpGetTask(url, callback);
        task.execute(new Void[0]);
    }
    void proceedLaunch() {
        EventReporter.report(1001, "");
        this.progressListener.relayMessage(STEP_RESOURCES, new Object[0]);
        List allResources = new ArrayList();
        List allNodes = new ArrayList();
        List allFiles = new ArrayList();
        // installedLogic supplies the nodes that are checked; localLogic is passed only for
        // logging.
        int diffCount = this.countDifferentNodes(this.installedLogic, this.localLogic, allNodes, allFiles);
        if (diffCount > 0) {
            for (int i = 0; i < allFiles.size(); ++i) {
                LogicNode node = (LogicNode) allNodes.get(i);
                // Nodes with a non-empty zipName are fetched from logic_zip instead of logic. For
                // example, a node of version 7 at lib/x.so without a zipName becomes
                // resUrl/logic/7/lib/x.so.
                boolean zip = node.zipName !=  null && !node.zipName.isEmpty();

                String url = this.remoteInfo.resUrl + (!zip ?  "/logic/" : "/logic_zip/") + node.version + "/" + node.path;
                LogicNode localNode=null;
                if (this.localLogic != null){
                    // The local version sent along is that of the same path in localLogic, or -1
                    // when there is no local table or no such node.
                    localNode = this.localLogic.findNodeByName(node.path);
                }
                final LogicResource resource = new LogicResource(node.path, url, (File) allFiles.get(i), node.size, node.md5, (localNode == null) ? -1 : localNode.version, node.version,node.zipName);
                allResources.add(resource);

            }
        }
        this.downloadLogicResources(allResources);
    }

    /**
     * Saves installedLogic first. A write failure offers a retry through ApplyRetryCallback, and
     * only a successful save moves on to the start sequence.
     */
    final void applyLogicUpdate() {
        try {
            if (this.installedLogic != null) {
                this.installedLogic.saveTo(this.localLogicFile);
            }
        }
        catch (IOException e) {
            AppLog.info(e);
            String errMsg = e.toString();
            final ApplyRetryCallback callback = new ApplyRetryCallback(this);
            this.activity.showDialog("ERROR", (String)this.errorMessages.get(ERR_IO), "RETRY", "QUIT", new LaunchErrorExitOrRetry(this, errMsg, ERR_IO, callback));
            return;
        }

        this.progressListener.relayMessage(STAGE_READY, new Object[0]);
        try {
            this.progressListener.relayMessage(STAGE_FINISHING, new Object[0]);
            this.launchController.postMessage(0);
        }
        catch (Exception e) {
            AppLog.info(e);
            String msg = e.toString();
            this.activity.showDialog("ERROR", (String) this.errorMessages.get(ERR_START), "QUIT", null, new LaunchErrorExit(this, msg, ERR_START));
        }
    }

    /**
     * Reports stages 7 and 8, then posts 0 to the launch controller. Any exception from these
     * calls shows a QUIT-only dialog under code -10.
     */
    final void startGame() {
        this.progressListener.relayMessage(STAGE_READY, new Object[0]);
        try {
            this.progressListener.relayMessage(STAGE_FINISHING, new Object[0]);
            this.launchController.postMessage(0);
        }
        catch (Exception e) {
            AppLog.info(e);
            String msg = e.toString();
            this.activity.showDialog("ERROR", (String) this.errorMessages.get(ERR_START), "QUIT", null, new LaunchErrorExit(this, msg, ERR_START));
        }
    }

    /**
     * Codes -14, -12, -7 and -20 first delete the native library directory, the data directory and
     * logic.lvl, then restart the chain; other codes restart without deleting anything. If a
     * delete throws, a QUIT dialog under code -16 is shown and the chain is not restarted.
     */
    public final void onRecoverableError(final int code) {
        if (code == -14 || code == -12 || code == -7 || code == -20) {
            int try_ret = 0;
            try {
                // The loop body runs once, and try_ret becomes 1 only when all three deletes
                // finish.
                do {
                    AssetReader.deleteFile(AssetReader.getNativeLibDir());
                    AssetReader.deleteFile(AssetReader.getDataDir());
                    // The stamp file is not deleted, so the restarted prepareSystem passes false
                    // as the force flag to its copies.
                    AssetReader.deleteFile(this.localLogicFile);

                    try_ret = 1;
                } while(false);
            }
            catch (IOException e) {
                AppLog.info(e);
                AppLog.error(e.toString());
                String msg = e.toString();
                this.activity.showDialog("ERROR", (String) this.errorMessages.get(ERR_CLEANUP), "QUIT", null, new LaunchErrorExit(this, msg, ERR_CLEANUP));
            }

            if (try_ret == 1) {
                onEnvironmentChecked(0, "success");
            }
        }
        else {
            onEnvironmentChecked(0, "success");
        }
    }

    public final void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] results) {
        if (requestCode == 100) {
            // Only permissions already tracked in permissionResults are updated; results for other
            // names are ignored.
            for (int i = 0; i < permissions.length; ++i) {
                if (this.permissionResults.containsKey(permissions[i])) {
                    this.permissionResults.put(permissions[i], (results[i] == PackageManager.PERMISSION_GRANTED) ? 1 : -1);
                }
            }
        }
        boolean allGranted = true;
        // Each denied entry calls onEnvironmentChecked(-2) on its own. The chain continues only
        // when every tracked entry is granted, and an empty map counts as all granted. Entries
        // still at 0 block the start without raising an error.
        for (final Object k : this.permissionResults.keySet()) {
            Integer state = (Integer)this.permissionResults.get(k);
            if (state != 1) {
                allGranted = false;
            }
            if (state < 0) {
                this.onEnvironmentChecked(-2, "request permission failed:" + k);
            }
        }
        if (allGranted) {
            this.onEnvironmentChecked(0, "request permission success");
        }
    }


    /**
     * Both listeners must be set before the chain runs, since every step reports progress through
     * updater; this call then starts the chain.
     */
    public final void setListeners(final LauncherUiUpdater updater, final LauncherNotifier client) {
        this.launchController = client;
        this.progressListener = updater;
        this.onEnvironmentChecked(0, "success");
    }


}
