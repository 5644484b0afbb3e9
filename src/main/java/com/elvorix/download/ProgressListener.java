package com.elvorix.download;

/**
 * Receives {bytes, total, speed}.
 */
public interface ProgressListener {
	/**
	 * Readers index the array, so the order of its entries matters.
	 */
	void onProgress(Long[] progress);
}
