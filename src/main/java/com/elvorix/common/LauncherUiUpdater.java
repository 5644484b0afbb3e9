/*
 * Pushes launch progress into the activity's widgets (progress bar, percent label, speed label and
 * a rotating tip) and relays progress messages back to the activity. Each widget is optional and
 * is skipped when null.
 */
package com.elvorix.common;

import android.widget.TextView;

public class LauncherUiUpdater {
	JamLaunchActivity launcher;

	public LauncherUiUpdater() {
	}

	LauncherUiUpdater(JamLaunchActivity jamLaunchActivity) {
		launcher = jamLaunchActivity;
	}

	/**
	 * progress is a fraction from 0 to 1; 0.5 shows as 50 and "50%".
	 */
	public void updateProgress(float progress) {
		if (launcher.progressBar != null) {
			launcher.progressBar.setProgress((int) (progress * 100.0d));
		}

		if (launcher.lblPercentTip != null) {
			launcher.lblPercentTip.setText(String.format(launcher.percentFormat, Float
					.valueOf(progress * 100.0f).intValue()
					+ "%"));
		}

		// Tips change at most once every five seconds; resetting startTime here makes the next
		// change wait another five seconds.
		if (System.currentTimeMillis() - launcher.startTime > 5 * 1000) {
			launcher.startTime = System.currentTimeMillis();
			if ((launcher.lblLittleTips != null) && (launcher.tips != null)
					&& (launcher.tips.length > 0)) {
				TextView tipView = launcher.lblLittleTips;
				// Math.random is below 1, so the index stays within 0 to length-1; the length
				// check above keeps an empty array from being indexed.
				tipView.setText(launcher.tips[((int) ((launcher.tips.length) * Math
						.random()))]);
			}
		}
	}

	public void relayMessage(int messageId, Object... args) {
		launcher.onProgressMessage(messageId, args);
	}

	public void updateSpeed(long speed) {
		if (launcher.lblSpeed != null) {

			// speed is taken as bytes per second, so 512000 shows as 500 KB/s, while 2621440 is
			// 2560 KB and shows as "2.50 MB/s".
			float num = speed / 1024f;
			String text;
			if (num > 1024f) {
				text = String.format("%.2f MB/s", num / 1024f);
			} else {
				text = (int) num + " KB/s";
			}

			launcher.lblSpeed.setText(String.format(launcher.speedFormat, text));
		}

	}
}
