/*
 * Listens to image banner events. A touch first sends a click log, and only when that call
 * succeeds with HTTP 200 does it build a target URL and run it as a promotion scheme on the main
 * thread. The target is the banner's interwork URL or, when that is blank, the banner link with
 * the returned click id and tail appended. Finishing a banner load sends an open log, and that
 * response is ignored.
 */
package com.galvivo.promotion

import android.net.Uri
import android.os.Handler
import android.os.Looper
import com.galvivo.core.Scheme
import com.galvivo.logger.LoggerImpl
import com.galvivo.promotion.ui.PromotionView
import com.galvivo.promotion.ui.PromotionViewImageBanner
import java.net.HttpURLConnection
import org.json.JSONObject

class PromotionImplInternalShowPromotionOnCreateClosure11x1x3 internal constructor() : PromotionViewImageBanner.PromotionViewImageBannerListener
{
    override fun onTouch(webviewInfo: PromotionView.WebViewInfo)
    {
        // The view's info is passed through its string form into JSON so the network layer's own
        // WebViewInfo can be built from it.
        val webviewInfoTmp = JSONObject(webviewInfo.toString())
        PromotionNetwork.newsLogClickAPI(PromotionNetwork.WebViewInfo(webviewInfoTmp))
        { apiNewsLogClick ->
            if(apiNewsLogClick.response.isSuccess == false )
                LoggerImpl.wL("[Promotion::newsLogClick] request failed : ${apiNewsLogClick.response}")
            else if(apiNewsLogClick.response.resultCode != HttpURLConnection.HTTP_OK) // 200
                LoggerImpl.wL("[Promotion::newsLogClick] response failed : ${apiNewsLogClick.response}")
            else
            {
                val interworkUrl = if (webviewInfo.bannerDetail?.interworkUrl.isNullOrBlank())
                {
                    // no interwork url: use bannerLink
                    val bannerUrl = StringBuilder()
                        .append(webviewInfo.bannerDetail?.bannerLink)
                    // The id and tail are appended only when the tail is non-blank; for example,
                    // link "x?a=1" with id 5 and tail "t" becomes "x?a=1&cid=5&tid=t".
                    if(apiNewsLogClick.response.tail.isNullOrBlank() == false)
                        bannerUrl.append("&cid=")
                            .append(apiNewsLogClick.response.id)
                            .append("&tid=")
                            .append(apiNewsLogClick.response.tail)
                    bannerUrl.toString()
                }
                else
                    webviewInfo.bannerDetail?.interworkUrl

                val uri = Uri.parse(interworkUrl)

                val params: MutableMap<String, String> = LinkedHashMap()
                // Query parameters keep their order, and a parameter whose lookup throws is
                // skipped without stopping the rest.
                for (paramKey in uri.queryParameterNames) {
                    try {
                        params[paramKey] = uri.getQueryParameter(paramKey)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }

                val target = Scheme(uri.scheme, uri.host, uri.path, params, uri.toString())

                // Posting to the main looper runs scheme handling on the UI thread, whatever
                // thread delivered the click response.
                Handler(Looper.getMainLooper()).post {
                    PromotionImpl.processPromotionScheme(target)
                }
            }
        }
    }

    override fun onLoadingComplete(webviewInfo: PromotionView.WebViewInfo)
    {
        val webViewInfoTmp = JSONObject(webviewInfo.toString())
        PromotionNetwork.newsLogOpenAPI(PromotionNetwork.WebViewInfo(webViewInfoTmp)) { }
    }
}
