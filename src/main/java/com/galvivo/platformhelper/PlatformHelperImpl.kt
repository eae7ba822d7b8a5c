/*
 * Runs the app's platform-level requests (share sheet, runtime permission prompts, app update
 * completion, in-app browser and web view) against the most recent activity from HiveActivity.
 * Share and permission requests are asynchronous: each stores its listener in a field, and the
 * answer comes back only when the host activity forwards its results to onActivityResult or
 * onRequestPermissionsResult. Only one listener of each kind is held, so a new request replaces
 * the listener of any request still pending. Browser, web view and update calls pass straight
 * through to their own classes.
 */
package com.galvivo.platformhelper

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import com.galvivo.HiveActivity
import com.galvivo.PlatformHelper
import com.galvivo.ResultAPI
import com.galvivo.analytics.AnalyticsImpl
import com.galvivo.analytics.provider.AnalyticsProviderAdapter
import com.galvivo.authv4.appupdate.AppUpdate
import com.galvivo.core.startActivityForResultCatching
import com.galvivo.logger.LoggerImpl

internal object PlatformHelperImpl {

    //Share
    private const val REQUEST_CODE_SHARE_TEXT = 1623
    private const val REQUEST_CODE_SHARE_MEDIA = 1624
    private const val REQUEST_CODE_SHARE = 1625

    /**
     * The listener is stored before the null check, so onActivityResult can reach it; a null share
     * reports false at once. A shareType other than 1 or 2 sets no action or MIME type, but the
     * chooser is still launched.
     */
    fun share(platformShare: PlatformShare?, listener: PlatformHelper.PlatformHelperListener) {
        mPlatformHelperListener = listener
        platformShare ?: run { listener.onShare(false); return }
        val sendIntent = Intent()
        // A null or blank subject becomes "Share", used both as the subject extra and as the
        // chooser title.
        val subject = (platformShare.subject?.takeIf { it.isNotBlank() }) ?: "Share"
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, subject)
        // 1: text share, 2: media share
        when (platformShare.shareType) {
            1 -> {
                sendIntent.action = Intent.ACTION_SEND
                sendIntent.putExtra(Intent.EXTRA_TEXT, platformShare.text)
                sendIntent.type = "text/plain"
            }
            2 -> {
                sendIntent.action = Intent.ACTION_SEND_MULTIPLE
                // In multiple-send mode the text is put as a one-element list instead of a single
                // string.
                val stringList = arrayListOf<String?>(platformShare.text)
                sendIntent.putExtra(Intent.EXTRA_TEXT, stringList)
                val uriList = arrayListOf<Uri>()
                platformShare.media.forEach {
                    // Entries whose parsing throws are skipped silently, so uriList can be shorter
                    // than media.
                    runCatching { Uri.parse(it) }
                        .onSuccess { uri -> uri?.run { uriList.add(uri) } }
                }

                LoggerImpl.v("uris to string() : $uriList")

                // When no entry parsed, false is reported and no chooser is opened.
                if (uriList.isEmpty()) {
                    listener.onShare(false)
                    return
                }

                sendIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uriList)
                sendIntent.setDataAndType(uriList[0], "image/*")
            }
        }

        // Assigning flags replaces any existing flags; this flag lets the chosen app read the
        // shared URIs.
        sendIntent.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
        val recentActivity = HiveActivity.getRecentActivity()

        val shareIntent = Intent.createChooser(sendIntent, subject)
        // The failure lambda is empty, so a launch that fails sends nothing to the listener.
        recentActivity.startActivityForResultCatching(shareIntent, REQUEST_CODE_SHARE) { }
    }

    /**
     * Written by share and read by onActivityResult; it stays set after a result is delivered.
     */
    var mPlatformHelperListener: PlatformHelper.PlatformHelperListener? = null

    fun onActivityResult(activity: Activity, requestCode: Int, resultCode: Int, data: Intent?) {
        LoggerImpl.d(
            PlatformHelper.TAG,
            "onActivityResult :: requestCode :  $requestCode, resultCode : $resultCode"
        )

        // All three share request codes are handled alike; any other request code is ignored.
        when (requestCode) {
            REQUEST_CODE_SHARE_TEXT, REQUEST_CODE_SHARE_MEDIA, REQUEST_CODE_SHARE -> {
                mPlatformHelperListener?.run {
                    when (resultCode) {
                        // A cancelled chooser also counts as success and sends the SHARE analytics
                        // event; any other result code reports false with no event.
                        Activity.RESULT_OK, Activity.RESULT_CANCELED -> {
                            onShare(true)
                            AnalyticsImpl.sendStandardEvent(AnalyticsProviderAdapter.StandardEventType.SHARE)
                        }
                        else -> onShare(false)
                    }
                }
            }
        }
    }

    //Request UserPermissions
    private var requestUserPermissionsListener: PlatformHelper.RequestUserPermissionsListener? = null
    fun requestUserPermissions(
        requests: List<String>,
        listListener: PlatformHelper.RequestUserPermissionsListener
    ) {
        // An empty list is answered with code -1 and leaves the stored listener untouched.
        if (requests.isEmpty()) {
            listListener.onRequestUserPermissions(
                ResultAPI(-1, ResultAPI.Code.PlatformHelperEmptyPermissions),
                arrayListOf(), arrayListOf()
            )
            return
        }
        requestUserPermissionsListener = listListener

        try {
            // 29512 must match the request code checked in onRequestPermissionsResult.
            HiveActivity.getRecentActivity().requestPermissions(requests.toTypedArray(), 29512)
        } catch (e: Exception) {
            LoggerImpl.w(PlatformHelper.TAG, e.toString())
            // On failure the caller gets -6 with empty lists, and the field is cleared so a later
            // result is not delivered to it.
            listListener.onRequestUserPermissions(ResultAPI(-6, ResultAPI.Code.CommonUnknown), arrayListOf(), arrayListOf())
            requestUserPermissionsListener = null
        }
    }

    fun onRequestPermissionsResult(
        activity: Activity,
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        LoggerImpl.d(PlatformHelper.TAG, "requestUserPermissionResult")
        when (requestCode) {
            29512 -> {
                // HashSets drop duplicate names, and the output lists do not keep the request
                // order.
                val allowPermissions = HashSet<String>()
                val denyPermissions = HashSet<String>()
                permissions.forEachIndexed { index, permission ->
                    LoggerImpl.d(
                        PlatformHelper.TAG,
                        "$permission : (${grantResults[index]}), ${if (grantResults[index] == PackageManager.PERMISSION_GRANTED) "granted." else "denied."}"
                    )

                    // Any value other than PERMISSION_GRANTED is counted as denied.
                    if (grantResults[index] == PackageManager.PERMISSION_GRANTED) {
                        allowPermissions.add(permission)
                    } else {
                        denyPermissions.add(permission)
                    }
                }

                requestUserPermissionsListener?.onRequestUserPermissions(
                    ResultAPI(0, ResultAPI.Code.Success),
                    arrayListOf(*allowPermissions.toTypedArray()),
                    arrayListOf(*denyPermissions.toTypedArray()))

                // The field is cleared so each request gets exactly one callback.
                requestUserPermissionsListener = null
            }
        }
    }

    //Update
    fun completeUpdate(@AppUpdate.CompleteState completeState: Int = 1) {
        // Passes the state through unchanged; the default is 1.
        AppUpdate.completeUpdate(completeState)
    }

    fun showInAppBrowser(param: PlatformHelper.InAppBrowserParam, listener: PlatformHelper.InAppBrowserListener) {
        // Copies the four browser settings from the public param into InAppBrowserData.
        val data = InAppBrowserData(param.url, param.autoRedirectToExternalBrowser, param.navigationColor, param.urlBarHiding)
        InAppBrowser.show(HiveActivity.getRecentActivity(), data, object : InAppBrowser.InAppBrowserListener {
            override fun onInAppBrowser(result: ResultAPI) {
                listener.onInAppBrowser(result)
            }
        })
    }

    fun showInAppWebView(param: PlatformHelper.InAppWebViewParam, listener: PlatformHelper.InAppWebViewListener) {
        // The web view is bound to the recent activity and shown with the caller's listener.
        with(InAppWebView(HiveActivity.getRecentActivity(), param)) {
            show(listener)
        }
    }
}
