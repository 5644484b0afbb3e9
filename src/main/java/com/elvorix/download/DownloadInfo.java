/*
 * Describes one file to download by its URL, target file, expected MD5 and size, and derives how
 * many threads the download is split across. isDownloadComplete checks a finished file against the
 * MD5. The rest of the class is static PackageManager and Intent helpers. They read this app's
 * version, metadata, label and icon, resolve intents to explicit components, list or check
 * installed packages, and start install or uninstall screens. Most lookups log a
 * NameNotFoundException and fall back to null, -1, "" or an empty list instead of throwing.
 */
package com.elvorix.download;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DownloadInfo {
	protected String url;
	protected File file;
	protected String md5;
	/**
	 * Expected length in bytes, which also drives threadCount.
	 */
	protected long fileSize;
	protected int threadCount;
		
    @SuppressWarnings("unused")
	private DownloadInfo(){
    }

    public DownloadInfo(String url, File file, long fileSize, String md5) {
        this.threadCount = 1;
        this.url = url;
        this.file = file;
        this.md5 = md5;
        this.fileSize = fileSize;
		// One thread per started 512,000 bytes: 1,300,000 bytes gives 1,300,000 / 512,000 = 2,
		// plus 1, so 3 threads; a size of 0 gives 1.
		this.threadCount = (int) (this.fileSize / (512 * 1000)) + 1;

		// Caps the split at 20 threads; 20,000,000 bytes would give 40 and is cut to 20.
		if (this.threadCount > 20)
		{
			this.threadCount = 20;
		}
    }
    
    /**
     * Returns true only if the file exists and either no MD5 was given (null or empty) or the
     * given MD5 equals, case-sensitively, the value AssetReader.fileMd5 computes for the file. A
     * missing file always gives false.
     */
    public final boolean isDownloadComplete(boolean check)
	{
		if (file.exists())
		{
			if (md5 == null || md5.isEmpty())
			{
				return true;
			}
			else
			{
				String currentMD5 = AssetReader.fileMd5(file);
				if (md5.equals(currentMD5))
				{
					return true;
				}
			}
		}

		return false;
	}
    
    /**
     * Returns this app's versionCode, or -1 when the context or PackageManager is null or the
     * lookup fails.
     */
    public static int getVersionCode(Context pContext)
    {
      PackageInfo localPackageInfo = null;
      if (pContext != null)
      {
        PackageManager localPackageManager = pContext.getPackageManager();
        if (localPackageManager != null)
        try
        {
          localPackageInfo = localPackageManager.getPackageInfo(pContext.getPackageName(), 0);
          if (localPackageInfo != null)
            return localPackageInfo.versionCode;
        }
        catch (PackageManager.NameNotFoundException localNameNotFoundException)
        {
        	AppLog.exception(localNameNotFoundException);
        }
      }
      return -1;
    }
    
    /**
     * Copies the given intent and pins it to the matched component, taking the activity entry
     * first, then the service entry, and otherwise the provider entry.
     */
    private static Intent createComponentIntent(Intent pIntent, ResolveInfo pResolveInfo)
    {
      Intent localIntent = null;
      String packageName = "";
      String className = "";
      if (pResolveInfo.activityInfo != null)
      {
        packageName = pResolveInfo.activityInfo.packageName;
        className = pResolveInfo.activityInfo.name;
      }
      else if (pResolveInfo.serviceInfo != null)
      {
        packageName = pResolveInfo.serviceInfo.packageName;
        className = pResolveInfo.serviceInfo.name;
      }
      else
      {
        packageName = pResolveInfo.providerInfo.packageName;
        className = pResolveInfo.providerInfo.name;
      }
      localIntent = new Intent(pIntent);
      localIntent.setComponent(new ComponentName(packageName, className));
      return localIntent;
    }
    
    /**
     * Returns this app's ApplicationInfo with the given flags, or null on a null context, a null
     * PackageManager or a failed lookup.
     */
    public static ApplicationInfo getApplicationInfo(Context pContext, int pFlags)
    {
      ApplicationInfo localApplicationInfo = null;
      if (pContext != null)
      {
        PackageManager localPackageManager = pContext.getPackageManager();
        if (localPackageManager != null)
        try
        {
          localApplicationInfo = localPackageManager.getApplicationInfo(pContext.getPackageName(), pFlags);
          return localApplicationInfo;
        }
        catch (PackageManager.NameNotFoundException localNameNotFoundException)
        {
        	AppLog.exception(localNameNotFoundException);
        }
      }
      return null;
    }
    
    /**
     * Delegates to getPackageInfo with this app's own package name; returns null when the context
     * is null.
     */
    public static PackageInfo getOwnPackageInfo(Context pContext)
    {
      PackageInfo localPackageInfo = null;
      if (pContext == null)
      {
    	  localPackageInfo = null;
      }
      else
      {
    	  String packageName = pContext.getPackageName();
    	  localPackageInfo = getPackageInfo(pContext, packageName);
      }
      
      return localPackageInfo;
    }
    
    private static String getDeviceModel()
    {
      String model = Build.MODEL;
      if (!TextUtils.isEmpty(model))
      {
    	// Strips spaces, tabs and ampersands, so "A B&C" becomes "ABC"; null or empty values are
    	// returned unchanged.
    	model = model.replaceAll(" |\\t|&", "");
      }
 
      return model;
    }
    
    /**
     * Applies the same cleanup to the OS release string.
     */
    private static String getOsVersion()
    {
    	String osVersion = Build.VERSION.RELEASE;
    	if (!TextUtils.isEmpty(osVersion))
    	{
    		osVersion = osVersion.replaceAll(" |\\t|&", "");
    	}
    	
      return osVersion;
    }

	/**
	 * Returns "" when the context, PackageManager or metadata bundle is missing or the lookup
	 * fails. A key absent from the bundle yields null from Bundle.getString.
	 */
	public static String getMetaData(Context context, String key)
	{
		String ret = "";
		if (context != null)
		{
			PackageManager pm = context.getPackageManager();
			if (pm != null)
			{
				try
				{
					// Without PackageManager.GET_META_DATA appinfo.metaData is not filled in.
					ApplicationInfo appinfo = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
					if (appinfo != null && appinfo.metaData != null)
					{
						ret = appinfo.metaData.getString(key);
					}
				}
				catch (PackageManager.NameNotFoundException e)
				{
					AppLog.exception(e);
				}
			}
		}

		return ret;
	}

	/**
	 * Returns this app's versionName, or "" when it cannot be looked up; the stored versionName
	 * may itself be null.
	 */
	public static String getVersionName(Context context)
	{
		String ret = "";
		if (context != null)
		{
			PackageManager pm = context.getPackageManager();
			if (pm != null)
			{
				try
				{
					PackageInfo packageInfo = pm.getPackageInfo(context.getPackageName(), 0);
					if (packageInfo != null)
					{
						ret = packageInfo.versionName;
					}
				}
				catch (PackageManager.NameNotFoundException e)
				{
					AppLog.exception(e);
				}
			}
		}

		return ret;
	}

	/**
	 * Uses defaultValue when the metadata entry is null or empty. getMetaData is queried twice,
	 * once to test the entry and once to read it.
	 */
	private static String getMetaDataOrDefault(Context context, String key, String defaultValue)
	{
		String ret = "";
		if (TextUtils.isEmpty(getMetaData(context, key)))
		{
			ret = defaultValue;
		}
		else
		{
			ret = getMetaData(context, key);
		}

		return ret;
	}

	/**
	 * Opens the package installer for the given APK URI. A true result means only that
	 * startActivity returned, not that installation happened. Null arguments give false without
	 * starting anything.
	 */
	public static boolean installApk(Context context, Uri apkUri)
	{
		boolean ret = false;
		if (context != null && apkUri != null)
		{
			Intent intent = new Intent("android.intent.action.VIEW");
			intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
			// FLAG_ACTIVITY_NEW_TASK is required when context is not an Activity.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);

			ret = true;
		}

		return ret;
	}

	private static boolean installApkFile(Context context, File apkFile)
	{
		boolean ret = false;
		// Only an existing regular file is handed over, as a file: scheme URI.
		if (apkFile != null && apkFile.isFile() && apkFile.exists())
		{
			Uri fileUri = Uri.fromFile(apkFile);
			if (context != null && fileUri != null)
			{
				Intent intent = new Intent("android.intent.action.VIEW");
				intent.setDataAndType(fileUri, "application/vnd.android.package-archive");
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);

				ret = true;
			}
		}

		return ret;
	}	

	/**
	 * Lists activities matching the intent, with no query flags; returns an empty list when the
	 * context, intent or PackageManager is null.
	 */
	public static List<ResolveInfo> queryActivities(Context pContext, Intent pIntent)
	{
		List<ResolveInfo> ret = new ArrayList<ResolveInfo>();
		if (pContext != null && pIntent != null)
		{
			PackageManager pm = pContext.getPackageManager();
			if (pm != null)
			{
				ret = pm.queryIntentActivities(pIntent, 0);
			}
		}

		return ret;
	}
	
	/**
	 * Works like queryActivities, but for a bare intent built from the action alone.
	 */
	private static List<ResolveInfo> queryActivitiesByAction(Context context, String action)
	{
		Intent pIntent = new Intent(action);
		List<ResolveInfo> ret = new ArrayList<ResolveInfo>();
		if (context != null)
		{
			PackageManager pm = context.getPackageManager();
			if (pm != null)
			{
				ret = pm.queryIntentActivities(pIntent, 0);
			}
		}

		return ret;
	}

	/**
	 * Returns an explicit intent only when exactly one activity matches; zero or several matches
	 * give null.
	 */
	public static Intent resolveSingleActivity(Context pContext, Intent pIntent)
	{
		Intent ret = null;
		List<ResolveInfo> activities = queryActivities(pContext, pIntent);
		if (activities != null && activities.size() == 1)
		{
			ret = createComponentIntent(pIntent, activities.get(0));
		}

		return ret;
	}

	private static Intent resolveSingleActivityByAction(Context pContext, String action)
	{
		Intent ret = null;
		List<ResolveInfo> activities = queryActivitiesByAction(pContext, action);
		if (activities != null && activities.size() == 1)
		{
			Intent intent = new Intent(action);			
			ret = createComponentIntent(intent, activities.get(0));
		}

		return ret;
	}

	/**
	 * Takes the first match in PackageManager order, so several matches still resolve; returns
	 * null only when none match.
	 */
	public static Intent resolveFirstActivity(Context pContext, Intent pIntent)
	{
		Intent ret = null;
		List<ResolveInfo> activities = queryActivities(pContext, pIntent);
		if (activities != null && activities.size() > 0)
		{
			ret = createComponentIntent(pIntent, activities.get(0));
		}

		return ret;
	}
	
	private static Intent resolveFirstActivityByAction(Context pContext, String action)
	{
		Intent ret = null;
		List<ResolveInfo> activities = queryActivitiesByAction(pContext, action);
		if (activities != null && activities.size() > 0)
		{
			Intent intent = new Intent(action);			
			ret = createComponentIntent(intent, activities.get(0));
		}

		return ret;
	}

	/**
	 * Looks up any package by name; returns null on a null context, a null PackageManager or an
	 * unknown package.
	 */
	public static PackageInfo getPackageInfo(Context context, String packageName)
	{
		PackageInfo ret = null;
		if (context != null)
		{
			PackageManager pm = context.getPackageManager();
			if (pm != null)
			{
				try
				{
					ret = pm.getPackageInfo(packageName, 0);
				}
				catch (PackageManager.NameNotFoundException e)
				{
					AppLog.exception(e);
				}
			}
		}

		return ret;
	}

	@SuppressWarnings("unused")
	private static boolean isSystemApp(Context context, String packageName)
	{
		boolean ret = false;
		if (context != null && !TextUtils.isEmpty(packageName))
		{
			PackageManager pm = context.getPackageManager();
			if (pm != null)
			{
				try
				{
					ApplicationInfo appinfo = pm.getApplicationInfo(packageName, 0);
					if (appinfo != null)
					{
						ret = (appinfo.flags & ApplicationInfo.FLAG_SYSTEM) > 0;
					}
				}
				catch (PackageManager.NameNotFoundException e)
				{
					AppLog.exception(e);
					ret = false;
				}
			}
		}

		return ret;
	}

	/**
	 * Lists all installed packages without extra flags; returns an empty list when the context or
	 * PackageManager is null.
	 */
	public static List<PackageInfo> getInstalledPackages(Context context)
	{
		List<PackageInfo> ret = new ArrayList<PackageInfo>();
		if (context != null)
		{
			PackageManager pm = context.getPackageManager();
			if (pm != null)
			{
				ret = pm.getInstalledPackages(0);
			}
		}

		return ret;
	}

	/**
	 * Starts the system uninstall screen for the package through a DELETE intent with a package:
	 * URI. A null context or an empty name does nothing.
	 */
	private static void uninstallPackage(Context context, String packageName)
	{
		if (context != null && !TextUtils.isEmpty(packageName))
		{
			Intent intent = new Intent("android.intent.action.DELETE");
			intent.setData(Uri.parse("package:" + packageName));
			context.startActivity(intent);
		}
	}

	/**
	 * Loads this app's label from getApplicationInfo, falling back to the applicationInfo inside
	 * getOwnPackageInfo; returns "" when both fail.
	 */
	private static String getAppLabel(Context pContext)
	{
		String ret = "";
		if (pContext != null)
		{
			ApplicationInfo appInfo = getApplicationInfo(pContext, 0);
			if (appInfo != null)
			{
				ret = appInfo.loadLabel(pContext.getPackageManager()).toString();
			}
			else
			{
				PackageInfo packageInfo = getOwnPackageInfo(pContext);
				if (packageInfo != null && packageInfo.applicationInfo != null)
				{
					ret = packageInfo.applicationInfo.loadLabel(pContext.getPackageManager()).toString();
				}
			}
		}

		return ret;
	}

	/**
	 * Scans the installed packages linearly, comparing names case-insensitively, and stops at the
	 * first match.
	 */
	private static boolean isPackageInstalled(Context context, String packageName)
	{
		boolean ret = false;
		if (context != null && !TextUtils.isEmpty(packageName))
		{
			List<PackageInfo> packages = getInstalledPackages(context);
			if (packages != null && !packages.isEmpty())
			{
				for (PackageInfo info : packages)
				{
					if (packageName.equalsIgnoreCase(info.packageName))
					{
						ret = true;
						break;
					}
				}
			}
		}

		return ret;
	}

	/**
	 * Loads the icon the same way getAppLabel loads the label, with the same fallback; returns
	 * null when both lookups fail.
	 */
	private static Drawable getAppIcon(Context pContext)
	{
		Drawable ret = null;
		if (pContext != null)
		{
			ApplicationInfo appInfo = getApplicationInfo(pContext, 0);
			if (appInfo != null)
			{
				ret = appInfo.loadIcon(pContext.getPackageManager());
			}
			else
			{
				PackageInfo packageInfo = getOwnPackageInfo(pContext);
				if (packageInfo != null && packageInfo.applicationInfo != null)
				{
					ret = packageInfo.applicationInfo.loadIcon(pContext.getPackageManager());
				}
			}
		}

		return ret;
	}


}
