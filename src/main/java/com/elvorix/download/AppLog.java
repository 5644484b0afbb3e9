/*
 * Gates Android logging by one static level shared by the whole process: each method compares the
 * current level with a fixed threshold and writes to logcat under one tag only when the level is
 * low enough. Calling setLevel changes the result of every later call from any class. Besides
 * logging, it builds file descriptions with an md5 and shows toasts and modal dialogs whose
 * buttons report back through a LaunchErrorListener.
 */
package com.elvorix.download;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Build;
import android.util.Log;
import android.widget.Toast;

import java.io.File;

public final class AppLog {
	private static String TAG = "Unity";

	private static int infoLevel = 1;
	private static int errorLevel = 2;
	// 0 logs everything, 1 warnings and errors, 2 only errors
	private static int level = errorLevel;

	private static int counter = 0;

	private static String stackTraceText() {
		StringBuilder stringBuilder = new StringBuilder();
		for (StackTraceElement stackTraceElement : Thread.currentThread().getStackTrace()) {
			stringBuilder.append(stackTraceElement.toString() + "/n");
		}
		;
		return stringBuilder.toString();
	}
	
	/**
	 * Returns an empty string unless the level is 0, so the file's md5 is computed only while
	 * debug logging is on.
	 */
	public static String describeFile(File f){
		if (level <= 0) {
            StringBuilder builder = new StringBuilder(" path:")
                    .append(f.getAbsolutePath());
            if (f.exists() == false || !f.isFile()) {
                builder.append(" not exsit");
            } else {
                builder.append(" md5:").append(AssetReader.fileMd5(f));
            }
            return builder.toString();
		}
		return "";
	}

	public static void setLevel(int iLevel) {
		AppLog.level = iLevel;
	}

	/**
	 * Only the debug line depends on the level; the toast is shown at every level.
	 */
	private static void showToast(Context context, String info) {
		if (level <= 0) {
			Log.d(TAG, "showToast:" + info);
		}
		Toast.makeText(context, info, Toast.LENGTH_LONG).show();
	}

	/**
	 * The context must be an Activity, or the cast throws ClassCastException. Nothing is shown
	 * while the activity is finishing or, from API 17, destroyed. A button is added only for a
	 * non-null, non-empty label, so two empty labels give a dialog with no buttons.
	 */
	public static void showDialog(final Context context, String title, String msg,
			String okBtn, String cannel, final LaunchErrorListener callback) {
        final Activity activity = (Activity) context;
        if (activity.isFinishing() || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && activity.isDestroyed())) {
            return;
        }
		AlertDialog.Builder build = new AlertDialog.Builder(context)
				.setTitle(title).setMessage(msg);
		if (okBtn != null && !okBtn.equals("")) {
			build.setPositiveButton(okBtn, new DialogClickListener(callback));
		}
		if (cannel != null && !cannel.equals("")) {
			build.setNegativeButton(cannel, new NegativeButtonListener(callback));
		}
		build.setOnKeyListener(new BackKeyListener());
		build.setCancelable(false); // the back key is handled by the key listener
		final AlertDialog dialog = build.create();
		dialog.show();
	}

	private static void logFormatted(String format, Object... args) {
		String string = String.format(format, args);
		Log.d(TAG, string);
	}

	private static void noop() {

	}

	public static void logException(Exception exception) {
		if (level <= 0) {
			exception.printStackTrace();
		}
	}

	public static void logDebug(final String msg) {
		if (level <= 0) {
			Log.d(TAG, msg);
		}
	}

	public static void logWarning(final String msg) {
		if (level <= 1) {
			Log.w(TAG, msg);
		}
	}

	public static void logError(final String msg) {
		// errorLevel is 2, so errors are written at levels 0, 1 and 2 and dropped only when the
		// level is set above 2.
		if (level <= errorLevel) {
			Log.e(TAG, msg);
		}
	}

	public static void info(final String msg) {
		// infoLevel is 1, the same threshold as warnings.
		if (level <= infoLevel) {
			Log.i(TAG, msg);
		}
	}

	public static void info(Exception exception) {
		logException(exception);
	}

	public static void debug(final String msg) {
		logDebug(msg);
	}

	public static void warn(final String msg) {
		logWarning(msg);
	}

	public static void error(final String msg) {
		logError(msg);
	}

	public static void exception(Exception exception) {
		logException(exception);
	}
}
