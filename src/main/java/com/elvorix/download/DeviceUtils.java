package com.elvorix.download;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;

public final class DeviceUtils {
	/**
	 * Writes the display's width and height in pixels into out[0] and out[1].
	 */
	public static void getScreenSize(Context context, int[] out) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		// Values follow the current orientation, so width and height swap on rotation.
		out[0] = metrics.widthPixels;
		out[1] = metrics.heightPixels;
	}

	/**
	 * Returns {width, height}.
	 */
	public static int[] getScreenMetrics(Activity activity) {
		int[] size = new int[2];
		getScreenSize(activity, size);
		return size;
	}
}
