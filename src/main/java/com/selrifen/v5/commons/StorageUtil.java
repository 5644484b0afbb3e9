/*
 * Helpers for files on external storage. The storage checks require the storage state to be
 * mounted and at least 10 MB free; writeToFile runs them before writing. The path constants place
 * data under a hidden folder at the storage root and are computed once when the class loads. Other
 * methods read bitmaps and text files, format byte counts, delete directory trees and parse the
 * saved images file into a key/value table. Failures mostly become null, false or an empty result,
 * though getStringFromFile throws.
 */
package com.selrifen.v5.commons;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.DecimalFormat;
import java.util.Hashtable;

public class StorageUtil {

    /** low storage threshold */
    private static final long LOW_STORAGE_THRESHOLD = 10485760 /* 10mb */;

    /**
     * Computed once at class load; the trailing slash lets the other paths be appended directly.
     */
    public static final String SDCARD_ROOT = Environment.getExternalStorageDirectory().getAbsolutePath() + "/";

    public static final String APP_FOLDER = SDCARD_ROOT + ".AppotaGameSDK/data/";

    /**
     * The %1$s placeholder must be filled through String.format with one argument before this is
     * used as a path.
     */
    public static final String OLD_SDK_SESSION_FILE = SDCARD_ROOT + "AppotaSDK/data/%1$s.data/session.sdk"; //  from OLD SDK initialization

    public static final String CACHED_STREAM_FILE = "aks9xasdn0859asd.dat";

    /**
     * Passes only when storage is mounted and at least LOW_STORAGE_THRESHOLD bytes are free. It
     * gives the same result as canUseSDCard, which runs the checks in another order.
     */
    public static boolean isValidStorage() {
        if (isSDCardPresent() && isSdCardWrittenable() && checkAvailableStorage()) {
            return true;
        }
        return false;
    }

    public static boolean isSdCardWrittenable() {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            return true;
        }
        return false;
    }

    public static long getAvailableStorage() {
        String storageDirectory = "";
        storageDirectory = Environment.getExternalStorageDirectory().toString();
        try {
            StatFs stat = new StatFs(storageDirectory);
            // Both factors are widened to long before multiplying so large volumes can't overflow
            // int. For example, 3,000,000 blocks of 4096 bytes is 12,288,000,000 bytes, beyond the
            // int range.
            long avaliableSize = ((long) stat.getAvailableBlocks() * (long) stat.getBlockSize());
            return avaliableSize;
        } catch (RuntimeException ex) {
            // A StatFs failure reports 0 bytes, so checkAvailableStorage and every validity check
            // built on it then fail.
            return 0;
        }
    }

    /**
     * @return true if there is enough space to store media
     */
    public static boolean checkAvailableStorage() {
        // The threshold is 10 × 1024 × 1024 bytes; exactly that amount still passes because of >=.
        return getAvailableStorage() >= LOW_STORAGE_THRESHOLD;
    }

    /**
     * Check sdcard exist
     *
     * @return true if exist sdcard
     */
    public static boolean isSDCardPresent() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    public static boolean canUseSDCard() {
        if (isSDCardPresent() && checkAvailableStorage() && isSdCardWrittenable()) {
            return true;
        }
        return false;
    }

    /**
     * Returns early when the directory already exists; otherwise mkdirs creates APP_FOLDER plus
     * the given name with any missing parents.
     */
    public static void mkdir(String channelFolder) {
        File dirs = new File(APP_FOLDER + channelFolder);
        if (dirs.exists() && dirs.isDirectory()) {
            return;
        }
        dirs.mkdirs();
    }

    /**
     * @param path : is path to the file
     * @return Bitmap from file
     */
    public static Bitmap getLoacalBitmap(String path) {
        // try-with-resources closes the stream. A missing or unreadable file gives null, and
        // decodeStream also returns null for data that isn't an image.
        try (FileInputStream fis = new FileInputStream(path)) {
            return BitmapFactory.decodeStream(fis); // /把流转化为Bitmap图片
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * size format
     *
     * @param paramSize
     * @return formatted size string
     */
    public static String size(long paramSize) {
        // Integer division picks the unit: 1572864 gives "1.5MB", 1048576 gives "1MB", 1536 gives
        // "1KB" because KB values are truncated, and 500 gives "500B". Negative sizes always fall
        // through to bytes, and the MB decimal separator follows the default locale.
        int MB = 1024 * 1024;
        if ((paramSize / MB) > 0) {
            DecimalFormat df = new DecimalFormat("#.##");
            float size = ((float) paramSize) / (float) (MB);
            return df.format(size) + "MB";
        }

        int KB = 1024;
        if ((paramSize / KB) > 0) {
            return (paramSize / KB) + "KB";
        }
        return paramSize + "B";
    }

    /**
     * Deletes depth-first, removing each child before its directory, since a non-empty directory
     * can't be deleted. The non-short-circuit &= keeps deleting after a failure and returns false
     * if any deletion failed. A missing path logs and returns false.
     */
    public static boolean delete(File f) {
        boolean succeed = true;

        if (f.exists()) {
            if (f.isDirectory()) {
                File[] files = f.listFiles();
                for (File item : files) {
                    succeed &= delete(item);
                }
                succeed &= f.delete();
            }
            // After the directory branch succeeds the path no longer exists, so isFile is false
            // and nothing is deleted twice.
            if (f.isFile()) {
                succeed &= f.delete();
            }

            if (!succeed) {
                Log.e(null, "Delete failed;");
            }
        } else {
            Log.e(null, "File does not exist.");
            succeed = false;
        }

        return succeed;
    }

    public static void writeToFile(Context context, String content, String filename) {
        // Nothing is written, and nothing reported, when storage is unmounted or below the
        // free-space threshold.
        if (!StorageUtil.isValidStorage()) {
            return;
        }

        // logic use file from sdcard/.AppotaGameSDK/data/package_name/filename
        File pathObj = new File(APP_FOLDER + context.getPackageName());
        if (!pathObj.exists()) {
            pathObj.mkdirs();
        }

        // create new file
        File fileObj = new File(APP_FOLDER + context.getPackageName(), filename);
        // FileWriter without append truncates, so each call replaces the whole file content.
        try (FileWriter logWriter = new FileWriter(fileObj)) {
            logWriter.write(content);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private static String convertStreamToString(InputStream is) throws Exception {
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();
        String line = null;
        // readLine drops line terminators and they are not re-added, so "a\nb" comes back as "ab".
        // Bytes are decoded with the platform default charset.
        while ((line = reader.readLine()) != null) {
            sb.append(line);
        }
        return sb.toString();
    }

    public static String getStringFromFile(String filePath) throws Exception {
        File fl = new File(filePath);
        if (!fl.exists()) {
            // A missing file gives "" rather than an exception; read errors are thrown to the
            // caller.
            return "";
        }
        FileInputStream fin = new FileInputStream(fl);
        String ret = convertStreamToString(fin);
        //Make sure you close all streams.
        fin.close();
        return ret;
    }

    /**
     * @param path
     * @return true if file exists, otherwise return false
     */
    public static boolean checkFileExists(String path) {
        File fileObj = new File(path);
        return fileObj.exists();
    }

    /**
     * Reads the saved images information file.
     *
     * @return A Hashtable of the "key|value" entries separated by "|||"
     */
    public static Hashtable<String, String> getImagesResourceFromFile() {
        Hashtable<String, String> arrTable = new Hashtable<String, String>();
        BufferedReader br = null;
        try {
            br = new BufferedReader(new FileReader(APP_FOLDER + Constants.IMAGES_FILE_NAME));
            StringBuilder text = new StringBuilder();

            // Lines are joined without separators, so a record may be split across line breaks in
            // the file.
            for (String line = br.readLine(); line != null; line = br.readLine()) {
                text.append(line);
            }

            // Records are split on "|||" and each record on "|" into key and value.
            // "logo|a.png|||bg|b.png|||bad" yields logo→a.png and bg→b.png, and "bad" is skipped
            // for lacking a value. Parts after the second are ignored, and a repeated key keeps
            // its last value.
            String imgTemps[] = text.toString().split("\\|\\|\\|");
            if (imgTemps.length > 0) {
                for (int i = 0; i < imgTemps.length; i++) {
                    String imgPara[] = imgTemps[i].split("\\|");
                    if (imgPara.length > 1) {
                        arrTable.put(imgPara[0], imgPara[1]);
                    }
                }
            }
        } catch (FileNotFoundException e) {
            // A missing file leaves the table empty.
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return arrTable;
    }
}
