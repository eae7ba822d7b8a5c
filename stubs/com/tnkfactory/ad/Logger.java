// Stand-in for the TNK Pub SDK's Logger (com.tnkfactory:pub, not served): logcat.
package com.tnkfactory.ad;

import android.util.Log;

public class Logger {
    public static void d(String message) {
        Log.d("tnkad", message);
    }

    public static void e(String message) {
        Log.e("tnkad", message);
    }
}
