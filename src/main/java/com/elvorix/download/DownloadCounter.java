/*
 * Thread-safe tally of bytes, finished downloads and failed downloads, built on atomics so several
 * download threads can update it at once. A failure also counts as finished.
 */
package com.elvorix.download;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

public class DownloadCounter {
	AtomicLong bytesDownloaded;
	AtomicInteger failedCount;
	AtomicInteger finishedCount;
	
	/**
	 * Leaves all three atomics null, so the update methods need the three-argument constructor.
	 */
	public DownloadCounter()
	{
	}
	
	DownloadCounter(AtomicLong aBytesDownloaded, AtomicInteger aFailedCount, AtomicInteger aFinishedCount){
		 this.bytesDownloaded = aBytesDownloaded;
		 this.failedCount = aFailedCount;	 
		 this.finishedCount = aFinishedCount;
	}

	public void addBytes(long addend)
	{
		this.bytesDownloaded.addAndGet(addend);
	}

	public void markFinishedWithError()
	{
		this.failedCount.incrementAndGet();
		this.finishedCount.incrementAndGet();
	}
	
	public void markFinished()
	{
		this.finishedCount.incrementAndGet();
	}
}
