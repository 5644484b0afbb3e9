/*
 * Receives progress as four boxed Long values: item, bytes, total and speed.
 */
package com.elvorix.download;

public interface LaunchProgressListener {
	void onProgress(Long item, Long bytes, Long total, Long speed);
}
