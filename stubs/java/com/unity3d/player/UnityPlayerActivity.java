// Stand-in for the Unity engine's com.unity3d.player.UnityPlayerActivity (not on Maven Central):
// only what JamUnityActivity and UnityHideSplashTask use. mUnityPlayer is public because
// UnityHideSplashTask reads it from outside the subclass chain.
package com.unity3d.player;

import android.app.Activity;
import android.os.Bundle;

public class UnityPlayerActivity extends Activity {
	public UnityPlayer mUnityPlayer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mUnityPlayer = new UnityPlayer(this);
		setContentView(mUnityPlayer);
	}
}
