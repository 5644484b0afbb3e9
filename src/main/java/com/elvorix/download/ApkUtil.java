package com.elvorix.download;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;

import com.elvorix.b.theme.ContextSource;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipFile;

import org.json.JSONException;

public final class ApkUtil {
	// false skips the version check and the update; the game starts with what is installed
	public static boolean needsLogicUpdate = true;

	/**
	 * Null until init, so getAppContext returns null before that.
	 */
	private static Application application;

	public static void init(Application app) {
		application = app;
	}

	public static Context getAppContext() {
		return application;
	}

	/**
	 * Copies the installed files listed in the bundled logic.lvl whose place is inside destDir:
	 * the current arch's native libraries from the installer's nativeLibraryDir to the native lib
	 * dir, and dex entries of the APK to the dex dir. Existing files stay unless force is true.
	 */
	public static void copyFiles(Context context, File destDir, boolean force) throws IOException {
		LogicTable installed = new LogicTable();
		try {
			// Only the bundled table decides what is copied; downloaded tables play no part here.
			installed.loadFromStream(AssetReader.openAsset(context, "logic.lvl"));
		} catch (JSONException e) {
			throw new IOException(e);
		}
		List<LogicNode> nodes = new ArrayList<LogicNode>();
		// A null base takes every node of the table.
		installed.collectNodes(null, nodes);
		ApplicationInfo ai = context.getApplicationInfo();
		ZipFile apk = null;
		for (LogicNode node : nodes) {
			String name = new File(node.path).getName();
			boolean lib = node.type == LogicNode.Type.NativeLibrary;
			// Only the file name is kept, so two nodes with the same name share one destination,
			// and the second is skipped unless force is true.
			File dest = new File(lib ? AssetReader.getNativeLibDir() : AssetReader.getDexDir(), name);
			// Skips native libs of other archs, destinations outside destDir (the separator keeps
			// a sibling such as lib2 from matching lib), and existing files when force is false.
			if ((lib && !node.path.contains("/" + AssetReader.getCurrentArch() + "/"))
					|| !dest.getAbsolutePath().startsWith(destDir.getAbsolutePath() + File.separator)
					|| (dest.exists() && !force)) {
				continue;
			}
			AppLog.debug("copy installed " + node.path + " to " + dest);
			InputStream in;
			// Native libs come from the installer's extracted copies; dex entries are read from
			// the APK, which is opened at most once and only when a dex entry needs it.
			if (lib) {
				in = new FileInputStream(new File(ai.nativeLibraryDir, name));
			} else {
				if (apk == null) {
					apk = new ZipFile(ai.sourceDir);
				}
				in = apk.getInputStream(apk.getEntry(node.path));
			}
			AssetReader.copyStream(in, dest);
		}
		if (apk != null) {
			apk.close();
		}
	}

	/**
	 * The launcher's resources are the host's own.
	 */
	public static ContextSource loadResources(Activity activity, ClassLoader classLoader) {
		return new ContextSource(activity);
	}

	/**
	 * Puts the downloaded native lib dir before the installed one in the activity's class loader
	 * and adds the dex dir's files to it, then reports each .apk of the resource dir to listener.
	 */
	@SuppressWarnings("unchecked")
	public static void preparePackage(Activity activity, PackageListener listener) {
		ClassLoader loader = activity.getClassLoader();
		File[] libs = AssetReader.getNativeLibDir().listFiles();
		File[] dexes = AssetReader.getDexDir().listFiles();
		try {
			if (libs != null && libs.length > 0) {
				// These members are runtime internals of BaseDexClassLoader's path list. If any is
				// missing, the catch below only logs and launching goes on.
				Field pathListField = Class.forName("dalvik.system.BaseDexClassLoader").getDeclaredField("pathList");
				pathListField.setAccessible(true);
				Object pathList = pathListField.get(loader);
				Field dirs = pathList.getClass().getDeclaredField("nativeLibraryDirectories");
				Field elements = pathList.getClass().getDeclaredField("nativeLibraryPathElements");
				Method allDirs = pathList.getClass().getDeclaredMethod("getAllNativeLibraryDirectories");
				Method makeElements = pathList.getClass().getDeclaredMethod("makePathElements", List.class);
				dirs.setAccessible(true);
				elements.setAccessible(true);
				allDirs.setAccessible(true);
				makeElements.setAccessible(true);
				((List<File>) dirs.get(pathList)).add(0, AssetReader.getNativeLibDir());
				// The path elements are rebuilt from the full directory list, because library
				// lookup uses the elements, not the directory list.
				elements.set(pathList, makeElements.invoke(null, allDirs.invoke(pathList)));
			}
			if (dexes != null) {
				for (File dex : dexes) {
					// Every file in the dex dir is added, whatever its suffix.
					loader.getClass().getMethod("addDexPath", String.class).invoke(loader, dex.getAbsolutePath());
				}
			}
		} catch (Exception e) {
			AppLog.error("can not add downloaded libraries to " + loader + ": " + e.toString());
		}
		// APKs are reported even when changing the class loader failed.
		File[] apks = AssetReader.getResourceDir().listFiles();
		if (apks != null) {
			for (File apk : apks) {
				if (apk.getName().endsWith(".apk")) {
					listener.onPackageReady(apk);
				}
			}
		}
	}

	/**
	 * A downloaded APK of the installed one's name in the dex dir if there is one, else the
	 * installed APK.
	 */
	public static String getCodePath(Context context) {
		String sourceDir = context.getApplicationInfo().sourceDir;
		// Matches by file name only; for example, an installed base.apk is replaced by
		// dex/base.apk.
		File patched = new File(AssetReader.getDexDir(), new File(sourceDir).getName());
		return patched.exists() ? patched.getAbsolutePath() : sourceDir;
	}
}
