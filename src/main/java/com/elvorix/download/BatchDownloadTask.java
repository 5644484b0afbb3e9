/*
 * Runs a list of DownloadInfo entries on an AsyncTask background thread, one after another, each
 * through BlockDownloader.downloadBlocks with a fresh ProgressPublisher that routes progress back
 * into this task's publishProgress. doInBackground returns a two-element array of failure count
 * and failed entries, and onPostExecute reads that count to record one finished or failed
 * completion on the shared DownloadCounter.
 */
package com.elvorix.download;

import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.List;

public final class BatchDownloadTask extends AsyncTask {
	
	
	/**
	 * Shared tally, updated once per batch in onPostExecute, which AsyncTask runs on the UI
	 * thread.
	 */
	private DownloadCounter counter;
	
	public BatchDownloadTask(DownloadCounter aCounter)
	{
		this.counter = aCounter;
	}

	// lets ProgressPublisher reach the protected publishProgress
	final void publishDownloadProgress(Long[] progress) {
		publishProgress(progress);
	}

	@Override
	protected final void onPostExecute(Object results) {
		// Element 0 is the failure count set in doInBackground; for example, 2 failures out of 5
		// entries gives 2 and so marks an error.
		Object[] objArr = (Object[])results;
		Integer errorCount = (Integer)objArr[0];
		if (errorCount != 0)
		{
			counter.markFinishedWithError();
		}
		else
		{
			counter.markFinished();
		}
	}

	@SuppressWarnings("unused")
	private void handleResults(Object[] results) {
		Integer errorCount = (Integer)results[0];
		if (errorCount != 0)
		{
			counter.markFinishedWithError();
		}
		else
		{
			counter.markFinished();
		}
	}

	 @SuppressWarnings("unchecked")
	@Override
	protected final Object[] doInBackground(Object[] params) {

		 // Only the first argument is read, and it must be the list of entries to download.
		 List<DownloadInfo> tasklist = ((List<DownloadInfo>[])params)[0];
		 
		List<DownloadInfo> faildList = new ArrayList<DownloadInfo>();
		for (DownloadInfo downloadTask : tasklist)
		{
			ProgressPublisher publisher = new ProgressPublisher(this);
			BlockResult res = BlockDownloader.downloadBlocks(downloadTask, publisher);
			// A nonzero code counts as a failure, but the loop goes on to the next entry, so one
			// failure does not stop the batch.
			if (res.code != 0)
			{
				faildList.add(downloadTask);
				AppLog.error("Download failed: " + downloadTask.url + " " + res.message);
			}
		}
		
		Object[] obj = new Object[2];
		obj[0] = faildList.size();
		obj[1] = faildList;
		
		return obj;
	}
	 
	@SuppressWarnings("unused")
	private  Object[] downloadAll(List<DownloadInfo> tasklist)
	{
	
		List<DownloadInfo> faildList = new ArrayList<DownloadInfo>();
		for (DownloadInfo downloadTask : tasklist)
		{
			ProgressPublisher publisher = new ProgressPublisher(this);
			BlockResult res = BlockDownloader.downloadBlocks(downloadTask, publisher);
			if (res.code != 0)
			{
				faildList.add(downloadTask);
				AppLog.error("Download failed: " + downloadTask.url + " " + res.message);
			}
		
		}
		
		Object[] obj = new Object[2];
		obj[0] = faildList.size();
		obj[1] = faildList;
		
		return obj;
	 }
}
