package com.elvorix.download;

import android.app.Application;
import android.content.Context;
import android.content.res.Resources;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.zip.ZipInputStream;

/**
 * Assets, files and md5s, and the launcher's folders under the application's files dir: lib (native
 * libraries), data (with dex and res inside), logic and stamp.
 */
public final class AssetReader {
	/**
	 * Null before init, when the dir getters give bare relative paths such as lib.
	 */
	private static File filesDir;
	private static String currentArch = "";

	public static void init(Application app) {
		filesDir = app.getFilesDir();
	}

	public static File getNativeLibDir() {
		return new File(filesDir, "lib");
	}

	public static File getDataDir() {
		return new File(filesDir, "data");
	}

	public static File getDexDir() {
		return new File(getDataDir(), "dex");
	}

	public static File getResourceDir() {
		return new File(getDataDir(), "res");
	}

	public static File getLogicDir() {
		return new File(filesDir, "logic");
	}

	public static File getStampDir() {
		return new File(filesDir, "stamp");
	}

	public static String getCurrentArch() {
		return currentArch;
	}

	public static void setCurrentArch(String arch) {
		currentArch = arch;
	}

	static void readStream(InputStream in, Writer out) throws IOException {
		// Decodes as UTF-8. It closes in but leaves out open.
		Reader reader = new InputStreamReader(in, "UTF-8");
		char[] buffer = new char[4096];
		int len;
		// read returns -1 at the end. It returns 0 only for an empty buffer, which this never is.
		while ((len = reader.read(buffer)) > 0) {
			out.write(buffer, 0, len);
		}
		reader.close();
	}

	// writes in to dest, making dest's folder, and closes in
	static void copyStream(InputStream in, File dest) throws IOException {
		// An existing dest is overwritten.
		dest.getParentFile().mkdirs();
		OutputStream out = new FileOutputStream(dest);
		byte[] buffer = new byte[8192];
		int len;
		while ((len = in.read(buffer)) > 0) {
			out.write(buffer, 0, len);
		}
		out.close();
		in.close();
	}

	public static void readAsset(Resources res, String name, Writer out) throws IOException {
		readStream(res.getAssets().open(name), out);
	}

	public static void readAsset(Context context, String name, Writer out) throws IOException {
		readAsset(context.getResources(), name, out);
	}

	/**
	 * Identical to readAsset.
	 */
	public static void readText(Resources res, String name, Writer out) throws IOException {
		readAsset(res, name, out);
	}

	public static InputStream openAsset(Context context, String name) throws IOException {
		return context.getAssets().open(name);
	}

	public static void readFile(File file, Writer out) throws IOException {
		readStream(new FileInputStream(file), out);
	}

	/**
	 * Copies the asset to dest unless dest exists and force is false.
	 */
	public static void copyAsset(Context context, String name, File dest, boolean force) throws IOException {
		if (force || !dest.exists()) {
			copyStream(openAsset(context, name), dest);
		}
	}

	/**
	 * Copies the file at src, or the asset named src when there is no such file, to dest unless
	 * dest exists and force is false.
	 */
	public static void extractFile(Resources res, String src, File dest, boolean force) throws IOException {
		if (force || !dest.exists()) {
			// A file on disk wins over an asset with the same name.
			copyStream(new File(src).exists() ? new FileInputStream(src) : res.getAssets().open(src), dest);
		}
	}

	/**
	 * Copies src into destDir under its own name; errors are only logged.
	 */
	public static void copyFile(File src, File destDir, boolean force) {
		// The caller gets no sign of failure beyond the log.
		File dest = new File(destDir, src.getName());
		if (force || !dest.exists()) {
			try {
				copyStream(new FileInputStream(src), dest);
			} catch (IOException e) {
				AppLog.error("copy " + src + " to " + destDir + " failed:" + e.toString());
			}
		}
	}

	public static void writeStamp(String text, File file) throws IOException {
		// Replaces the file's whole content, making its folder first if needed.
		file.getParentFile().mkdirs();
		Writer writer = new FileWriter(file);
		writer.write(text);
		writer.close();
	}

	/**
	 * Deletes a file or a whole folder; a missing one is fine.
	 */
	public static void deleteFile(File file) throws IOException {
		// Children go first, because a folder must be empty before it can be deleted. listFiles is
		// null for a plain or missing file.
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				deleteFile(child);
			}
		}
		if (file.exists() && !file.delete()) {
			throw new IOException("can not delete " + file.getAbsolutePath());
		}
	}

	public static void deleteWithSuffix(File dir, String suffix) {
		File[] files = dir.listFiles();
		if (files != null) {
			for (File file : files) {
				if (file.getName().endsWith(suffix)) {
					// Results are ignored, and subfolders are not searched.
					file.delete();
				}
			}
		}
	}

	/**
	 * Replaces the zip file with its first entry.
	 */
	public static boolean unzip(File file) {
		// For example, a.zip unpacks to a.zip.unzip, which then takes the name a.zip. Entries
		// after the first are dropped.
		File tmp = new File(file.getAbsolutePath() + ".unzip");
		try {
			ZipInputStream zip = new ZipInputStream(new FileInputStream(file));
			// A zip with no entries keeps the original file and returns false.
			if (zip.getNextEntry() == null) {
				zip.close();
				return false;
			}
			copyStream(zip, tmp);
			// Gives false when either the delete or the rename fails.
			return file.delete() && tmp.renameTo(file);
		} catch (IOException e) {
			AppLog.exception(e);
			return false;
		}
	}

	/**
	 * The file's md5 in lowercase hex, or null when it can not be read.
	 */
	public static String fileMd5(File file) {
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			InputStream in = new FileInputStream(file);
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) > 0) {
				digest.update(buffer, 0, len);
			}
			in.close();
			// %032x keeps leading zeros, so a digest starting with byte 0x0a prints as 0a. A
			// signum of 1 keeps the number positive.
			return String.format("%032x", new BigInteger(1, digest.digest()));
		} catch (Exception e) {
			return null;
		}
	}

	public static String computeMd5(File file) {
		return fileMd5(file);
	}

	/**
	 * 0 when the file's md5 is md5, else -1 (also when the file is missing).
	 */
	public static int compareMd5(File file, String md5) {
		String fileMd5 = fileMd5(file);
		// A null md5 always gives -1.
		return (fileMd5 != null && fileMd5.equals(md5)) ? 0 : -1;
	}
}
