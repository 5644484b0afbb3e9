/*
 * Hosts the Unity player and prepares the game package before the Unity activity is created. It
 * overlays a centered loading image on the player until hideSplash removes it on the UI thread. It
 * reports the code path ApkUtil gives, and it can register extra APK resources with the activity's
 * asset manager. splashView is shared with UnityHideSplashTask, which clears it, so each shown
 * splash is added once and removed once.
 */
package com.elvorix.common;

import android.content.res.AssetManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.elvorix.download.ApkUtil;
import com.elvorix.download.AppLog;
import com.elvorix.download.AssetReader;
import com.elvorix.download.DeviceUtils;
import com.elvorix.crashreport.EventReporter;
import com.unity3d.player.UnityPlayerActivity;

import java.io.File;
import java.lang.reflect.Method;

public class JamUnityActivity extends UnityPlayerActivity {
	/**
	 * Non-null only while the splash is on screen; showSplash and hideSplash both use it as their
	 * guard.
	 */
	ImageView splashView = null;

	/**
	 * Does nothing if a splash is already showing or if the "loading" drawable cannot be found.
	 */
	private void showSplash() {
		if (splashView != null) {
			return;
		}

		Drawable resDrawable = JamLaunchActivity.loadDrawable(this, "loading");
		if (resDrawable == null) {
			AppLog.warn("can not found loading img for unity activity splashing");
			return;
		}

		splashView = new ResizableImageView(this);
		splashView.setImageDrawable(resDrawable);
		ViewGroup.LayoutParams mLayoutParams = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.FILL_PARENT);
		splashView.setBackgroundColor(Color.parseColor("#36c3e5"));
		splashView.setScaleType(ImageView.ScaleType.CENTER);
		splashView.setAdjustViewBounds(true);
		mUnityPlayer.addView(splashView, mLayoutParams);

		int[] screenSize = new int[2];
		DeviceUtils.getScreenSize(this, screenSize);

		// offset the scaled image by half of the space left on the longer side
		int tempWindow = (screenSize[0] < screenSize[1]) ? screenSize[0]
				: screenSize[1];
		double tempDiffer = (screenSize[0] > screenSize[1]) ? screenSize[0]
				: screenSize[1];
		
		// For a 1080x1920 screen and a 720x1280 drawable, the image scaled to the short side is
		// ceil(1080*720/1280)=608 wide, which leaves 1920-608=1312, so the margin is 656.
		tempDiffer -= (int) Math.ceil(((float) tempWindow)
				* resDrawable.getIntrinsicWidth()
				/ resDrawable.getIntrinsicHeight());
		
		tempDiffer *= 0.5;
		int margin = (int) Math.ceil(tempDiffer);

		ViewGroup.MarginLayoutParams marginParams = new ViewGroup.MarginLayoutParams(
				splashView.getLayoutParams());
		marginParams.setMargins(margin, 0, marginParams.width + margin,
				marginParams.height + 0);

		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
				marginParams);
		splashView.setLayoutParams(layoutParams);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		AppLog.info("JamUnity Activity start onCreate ...");
		// Events 1051 and 1052 are reported on either side of package preparation.
		EventReporter.report(1051, "");

		// Called before super.onCreate, so it starts before the Unity player is set up.
		ApkUtil.preparePackage(this, new PackageReadyCallback(this));
		
		EventReporter.report(1052, "");
		super.onCreate(savedInstanceState);
		
		AppLog.info("JamUnity Activity finish onCreate ...");

		// Must follow super.onCreate, because showSplash adds its view to mUnityPlayer.
		showSplash();

	}

	/**
	 * Copies the named file from the app's resources into the resource directory under the APK's
	 * file name. It then registers that copy through AssetManager.addAssetPath, reached by
	 * reflection because that method is not public API. Any failure is printed and logged, not
	 * rethrown.
	 */
	public void addOtherAPKResources(File apkFile) {
		File assetFile = new File(AssetReader.getResourceDir(), apkFile.getName());
		try {
			AssetReader.extractFile(getResources(), apkFile.toString(), assetFile, false);
			AssetManager am = getResources().getAssets();
			// register the copied APK with the asset manager via reflection
			Method addAssetPath = am.getClass().getMethod("addAssetPath",
					String.class);
			addAssetPath.invoke(am, assetFile.getPath());
		} catch (Exception e) {
			e.printStackTrace();
			AppLog.error("can not addOtherAPKResources:" + e.toString());
		}
	}

	/**
	 * Returns ApkUtil's code path in place of the installed package's.
	 */
	@Override
	public String getPackageCodePath() {
		return ApkUtil.getCodePath(this);
	}

	/**
	 * The removal is posted to the UI thread because views may only be changed there; when no
	 * splash is showing, the call does nothing.
	 */
	public void hideSplash() {
		if (splashView == null) {
			return;
		}
		runOnUiThread(new UnityHideSplashTask(this));
	}
	
	
}
