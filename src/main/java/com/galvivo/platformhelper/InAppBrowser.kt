/*
 * Opens a URL in a Chrome Custom Tab hosted by a HiveUiActivity and reports the outcome through
 * InAppBrowserListener. show first validates the URL and the optional toolbar color, then checks
 * whether the default browser supports Custom Tabs. If it does, the host activity's onCreate
 * registers an activity-result contract that builds the Custom Tabs intent from InAppBrowserData
 * and launches it. The result callback finishes the host and notifies the listener. Without Custom
 * Tabs support, the listener gets a not-supported result, and the URL can optionally be opened in
 * an external browser.
 */
package com.galvivo.platformhelper

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.app.Activity
import android.os.Bundle
import android.webkit.URLUtil
import androidx.activity.result.contract.ActivityResultContract
import androidx.appcompat.app.AppCompatActivity
import androidx.browser.customtabs.CustomTabColorSchemeParams
import androidx.browser.customtabs.CustomTabsClient
import androidx.browser.customtabs.CustomTabsIntent
import com.galvivo.ResultAPI
import com.galvivo.core.startActivityCatching
import com.galvivo.logger.LoggerImpl
import com.galvivo.ui.HiveUiActivity
import com.galvivo.ui.OnActivityLifecycle
import java.util.Collections

object InAppBrowser {
    const val TAG = "InAppBrowser"

    fun show(
        context: Context,
        data: InAppBrowserData,
        listener: InAppBrowserListener
    ) {
        // Each validation failure reports code -1 with PlatformHelperInvalidParam and returns
        // before any activity is launched.
        if (!isValidUrl(data.url)) {
            val msg = "is invalid url"
            LoggerImpl.w(TAG, msg)
            listener.onInAppBrowser(
                ResultAPI(
                    -1,
                    ResultAPI.Code.PlatformHelperInvalidParam,
                    msg
                )
            )
            return
        }

        val navigationColor = data.navigationColor
        // A null color keeps the browser's default toolbar. A non-null value must pass
        // Color.parseColor, so both "#FF0000" and named colors such as "red" are accepted.
        if (navigationColor != null && !isValidHexColorString(navigationColor)) {
            val msg = "is invalid hex color string"
            LoggerImpl.w(TAG, msg)
            listener.onInAppBrowser(
                ResultAPI(
                    -1,
                    ResultAPI.Code.PlatformHelperInvalidParam,
                    msg
                )
            )
            return
        }

        if (isSupportCustomTabsOnDefaultBrowser(context)) {
            val intent = Intent()
                .putExtra("hive_ui_clear_background", true)
            HiveUiActivity.launch(context, intent, object : OnActivityLifecycle() {
                override fun onCreate(activity: Activity, savedInstanceState: Bundle?) {
                    super.onCreate(activity, savedInstanceState)

                    try {
                        // Registration happens inside onCreate because AndroidX rejects
                        // registerForActivityResult once the activity is STARTED. A failure there,
                        // or in the cast, ends up in the catch below.
                        val launcher = (activity as AppCompatActivity).registerForActivityResult(
                            object : ActivityResultContract<Uri, Int>() {
                                override fun createIntent(context: Context, input: Uri): Intent {
                                    val builder = CustomTabsIntent.Builder()

                                    // Each option left null is simply not set, so the Custom Tabs
                                    // default applies.
                                    data.urlBarHiding?.let {
                                        builder.setUrlBarHidingEnabled(it)
                                    }
                                    data.shareState?.let {
                                        builder.setShareState(if (it) {CustomTabsIntent.SHARE_STATE_ON} else {CustomTabsIntent.SHARE_STATE_OFF})
                                    }

                                    data.navigationColor?.let {
                                        val colorSchemeParams = CustomTabColorSchemeParams.Builder()
                                            .setToolbarColor(Color.parseColor(it))
                                            .build()
                                        builder.setDefaultColorSchemeParams(colorSchemeParams)
                                    }
                                    val customIntent = builder.build()
                                    // The contract input is the parsed URL from launch below,
                                    // attached as the intent's data.
                                    customIntent.intent.data = input
                                    return customIntent.intent
                                }

                                // The raw result code is passed through, and the callback only
                                // logs it, so every return from the tab counts as success.
                                override fun parseResult(resultCode: Int, intent: Intent?): Int {
                                    return resultCode
                                }
                            }
                        ) { statusCode ->
                            LoggerImpl.d(TAG, "ActivityResultCallback statusCode($statusCode)")
                            // The host is finished before the listener receives a default
                            // ResultAPI, which is the success value in this file.
                            activity.finish()
                            listener.onInAppBrowser(ResultAPI())
                        }
                        launcher.launch(Uri.parse(data.url))
                    } catch (e: Throwable) {
                        LoggerImpl.d(TAG, "registerForActivityResult onFailure(${e.message})")
                        activity.finish()
                        listener.onInAppBrowser(
                            ResultAPI(
                                -99,
                                ResultAPI.Code.CommonUnknown,
                                e.message
                            )
                        )
                    }
                }

                override fun onDestroy(activity: Activity) {
                    // If the host is destroyed while isCalledFinish() is false, the listener still
                    // gets a default ResultAPI.
                    if (!isCalledFinish()) {
                        listener.onInAppBrowser(ResultAPI())
                    }
                }
            })
        } else {
            LoggerImpl.i(TAG, "In-app browser is not supported on device browser.")
            // The caller receives -2 before any redirect happens, so a failed redirect is only
            // logged and never reported.
            listener.onInAppBrowser(
                ResultAPI(
                    -2,
                    ResultAPI.Code.PlatformHelperNotSupported,
                    "In-app browser is not supported on device browser."
                )
            )

            if (data.autoRedirectToExternalBrowser) {
                openExternalBrowser(context, data.url)
            }
        }
    }

    private fun isSupportCustomTabsOnDefaultBrowser(context: Context): Boolean {
        // With an empty candidate list, only the default browser is checked. Null means it exposes
        // no Custom Tabs service.
        return CustomTabsClient.getPackageName(context, Collections.emptyList()) != null
    }

    private fun isValidUrl(url: String): Boolean {
        return URLUtil.isValidUrl(url)
    }

    private fun isValidHexColorString(color: String): Boolean {
        // An empty string would make parseColor fail with an index error rather than
        // IllegalArgumentException, which the catch below does not handle.
        if (color.isBlank()) {
            return false
        }

        return try {
            Color.parseColor(color)
            true
        } catch (e: IllegalArgumentException) {
            false
        }
    }

    interface InAppBrowserListener {
        fun onInAppBrowser(result: ResultAPI)
    }

    private fun openExternalBrowser(context: Context, url: String) {
        val intent = Intent(Intent.ACTION_VIEW).also {
            it.data = Uri.parse(url)
        }

        // Failures such as no app handling the URL are logged instead of thrown.
        context.startActivityCatching(intent) { e ->
            LoggerImpl.w(TAG, "openExternalBrowser exception: ${e.message}")
        }
    }
}
