// Stand-in for the Unity engine's com.unity3d.player.UnityPlayer (not on Maven Central): the
// player's view, and UnitySendMessage, which prints each message to the game on standard output.
package com.unity3d.player;

import android.content.Context;
import android.widget.FrameLayout;

public class UnityPlayer extends FrameLayout {
	public UnityPlayer(Context context) {
		super(context);
	}

	public static void UnitySendMessage(String obj, String method, String arg) {
		System.out.println("UnitySendMessage " + obj + " " + method + " " + arg);
	}
}
