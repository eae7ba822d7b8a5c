// Stand-in for Unity's UnityPlayer (unity-classes.jar, shipped with the Unity Editor only): the game's view.
// The engine is not rebuilt: the view reports nothing further, and UnitySendMessage prints what it is handed.
package com.unity3d.player;

import android.app.Activity;
import android.widget.FrameLayout;

public class UnityPlayer extends FrameLayout {
	private final Activity activity;

	public UnityPlayer(Activity activity) {
		super(activity);
		this.activity = activity;
	}

	public Activity getActivity() {
		return activity;
	}

	public void reportSoftInputIsVisible(boolean visible) {
	}

	public static void UnitySendMessage(String gameObject, String method, String message) {
		System.out.println("UnitySendMessage " + gameObject + " " + method + " " + message);
	}
}
