package com.galvivo

import android.app.Activity
import android.content.Intent
import com.galvivo.logger.LoggerImpl
import com.galvivo.platformhelper.PlatformHelperImpl
import com.galvivo.platformhelper.PlatformShare
import com.galvivo.ui.OnActivityLifecycle

/**
 * Platform helper: the device's share sheet, runtime permission requests, finishing an in-app
 * update, and web pages in an in-app browser (Custom Tabs) or in a full-screen web view.
 */
object PlatformHelper {
    @JvmStatic val TAG: String = PlatformHelper::class.java.simpleName

    fun interface PlatformHelperListener {
        fun onShare(isSuccess: Boolean)
    }

    fun interface RequestUserPermissionsListener {
        fun onRequestUserPermissions(result: ResultAPI, granted: ArrayList<String>, denied: ArrayList<String>)
    }

    class InAppBrowserParam @JvmOverloads constructor(
        val url: String,
        val autoRedirectToExternalBrowser: Boolean = false,
        val navigationColor: String? = null,
        val urlBarHiding: Boolean? = null
    )

    fun interface InAppBrowserListener {
        fun onInAppBrowser(result: ResultAPI)
    }

    class InAppWebViewParam(val url: String)

    fun interface InAppWebViewListener {
        fun onInAppWebView(result: ResultAPI)
    }

    /** the share sheet's and the permission dialog's answers come back through the game's activity */
    private val activityResults = object : OnActivityLifecycle() {
        override fun onActivityResult(activity: Activity, requestCode: Int, resultCode: Int, data: Intent?) =
            PlatformHelperImpl.onActivityResult(activity, requestCode, resultCode, data)

        override fun onRequestPermissionsResult(activity: Activity, requestCode: Int, permissions: Array<String>, grantResults: IntArray) =
            PlatformHelperImpl.onRequestPermissionsResult(activity, requestCode, permissions, grantResults)
    }.also { HiveActivity.registerHiveActivityLifecycleListeners(it) }

    @JvmStatic
    fun share(platformShare: PlatformShare?, listener: PlatformHelperListener) {
        LoggerImpl.apiCalledLog(TAG, "shareType = ${platformShare?.shareType}")
        activityResults.run { PlatformHelperImpl.share(platformShare, listener) }
    }

    @JvmStatic
    fun requestUserPermissions(requests: List<String>, listener: RequestUserPermissionsListener) {
        LoggerImpl.apiCalledLog(TAG, "requests = $requests")
        activityResults.run { PlatformHelperImpl.requestUserPermissions(requests, listener) }
    }

    @JvmStatic
    fun completeUpdate(completeState: Int) {
        LoggerImpl.apiCalledLog(TAG, "completeState = $completeState")
        PlatformHelperImpl.completeUpdate(completeState)
    }

    @JvmStatic
    fun showInAppBrowser(param: InAppBrowserParam, listener: InAppBrowserListener) {
        LoggerImpl.apiCalledLog(TAG, "url = ${param.url}")
        PlatformHelperImpl.showInAppBrowser(param, listener)
    }

    @JvmStatic
    fun showInAppWebView(param: InAppWebViewParam, listener: InAppWebViewListener) {
        LoggerImpl.apiCalledLog(TAG, "url = ${param.url}")
        PlatformHelperImpl.showInAppWebView(param, listener)
    }
}
