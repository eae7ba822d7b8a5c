package com.galvivo.module.interfaces.iapv4.market

import android.app.Activity
import android.net.Uri
import android.webkit.WebView
import com.galvivo.module.HiveModule

/**
 * The Lebi market module (WeChat Pay and Alipay in the market-selection web page); not part of
 * this game: IapWebViewDialog hands it the page's payment links when it is there.
 */
interface MarketLebi : HiveModule {
    /** links the page must not open */
    val lebiBlackListUrl: List<String>?

    fun purchaseLebiOnWechat(activity: Activity, uri: Uri, listener: OnWXPayListener)

    /** @return true when [url] was an Alipay link it handled */
    fun alipayInterceptorWithUrl(activity: Activity, webView: WebView, url: String, isShowLoading: Boolean): Boolean

    fun interface OnWXPayListener {
        fun onWXPay()
    }
}
