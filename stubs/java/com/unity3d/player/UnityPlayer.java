// Stand-in for the Unity engine's com.unity3d.player.UnityPlayer (not on Maven Central): the
// player's view, and UnitySendMessage, which prints each message to the game on standard output
// and keeps it in messages ({object, method, argument}) for tests to read.
package com.unity3d.player;

import android.content.Context;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class UnityPlayer extends FrameLayout {
	public static final List<String[]> messages = Collections.synchronizedList(new ArrayList<String[]>());

	public UnityPlayer(Context context) {
		super(context);
	}

	public static void UnitySendMessage(String obj, String method, String arg) {
		System.out.println("UnitySendMessage " + obj + " " + method + " " + arg);
		messages.add(new String[] {obj, method, arg});
	}
}
