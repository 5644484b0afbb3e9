package com.elvorix.download;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Shared, thread-safe tallies updated by the download threads.
 */
public class DownloadCounter {
	AtomicLong bytesDownloaded;
	AtomicInteger finishedCount;
	AtomicInteger failedCount;
	
	/**
	 * Leaves every field null, so any update would throw; build counters with the three-argument
	 * constructor.
	 */
	public DownloadCounter()
	{
	}
	
	DownloadCounter(AtomicLong aBytesDownloaded, AtomicInteger aFinishedCount, AtomicInteger faildCount){
		 this.bytesDownloaded = aBytesDownloaded;
		 this.finishedCount = aFinishedCount;	 
		 this.failedCount = faildCount;
	}

	public void addBytes(long addend)
	{
		this.bytesDownloaded.addAndGet(addend);
	}

	/**
	 * Increments both the finished and failed counts.
	 */
	public void markFinishedWithError()
	{
		this.finishedCount.incrementAndGet();
		this.failedCount.incrementAndGet();
	}
	
	public void markFailed()
	{
		this.failedCount.incrementAndGet();
	}
}
