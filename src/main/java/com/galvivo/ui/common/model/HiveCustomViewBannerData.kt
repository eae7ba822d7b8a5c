package com.galvivo.ui.common.model

import android.webkit.WebChromeClient
import com.galvivo.core.OauthToken
import com.galvivo.core.webview.SchemeHandler
import com.galvivo.ui.common.view.HiveCustomViewBanner

/** what a custom view banner shows: its page (posted [postData]), colours, the token it sends and who takes its schemes */
internal class HiveCustomViewBannerData(
    val url: String,
    val postData: String,
    val token: OauthToken,
    val appearance: HiveCustomViewBanner.ViewAppearance,
    val schemeHandler: SchemeHandler,
    val chromeClient: WebChromeClient? = null
)
