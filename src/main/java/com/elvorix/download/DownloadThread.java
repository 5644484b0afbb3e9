/*
 * Downloads one byte range of a file on its own thread, resuming from whatever a per-block file
 * already holds, then copies that block into the target file at the range's offset. It asks the
 * server for only the missing bytes with an HTTP Range header and credits every byte to the shared
 * DownloadCounter. At the end it records the block there as finished or failed. The finally block
 * releases the stream, connection and files whether the download failed, the copy failed or
 * neither did.
 */
package com.elvorix.download;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;

final class DownloadThread extends Thread {

	private int connectTimeout = 15 * 1000;
	private BlockInfo task;
    private DownloadCounter counter;
    
    
	public DownloadThread(BlockInfo task, DownloadCounter aCounter) {
		counter = aCounter;
		this.task = task;
	}

	@Override
	public final void run() {
		long begin;
		long fin;
		long totalDownloadCount = 0;
		RandomAccessFile blockIO = null;
		RandomAccessFile targetIO = null;
		InputStream instream = null;
		HttpURLConnection hc = null;
		String errorMsg = null;
		
		try {
			begin = this.task.start;
			fin = this.task.end;
			
			blockIO = new RandomAccessFile(this.task.blockFile, "rwd");
			// Bytes already in the block file from an earlier run are credited to the counter, so
			// the totals include resumed data.
			totalDownloadCount = blockIO.length();			
			// Example: a block 1000-1999 whose file already holds 300 bytes needs 1000 bytes in
			// all, so it asks for bytes=1300-1999.
			long realStart = begin + totalDownloadCount;
			long requiredBytes = fin - begin + 1;
			
			this.counter.addBytes(totalDownloadCount);
			byte[] buffer = new byte[1024 * 1];
			
			// A block file already at full length skips the network and goes straight to the copy.
			if (totalDownloadCount >= requiredBytes)
			{
				AppLog.info(Thread.currentThread().getName() + " found local completed-block-file:" + this.task.blockFile.getName() + " size:" + totalDownloadCount + ", skip download at this times");
			}
			else
			{
				AppLog.info(Thread.currentThread().getName() + " downloading (" + begin + " - " + fin + "), downloaded:" + totalDownloadCount + ", real start at:" + realStart);			
				hc = BlockDownloader.openConnection(this.task.url);
				hc.setConnectTimeout(this.connectTimeout );
				hc.setReadTimeout(30 * 1000);
				hc.setRequestProperty("Range", "bytes=" + realStart + "-" + fin);
				hc.connect();
				
				int responseCode = hc.getResponseCode();
				// Only 206 Partial Content is accepted, because a full-body 200 response would
				// write bytes from the start of the file at this block's position.
				if (responseCode != HttpURLConnection.HTTP_PARTIAL )
				{
					throw new Exception("url that you conneted has error :" + this.task.url + " in thread:" + Thread.currentThread().getName() + " block:" + begin + " -- " + fin);
				}
				
				instream = hc.getInputStream();
				
				blockIO.seek(totalDownloadCount);
				while (true) {
					int len = instream.read(buffer);
					if (len == -1 || len == 0)
						break;
					blockIO.write(buffer, 0, len);
					this.counter.addBytes(len);
				}
				
				long size = blockIO.length();
				// A stream that ends early leaves the partial block file in place for the next
				// resume, and the block is marked failed.
				if (size < requiredBytes)
				{
					throw new Exception("download failed, received:" + size + " required:" + requiredBytes);
				}
			}

			targetIO = null;
			// Copy errors are logged and recorded in errorMsg the same way as download errors.
			try {
				blockIO.seek(0);
				targetIO = new RandomAccessFile(this.task.targetFile, "rwd");
				targetIO.seek(begin);

				while (true) {
					int len = blockIO.read(buffer);
					if (len == -1 || len == 0)
						break;
					targetIO.write(buffer, 0, len);
				}
				 
				targetIO.close();
				blockIO.close();
				
				AppLog.info(Thread.currentThread().getName() + " finish download  ：" + begin + " - " + fin);
			} 
			catch (Exception ex)
			{
				AppLog.error(Thread.currentThread().getName() + " got download exception： " + ex.toString());
				AppLog.exception(ex);
				errorMsg = ex.toString();
			}
		}
		catch (Exception ex)
		{
			AppLog.error(Thread.currentThread().getName() + " got download exception： " + ex.toString());
			AppLog.exception(ex);
			errorMsg = ex.toString();
		} 
		finally {
			
			if (instream != null) {
				try {
					instream.close();
				} catch (IOException e) {
					e.printStackTrace();
					AppLog.error("Download Thread Close connect failed:" + this.task.blockFile.getName());
				}
			}
			if (hc != null) {
				hc.disconnect();
			}
			if (blockIO != null) {
				try {
					blockIO.close();
				} catch (IOException e) {
					e.printStackTrace();
					AppLog.error("Download Thread release file failed:" + this.task.blockFile.getName());
				}
			}
			if (targetIO != null) {
				try {
					targetIO.close();
				} catch (IOException e) {
					e.printStackTrace();
					AppLog.error("Download Thread release file failed:" + this.task.targetFile.getName());
				}
			}
		}
		
		// Any recorded error marks the block failed; either way, the finished count rises once per
		// thread.
		if (!(errorMsg == null || errorMsg.isEmpty()) )
		{
			this.counter.markFinishedWithError();
		}
		else
		{
			this.counter.markFinished();
		}
	}
}
