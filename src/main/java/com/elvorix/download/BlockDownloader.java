/*
 * Downloads one file in parallel byte ranges. prepareBlocks learns the size if needed,
 * preallocates the target file and splits it into ranges; downloadBlocks then starts one
 * DownloadThread per range, all sharing three atomic counters. The calling thread polls those
 * counters every 200 ms and reports progress until every thread has counted itself finished. It
 * then checks the whole file against the expected md5 and removes the per-block files. Failures do
 * not escape: they come back as a BlockResult with code -1 and the exception text.
 */
package com.elvorix.download;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

public class BlockDownloader implements ProgressListener {
	private DownloadTask task;
	private Long itemId;

	public BlockDownloader() {
	}

	/**
	 * Receives {bytes done, total bytes, bytes per second} and puts the item id in front, giving
	 * the four values DownloadTask.onProgressUpdate reads.
	 */
	@Override
	public final void onProgress(Long[] data) {
		task.publishItemProgress(this.itemId, data[0], data[1], data[2]);
	}

	BlockDownloader(DownloadTask task, Long itemId) {
		this.task = task;
		this.itemId = itemId;
	}

	public static BlockResult downloadBlocks(DownloadInfo item,
			ProgressListener listener) {
		BlockResult result = new BlockResult();
		List<BlockInfo> list = null;
		try {
			// a null list (target directory not creatable) fails here and ends in the catch below
			list = prepareBlocks(item);

			// One thread per block, so the polling loop ends when finishedCount reaches the block
			// count.
			int threadSize = list.size();
			AtomicLong finishedBytes = new AtomicLong(0);
			AtomicInteger failedCount = new AtomicInteger(0);
			AtomicInteger finishedCount = new AtomicInteger(0);
			int index = 0;
			for (BlockInfo info : list) {
				DownloadThread thread = new DownloadThread(info,
						new DownloadCounter(finishedBytes, failedCount,
								finishedCount));
				thread.setName("DL-" + index);
                thread.start();
				index++;
			}

			// Slots are bytes done, total size and speed; the same array is overwritten and passed
			// on each callback.
			Long[] args = new Long[] { 0l, item.fileSize, 0l };
			long time = System.currentTimeMillis();
			long last = finishedBytes.get();
			while (true) {
				try {
					Thread.sleep(200);

					if (listener != null) {
						args[0] = finishedBytes.get();
						long delta = System.currentTimeMillis() - time;
						final long SPEED_CALC_TIME_MILLS = 1000;
						// Speed is recalculated at most once per second and otherwise repeats the
						// last value; for example 300000 new bytes over 1500 ms gives 300000 /
						// 1500 * 1000 = 200000 bytes per second.
						if (delta > SPEED_CALC_TIME_MILLS) {
							long cur = args[0];
							args[2] = (long) ((double) (cur - last) / (double) delta * 1000);
							time = System.currentTimeMillis();
							last = args[0];
						}
						listener.onProgress(args);
					}

					// With equal expected and new values, compareAndSet is only an equality test
					// and changes nothing.
					if (finishedCount.compareAndSet(threadSize, threadSize)) {
						AppLog.logDebug("MTDOWNLAOD Finish block job ...."
								+ item.file + " | " + item.url);
						break;
					}
				} catch (Exception e) {
					AppLog.logException(e);
					result.code = -1;
					result.message = e.toString();
					return result;
				}
			}

			if (item.md5 != null && !item.md5.equals("")) {
				String targetMd5 = AssetReader.fileMd5(item.file);
				if (!item.md5.equals(targetMd5)) {
					if (failedCount.get() == 0) {
						// block files are only removed when no block failed
						deleteBlockFiles(item);
					}
					// A copy of the mismatching file is kept under /sdcard/tmp before the
					// exception becomes a -1 result.
					AssetReader.copyFile(item.file,
							new File("/sdcard/tmp/"), true);
					throw new Exception("Download failed, md5 missing match:"
							+ item.url + " needs:" + item.md5 + " got:" + targetMd5);
				}
			}
			deleteBlockFiles(item);
		} catch (Exception e) {
			AppLog.logException(e);
			result.code = -1;
			result.message = e.toString();
		}
		return result;
	}

	/**
	 * The suffix ends every block file name prepareBlocks creates for this md5, so all of the
	 * item's blocks match in one pass.
	 */
	public static void deleteBlockFiles(DownloadInfo item) {
		AppLog.logDebug(" Will cleanup blocking files :" + "_" + item.md5
				+ ".dling");
		AssetReader.deleteWithSuffix(item.file.getParentFile(), "_"
				+ item.md5 + ".dling");
	}

	private static void runBlockJob(List list, DownloadCounter counter) {
        new BatchDownloadTask(counter).execute(new List[]{list});
	}

	/**
	 * Returns an unconnected GET connection with fixed headers; callers set the timeout and call
	 * connect themselves.
	 */
	static HttpURLConnection openConnection(String url)
			throws IOException {
		URL localURL = new URL(url);
		URLConnection conn = localURL.openConnection();
		HttpURLConnection httpURLConnection = (HttpURLConnection) conn;
		httpURLConnection.setRequestMethod("GET");
		httpURLConnection
				.setRequestProperty(
						"Accept",
						"image/gif, image/jpeg, image/pjpeg, image/pjpeg, application/x-shockwave-flash, application/xaml+xml, application/vnd.ms-xpsdocument, application/x-ms-xbap, application/x-ms-application, application/vnd.ms-excel, application/vnd.ms-powerpoint, application/msword, */*");
		httpURLConnection.setRequestProperty("Accept-Language", "zh-CN");
		httpURLConnection.setRequestProperty("Charset", "UTF-8");
		httpURLConnection.setRequestProperty("Referer", url);
		httpURLConnection
				.setRequestProperty(
						"User-Agent",
						"Mozilla/4.0 (compatible; MSIE 8.0; Windows NT 5.2; Trident/4.0; .NET CLR 1.1.4322; .NET CLR 2.0.50727; .NET CLR 3.0.04506.30; .NET CLR 3.0.4506.2152; .NET CLR 3.5.30729)");
		httpURLConnection.setRequestProperty("Connection", "Keep-Alive");
		return httpURLConnection;
	}

	private static List prepareBlocks(DownloadInfo item) throws IOException {
		long blockSize;
		// A non-positive size means unknown, so it is taken from the server's Content-Length and
		// stored back into item. getContentLength returns an int, and -1 for an unknown length is
		// rejected.
		if (item.fileSize <= 0) {
			String urlString = item.url;
			HttpURLConnection conn;
			conn = openConnection(urlString);
			conn.setConnectTimeout(15 * 1000);
			conn.connect();
			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				long length = conn.getContentLength();
				conn.disconnect();
				if (length <= 0) {
					throw new IOException(
							"the file that you download has a wrong size :"
									+ urlString);
				}
				item.fileSize = length;
			} else {
				conn.disconnect();
				throw new IOException("url that you conneted has error :"
						+ urlString);
			}
		}

		// An old target is deleted so setLength starts from an empty file; a missing parent
		// directory that cannot be created makes this return null.
		if (item.file.exists()) {
			item.file.setWritable(true);
			item.file.delete();
		} else if (!item.file.getParentFile().exists()) {
			if (!item.file.getParentFile().mkdirs()) {
				AppLog.logError("Can not create director:"
						+ item.file.getParentFile().getAbsolutePath());
				return null;
			}
		}

		item.file.getParentFile().setWritable(true);
		item.file.setWritable(true);
		long totalSize = item.fileSize;
		int threadCount = item.threadCount;
		// Preallocating gives the file its full length before any block thread starts.
		RandomAccessFile raf = new RandomAccessFile(item.file, "rw");
		raf.setLength(totalSize);
		raf.close();

		// create block info
		List<BlockInfo> downloadBlocks = new ArrayList<BlockInfo>();
		// Rounding up lets threadCount blocks cover the whole file, the last one shorter; a
		// threadCount of 0 throws ArithmeticException, which downloadBlocks catches. Example: 10
		// bytes and 3 threads give blockSize 4 and ranges 0-3, 4-7 and 8-9.
		if (totalSize % threadCount == 0) {
			blockSize = (totalSize / threadCount);
		} else {
			blockSize = (totalSize / threadCount + 1);
		}
		long block_start = 0;
		long block_end = 0;

		for (int i = 0; i < threadCount; i++) {
			block_start = i * blockSize;
			block_end = block_start + blockSize;
			// end is inclusive, and the last block is clamped to totalSize - 1.
			if (block_end >= totalSize) {
				block_end = totalSize - 1;
			} else {
				block_end = block_end - 1;
			}
			BlockInfo downInfo = new BlockInfo();
			downInfo.targetFile = item.file;
			downInfo.url = item.url;
			downInfo.start = block_start;
			downInfo.end = block_end;
			// Block files sit beside the target as DL_<index>_<md5>.dling, the pattern
			// deleteBlockFiles removes.
			downInfo.blockFile = new File(item.file.getParentFile(), "DL_" + i + "_"
					+ item.md5 + ".dling");
			downloadBlocks.add(downInfo);
		}
		return downloadBlocks;
	}

	/**
	 * Same size lookup as inside prepareBlocks, but it returns the length instead of storing it; a
	 * non-200 status or non-positive length throws IOException.
	 */
	static long fetchContentLength(String url) throws IOException {
		HttpURLConnection conn = openConnection(url);
		conn.setConnectTimeout(15 * 1000);
		conn.connect();
		if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
			long length = conn.getContentLength();
			conn.disconnect();
			if (length <= 0) {
				throw new IOException(
						"the file that you download has a wrong size :" + url);
			}
			return length;
		} else {
			conn.disconnect();
			throw new IOException("url that you conneted has error :" + url);
		}
	}
}
