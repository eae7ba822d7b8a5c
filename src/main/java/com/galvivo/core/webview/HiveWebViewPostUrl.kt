/*
 * Sends a POST body to a HiveWebView. When the body is JSON, the Hive theme and an access token
 * may be added to it first. The final bytes go to postUrlOnMain on the main thread.
 */
package com.galvivo.core.webview

import com.galvivo.core.Configuration
import com.galvivo.core.HiveKeys
import com.galvivo.core.Logger
import com.galvivo.core.put
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

/**
 * @suppress
 */
internal suspend fun postUrlBody(url: String, view: HiveWebView, postData: ByteArray) {

    val isWhitelistDomain = HiveWebView.isWhitelistDomain(url)
    // A non-whitelisted domain is marked through blacklistDomain and never receives the access
    // token below.
    if (!isWhitelistDomain) {
        view.blacklistDomain()
    }

    var usePostData = postData
    try {
        val json = JSONObject(postData.decodeToString())

        if (view.requestOptions.supportHiveTheme) {
            json.put(HiveKeys.KEY_hive_theme.value, Configuration.hiveTheme.lowerCaseValue)
        }

        view.oauthToken?.apply {

            // The expiry check and refresh run on Dispatchers.IO, and a refresh happens only when
            // isExpire(1800) is true.
            val accessToken: String? = withContext(Dispatchers.IO) {
                if (isExpire(1800)) {
                    refresh()
                }
                accessToken
            }

            if (accessToken != null && isWhitelistDomain) {
                json.put(HiveKeys.KEY_X_Access_Token, accessToken)
            }
        }
        usePostData = json.toString().toByteArray()

    } catch (_: Throwable) {
        // Any throwable, whether from invalid JSON or from the refresh, keeps the original bytes
        // and drops any theme or token already added.
        Logger.d("[HiveWebView - POST] postData is not json-string")
    }

    withContext(Dispatchers.Main) {
        postUrlOnMain(view = view, url = url, postData = usePostData)
    }
}
