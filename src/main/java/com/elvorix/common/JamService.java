/*
 * Started service that does one job on request: an intent with int extra "action" equal to 1 makes
 * CrashReporter send logs to the host named by the "BRHost" meta-data. Any other action value only
 * logs the start. Binding returns null, so clients cannot bind to it.
 */
package com.elvorix.common;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.elvorix.crashreport.CrashReporter;
import com.elvorix.download.AppLog;
import com.elvorix.download.DownloadInfo;

/**
 * Jam平台客户端后台上报服务
 */
public class JamService extends Service
{

    private static int defaultFlag = 1 << 1;
    private static int restartFlag = 1 << 0;

    @Override
    public IBinder onBind(Intent intent)
    {
        AppLog.logDebug(">> JamService onBind :" + intent.toString());
        return null;
    }

    @Override
    public void onCreate()
    {
        AppLog.logDebug(">> JamService onCreate ");
    }

    @Override
    public void onDestroy()
    {
        AppLog.logDebug(">> JamService onDestroy");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        // A null intent, as delivered on a system restart, returns START_NOT_STICKY, so the system
        // does not restart the service again.
        if (intent == null) return START_NOT_STICKY;
        AppLog.logDebug(">> JamService onStartCommand:" + intent.toString() + " flags:" + flags + " startId:" + startId);

        int action = intent.getIntExtra("action", 0);
        switch (action)
        {
            case 1:
                AppLog.logDebug(">> JamService Send Logs");
                CrashReporter.sendLogs(DownloadInfo.getMetaData(this, "BRHost"), this);
                break;
        }
        // Returns the framework's default start mode for the service.
        return super.onStartCommand(intent, flags, startId);
    }
}
