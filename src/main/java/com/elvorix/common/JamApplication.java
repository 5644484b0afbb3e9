/*
 * Application class whose onCreate runs the shared startup sequence: the crash reporter, asset
 * reader and APK helper are set up with the app, then Bugly crash reporting starts with a key read
 * from the plugin config. initOnCreate is public and static, so any Application instance can be
 * passed to it.
 */
package com.elvorix.common;

import android.app.Application;

import com.elvorix.AppContext;
import com.elvorix.crashreport.CrashReporter;
import com.elvorix.download.ApkUtil;
import com.elvorix.download.AssetReader;
import com.tencent.bugly.crashreport.CrashReport;

/**
 * Jam平台客户端基础应用程序类
 */
public class JamApplication extends Application
{

	/**
	 * 初始化崩溃上报、资源读取和Bugly
	 *
	 * @param app The App
	 */
	public static void initOnCreate(Application app)
	{
		CrashReporter.init(app);
		AssetReader.init(app);
		ApkUtil.init(app);
		CrashReport.initCrashReport(app.getBaseContext(), AppContext.queryPluginConfig(app, "BUGLY", "secret"), true);
	}

	@Override
	public void onCreate()
	{
		super.onCreate();
		initOnCreate(this);
	}

	public static native int file(String path);

	public static native int bin(String path, String assetFile, String aesKeyBase64);

}
