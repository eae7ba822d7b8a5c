// Stand-in for the ADX SDK's ADXLogUtil (not served): adapter logging to logcat.
package com.talralin.util;

import android.util.Log;

public class ADXLogUtil {
    public static void d(String tag, String message) {
        Log.d(tag, message);
    }

    public static void logAdapterEvent(String network, String adFormat, String event) {
        Log.d("ADXLogUtil", "[" + network + "] " + adFormat + " : " + event);
    }
}
