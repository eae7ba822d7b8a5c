/*
 * Stand-in for Unity's player (the engine's view and its message entry point). The engine is not here:
 * UnitySendMessage prints what the game's scripts would be handed and keeps it for the host that
 * plays the engine's part (the runner) to read.
 */
package com.unity3d.player;

import android.app.Activity;
import android.widget.FrameLayout;

import java.util.concurrent.LinkedBlockingQueue;

public class UnityPlayer extends FrameLayout {
    /** what UnitySendMessage handed the engine, as "<gameObject> <method> <message>" */
    public static final LinkedBlockingQueue<String> received = new LinkedBlockingQueue<>();

    private final Activity activity;

    public UnityPlayer(Activity activity) {
        super(activity);
        this.activity = activity;
    }

    public Activity getActivity() {
        return activity;
    }

    /** the engine is told whether the soft keyboard shows */
    public void reportSoftInputIsVisible(boolean visible) {
        System.out.println("UnityPlayer reportSoftInputIsVisible " + visible);
    }

    public static void UnitySendMessage(String gameObject, String method, String message) {
        String line = gameObject + " " + method + " " + message;
        System.out.println("UnitySendMessage " + line);
        received.offer(line);
    }
}
