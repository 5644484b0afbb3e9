package com.ixmevia.sdk.utils.screenUtils;

import android.os.Build;
import android.view.DisplayCutout;
import android.view.Window;
import android.view.WindowInsets;

/**
 * Heights the game keeps clear of: the display cutout (API 28 on) and the status bar, in pixels.
 */
public class NotchTools {
    private static final NotchTools fullScreenTools = new NotchTools();

    public static NotchTools getFullScreenTools() {
        return fullScreenTools;
    }

    /** The cutout's top inset; 0 before API 28, before the window is attached, or with no cutout. */
    public int getNotchHeight(Window window) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return 0;
        }
        // This is null until the decor view is attached, so call it once the window is shown.
        WindowInsets insets = window.getDecorView().getRootWindowInsets();
        DisplayCutout cutout = insets == null ? null : insets.getDisplayCutout();
        // Only the top inset is counted, so a cutout on a side in landscape gives 0.
        return cutout == null ? 0 : cutout.getSafeInsetTop();
    }

    public int getStatusHeight(Window window) {
        // This is a framework resource looked up by name; it gives 0 when the platform has none.
        int id = window.getContext().getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id == 0 ? 0 : window.getContext().getResources().getDimensionPixelSize(id);
    }
}
