/*
 * Turns download progress callbacks into launcher UI updates: the fraction done, a start or finish
 * message for each file, and the current speed. fileCount is fixed at construction and is used
 * only as the total shown in those messages.
 */
package com.elvorix.common;

import com.elvorix.download.LaunchProgressListener;

final class LaunchProgressCallback implements LaunchProgressListener {
	
	private JamLauncher launcher;
	private int fileCount;

	LaunchProgressCallback(JamLauncher launcher, int fileCount) {
		this.launcher = launcher;
		this.fileCount = fileCount;
	}

	public final void onProgress(Long fileIndex, Long bytesReadSum,
			Long totalBytesReadSum, Long speed) {
		// The progress is bytes read over total bytes, so 3 MB of 12 MB gives 0.25.
		launcher.progressListener
				.updateProgress((float) bytesReadSum.longValue()
						/ (float) totalBytesReadSum.longValue());
		if (bytesReadSum.equals(Long.valueOf(0L))) {
			// Message 6 marks the start of a file's download and message 10 its completion. The
			// file number is 1-based, followed by the file count.
			launcher.progressListener.relayMessage(6, new Object[] {
					Integer.valueOf((int) (fileIndex.longValue() + 1L)),
					Integer.valueOf(this.fileCount) });
		} else if (bytesReadSum.equals(totalBytesReadSum)) {
			launcher.progressListener.relayMessage(10, new Object[] {
					Integer.valueOf((int) (fileIndex.longValue() + 1L)),
					Integer.valueOf(this.fileCount) });

			// Once a file's last byte has arrived, the displayed speed drops to 0 instead of
			// showing the last measured rate.
			speed = Long.valueOf(0L);
		}
		launcher.progressListener.updateSpeed(speed.longValue());
	}
}
