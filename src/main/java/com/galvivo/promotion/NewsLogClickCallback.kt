/*
 * Reacts to the reply to a news-log click request for one banner. The success path needs isSuccess
 * and result code 200. It builds a target URL from the banner detail and splits it into a Scheme
 * of scheme, host, path, query map and full string. It then posts that Scheme to the main thread
 * for PromotionImpl to process. Any other outcome ends after a logger call, and nothing is
 * processed.
 */
package com.galvivo.promotion

import android.net.Uri
import android.os.Handler
import android.os.Looper
import com.galvivo.core.Scheme
import com.galvivo.logger.LoggerImpl
import com.galvivo.promotion.ui.PromotionView
import com.galvivo.protocol.promotionv2.NewsLogClickBanner

internal class NewsLogClickCallback(
    private val webViewInfo: PromotionView.WebViewInfo
) : (NewsLogClickBanner) -> Unit {

    override fun invoke(it: NewsLogClickBanner) {
        if ( ! it.response.isSuccess ) {
            LoggerImpl.wL("[Promotion::newsLogClick] request failed : ${it.response}")
        } else  {
            if (it.response.resultCode != 200) {
                LoggerImpl.wL("[Promotion::newsLogClick] response failed : ${it.response}")
            } else {
                val targetUrl = webViewInfo.bannerDetail?.interworkUrl.let { url ->
                    when (url.isNullOrBlank()) {
                        true -> {
                            StringBuilder().apply {
                                append(webViewInfo.bannerDetail?.bannerLink)
                                if (it.response.tail.isNotBlank()) {
                                    append("&cid=")
                                    append(it.response.id)
                                    append("&tid=")
                                    append(it.response.tail)
                                }
                            }.run { this.toString() }
                        }
                        else -> {
                            webViewInfo.bannerDetail?.interworkUrl
                        }
                    }
                }.run {
                    Uri.parse(this)
                }

                mutableMapOf<String, String>().also { map ->
                    for (key in targetUrl.queryParameterNames) {
                        runCatching { targetUrl.getQueryParameter(key) }.mapCatching { value ->
                            map[key] = value
                        }.onFailure { e ->
                            e.printStackTrace()
                        }
                    }
                }.run {
                    Scheme(
                        targetUrl.scheme,
                        targetUrl.host,
                        targetUrl.path,
                        this,
                        targetUrl.toString()
                    )
                }.also { scheme ->
                    Handler(Looper.getMainLooper()).post {
                        PromotionImpl.processPromotionScheme(scheme)
                    }
                }
            }
        }
    }
}
