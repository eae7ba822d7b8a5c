// Stand-in for Pangle's PAGSdk (not served): initialization. The ad service is not rebuilt: an app id is enough.
package com.bytedance.sdk.openadsdk.api.init;

import android.content.Context;
import android.text.TextUtils;

public class PAGSdk {
    private static boolean initialized;

    public interface PAGInitCallback {
        void success();

        void fail(int code, String message);
    }

    public static boolean isInitSuccess() {
        return initialized;
    }

    public static void init(Context context, PAGConfig config, PAGInitCallback callback) {
        if (TextUtils.isEmpty(config.appId)) {
            callback.fail(4000, "app id is empty");
            return;
        }
        initialized = true;
        callback.success();
    }
}
