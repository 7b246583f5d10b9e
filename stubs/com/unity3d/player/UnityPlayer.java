package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

/**
 * Stand-in for the Unity engine that hosts the plug-in: the game's activity, and messages to the
 * game's objects, logged under the tag "Unity" so that a run can read what reached the game.
 */
public class UnityPlayer {
	public static Activity currentActivity;

	public static void UnitySendMessage(String gameObject, String method, String message) {
		Log.i("Unity", gameObject + " " + method + " " + message);
	}
}
