// Stand-in for Tencent Bugly's CrashReport (not on Maven Central), with the one call JamApplication
// makes: it only logs; crashes are captured by com.elvorix.crashreport.
package com.tencent.bugly.crashreport;

import android.content.Context;
import android.util.Log;

public class CrashReport {
	public static void initCrashReport(Context context, String appId, boolean debug) {
		Log.i("CrashReport", "Bugly stand-in: initCrashReport appId=" + appId + " debug=" + debug);
	}
}
