package com.elvorix.common;

import com.elvorix.download.LaunchProgressListener;

final class LaunchProgressCallback implements LaunchProgressListener {
	
	private JamLauncher launcher;
	private int index;

	LaunchProgressCallback(JamLauncher launcher, int index) {
		this.launcher = launcher;
		this.index = index;
	}

	public final void onProgress(Long attemptCounts, Long bytesReadSum,
			Long totalBytesReadSum, Long speed) {
		// This is float division, so a zero total gives NaN or Infinity rather than an exception.
		launcher.progressListener
				.updateProgress((float) bytesReadSum.longValue()
						/ (float) totalBytesReadSum.longValue());
		if (bytesReadSum.equals(Long.valueOf(0L))) {
			// Message 6 marks the start of an attempt and message 10 its completion. The attempt
			// number is 1-based, followed by the index.
			launcher.progressListener.relayMessage(6, new Object[] {
					Integer.valueOf((int) (attemptCounts.longValue() + 1L)),
					Integer.valueOf(this.index) });
		} else if (bytesReadSum.equals(totalBytesReadSum)) {
			launcher.progressListener.relayMessage(10, new Object[] {
					Integer.valueOf((int) (attemptCounts.longValue() + 1L)),
					Integer.valueOf(this.index) });

			// A finished download shows zero speed.
			speed = Long.valueOf(0L);
		}
		launcher.progressListener.updateSpeed(speed.longValue());
	}
}
