/*
 * Runs a queue of LogicResource items on an AsyncTask background thread, bringing each local file
 * up to date by a full download or by downloading a binary patch and applying it through a native
 * library. processQueue takes items from the head of the list and stops at the first failure,
 * returning {code, message, remaining list}, which onPostExecute hands to the
 * LaunchStatusListener. Progress travels as four Longs (item id, bytes done, total, speed) from
 * BlockDownloader through publishItemProgress to onProgressUpdate on the UI thread.
 */
package com.elvorix.download;

import android.os.AsyncTask;

import com.elvorix.AppContext;
import com.elvorix.common.JamApplication;
import com.github.kevinsawicki.http.HttpRequest;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public final class DownloadTask extends
		AsyncTask<List<LogicResource>, Long, Object[]> {
	private LaunchStatusListener listener;
	private LaunchProgressListener progressListener;
	private String queryUrl;
	private String basePath;

	public static DownloadTask getInstance() {
		return null;
	}

	public DownloadTask(String queryUrl, String basePath,
			LaunchStatusListener listener,
			LaunchProgressListener progressListener) {
		this.basePath = basePath;
		this.queryUrl = queryUrl;
		this.listener = listener;
		this.progressListener = progressListener;
	}

	/**
	 * Returns code 0 on success, or a negative code for the failing stage: -1 version query, -2
	 * block download, -6 unzip or unzipped md5, -3 patch apply, -4 patched md5, -5 final rename.
	 */
	private ItemResult processItem(Long itemId, final LogicResource logicItem) {
		final ItemResult result = new ItemResult();
		final boolean isPatch;
		DownloadInfo dlItem;
		// Only an existing file with a non-negative current version can be patched. The server is
		// asked only while the state is Unknow, so an item run again keeps the decision made the
		// first time.
		if (logicItem.file.exists() && logicItem.currentVersion >= 0) {
			if (logicItem.state == DownloadState.Unknow) {
				try {
					AppLog.logDebug("start query patch info with:"
							+ logicItem.resourceName);
					// Sends v, deviceId, name, currentVersion and patchVersion, URL-encoded, with
					// 10 second connect and read timeouts.
					String url = queryUrl
							+ "?v=" + AppContext.getVersionCode() + "&deviceId="
							+ AppContext.getDeviceId() + "&name="
							+ URLEncoder.encode(logicItem.resourceName, "UTF-8")
							+ "&currentVersion="
							+ URLEncoder.encode(logicItem.currentVersion + "",
									"UTF-8") + "&patchVersion="
							+ URLEncoder.encode(logicItem.patchVersion + "",
									"UTF-8");
					AppLog.logDebug("start http get:" + url + " with timeout:"
							+ 10000);
					String info = HttpRequest.get(url).readTimeout(10000)
							.connectTimeout(10000).body("UTF-8");
					JSONObject object = new JSONObject(info);
					int method = object.getInt("method");
					// Method 2 means a patch from currentVersion to patchVersion is offered; any
					// other value falls back to a full download. The zip fields are optional and
					// move the patch path to the logic_zip tree.
					if (method == 2) {
						logicItem.state = DownloadState.Patch;
						logicItem.patchMd5 = object.getString("md5");
						logicItem.size = object.getInt("size");
						boolean hasZip = object.has("zipMd5");
						logicItem.zipMd5 = hasZip ? object
								.getString("zipMd5") : null;
						logicItem.zipSize = hasZip ? object.getInt("zipSize")
								: 0;
						logicItem.patchPath = basePath + (hasZip ? "/logic_zip/patches/" : "/logic/patches/")
								+ logicItem.patchVersion + "/"
								+ logicItem.currentVersion + "/"
								+ logicItem.resourceName + ".patch";
						logicItem.patchFile = new File(
								logicItem.file.getAbsolutePath() + ".patch");

					} else {
						logicItem.state = DownloadState.Download;
					}
				} catch (Exception e) {
					result.message = "query res version failed:" + e.toString();
					result.code = -1;
					AppLog.logException(e);
					return result;
				}
			}
		} else {
			logicItem.state = DownloadState.Download;
		}

		if (logicItem.state == DownloadState.Patch) {
			isPatch = true;
			dlItem = logicItem.getPatchDownload();
		} else if (logicItem.zipMd5 != null && !logicItem.zipMd5.isEmpty()) {
			// A full zipped download: the zip is fetched in place of the stale file and checked
			// against zipMd5, the unzipped file against md5 after the unzip below.
			isPatch = false;
			logicItem.file.delete();
			dlItem = new DownloadInfo(logicItem.url, logicItem.file, 0, logicItem.zipMd5);
		} else {
			isPatch = false;
			dlItem = logicItem;
		}

		// When isDownloadComplete(true) holds, the download is skipped and progress is reported as
		// complete at once.
		if (!dlItem.isDownloadComplete(true)) {
			publishProgress(itemId, 0l, dlItem.fileSize, 0l);
			BlockResult blockResult = BlockDownloader.downloadBlocks(dlItem,
					new BlockDownloader(this, itemId));
			if (blockResult.code != 0) {
				result.message = blockResult.message;
				result.code = -2;
				return result;
			}
		} else {
			publishProgress(itemId, dlItem.fileSize, dlItem.fileSize, 0l);
		}

		AppLog.logDebug("download finish :" + dlItem.url + " combinDest:"
				+ dlItem.file.getAbsolutePath());
		// For a patch, zipMd5 has already served as the download md5 through getPatchDownload;
		// here the unzipped result is checked, against md5 for a full download and patchMd5 for a
		// patch.
		boolean needZipCheck = logicItem.zipMd5 != null
				&& !logicItem.zipMd5.isEmpty();

		if (needZipCheck) {
			if (AssetReader.unzip(dlItem.file) == false) {
				result.code = -6;
				result.message = "Unzip file failed:" + dlItem.file;
				return result;
			} else {
				// The md5 is read from dlItem.file again after unzip, so the unzipped content is
				// expected at that same path.
				String unzipmd5 = AssetReader.fileMd5(dlItem.file);
				// check md5
				if (logicItem.state == DownloadState.Download) {
					if (!logicItem.md5.equals(unzipmd5)) {
						result.code = -6;
						result.message = "Match unziped file failed:"
								+ logicItem.file + " require:" + logicItem.md5
								+ " actually:" + unzipmd5;
						return result;
					}
				} else {
					if (!logicItem.patchMd5.equals(unzipmd5)) {
						result.code = -6;
						result.message = "Match unziped patch file failed:"
								+ logicItem.file + " require:" + logicItem.patchMd5
								+ " actually:" + unzipmd5;
						return result;
					}
				}
				AppLog.logDebug("Check ziped md5sum success, combinDest:"
						+ dlItem.file.getAbsolutePath());
			}

		}

		if (isPatch) {
			// The native library is loaded once per process, tracked by the shared
			// NativeLoader.loaded flag.
			if (!NativeLoader.loaded) {
				System.loadLibrary("jamain");
				NativeLoader.loaded = true;
			}
			final File tmp = new File(logicItem.file.getAbsolutePath() + ".tmp");
			// Passes the old file, the downloaded delta and the tmp output path, so the original
			// stays untouched until the output's md5 has been checked.
			final String cmd = "-f;-d;-s;" + logicItem.file.getAbsolutePath()
					+ ";" + dlItem.file.getAbsolutePath() // delta
					+ ";" + tmp.getAbsolutePath();
			if (JamApplication.file(cmd) != 0) {
				result.code = -3;
				result.message = "apply patch failed!";
				return result;
			}
			if (logicItem.md5 != null && !logicItem.md5.equals("")) {
				String md5 = AssetReader.fileMd5(tmp);
				if (!logicItem.md5.equals(md5)) {
					result.code = -4;
					result.message = "apply patch failed! missing md5 match needs:"
							+ logicItem.md5 + " got:" + md5;
					return result;
				}
			}
			// The old file is deleted first, then tmp takes its name; either step failing gives
			// -5.
			if (!logicItem.file.delete() || !tmp.renameTo(logicItem.file)) {
				result.code = -5;
				result.message = "rename combined file failed!";
				return result;
			}

			// The patch file is removed only after a successful replacement, so any earlier
			// failure leaves it on disk.
			dlItem.file.delete();
		}
		result.code = 0;
		result.message = null;
		return result;
	}

	/**
	 * Same server query as the inline one in processItem, but errors propagate as exceptions
	 * instead of an ItemResult.
	 */
	private void queryPatchInfo(LogicResource logicItem)
			throws UnsupportedEncodingException, JSONException {
		AppLog.logDebug("start query patch info with:"
				+ logicItem.resourceName);
		String url = queryUrl + "?v=" + AppContext.getVersionCode() + "&deviceId="
				+ AppContext.getDeviceId() + "&name="
				+ URLEncoder.encode(logicItem.resourceName, "UTF-8")
				+ "&currentVersion="
				+ URLEncoder.encode(logicItem.currentVersion + "", "UTF-8")
				+ "&patchVersion="
				+ URLEncoder.encode(logicItem.patchVersion + "", "UTF-8");
		AppLog.logDebug("start http get:" + url + " with timeout:" + 10000);
		String info = HttpRequest.get(url).readTimeout(10000)
				.connectTimeout(10000).body("UTF-8");
		JSONObject object = new JSONObject(info);
		int method = object.getInt("method");
		if (method == 2) {
			logicItem.state = DownloadState.Patch;
			logicItem.patchMd5 = object.getString("md5");
			logicItem.size = object.getInt("size");
			boolean hasZip = object.has("zipMd5");
			logicItem.zipMd5 = hasZip ? object.getString("zipMd5") : null;
			logicItem.zipSize = hasZip ? object.getInt("zipSize") : 0;
			logicItem.patchPath = basePath + (hasZip ? "/logic_zip/patches/" : "/logic/patches/")
					+ logicItem.patchVersion + "/" + logicItem.currentVersion
					+ "/" + logicItem.resourceName + ".patch";
			logicItem.patchFile = new File(logicItem.file.getAbsolutePath()
					+ ".patch");

		} else {
			logicItem.state = DownloadState.Download;
		}
	}

	// lets the block downloader report progress for the current item
	final void publishItemProgress(Long... values) {
		publishProgress(values);
	}

	@Override
	protected final void onProgressUpdate(Long... values) {
		if (progressListener != null) {
			progressListener.onProgress(values[0], values[1], values[2],
					values[3]);
		}
	}

	@Override
	protected final void onPostExecute(Object[] result) {
		// result[0] is cast to Integer, so the code must be stored as an Integer, as processQueue
		// does.
		if (result != null && listener != null) {
			listener.onResult(((Integer) result[0]), result);
		}
	}

	private void reportResult(Object[] result) {
		if (result != null && listener != null) {
			listener.onResult(((Integer) result[0]), result);
		}
	}

	private void reportProgress(Long... values) {
		if (progressListener != null) {
			progressListener.onProgress(values[0], values[1], values[2],
					values[3]);
		}
	}

	private static boolean shouldStop(Object[] result) {
		return false;
	}

	private Object[] processQueue(List<LogicResource>... params) {
		Object[] result;
		List<LogicResource> lst = params[0];
		Long cur = 0l;
		result = new Object[3];
		// Each item is removed only after it succeeds, so on failure result[2] is the same list,
		// still starting with the failed item.
		while (lst.size() > 0) {
			LogicResource item = lst.get(0);
			ItemResult itemResult = processItem(cur, item);
			if (itemResult.code != 0) {
				result[0] = itemResult.code;
				result[1] = itemResult.message;
				result[2] = lst;
				return result;
			}
			cur++;
			// After each success the id sent is the count of finished items, with done equal to
			// total to mark it complete.
			publishProgress(cur, item.fileSize, item.fileSize, 0l);
			lst.remove(0);
		}
		result[0] = 0;
		result[1] = null;
		result[2] = null;
		return result;
	}

	@Override
	protected final Object[] doInBackground(List<LogicResource>... params) {
		return processQueue(params);
	}
}
