package com.galvivo.promotion.ui

import android.app.Activity
import org.json.JSONObject

/**
 * The classic full-screen view (legacy "fullscreen" style, "classic" appearance, or a page a
 * scheme opens): the custom full-screen view in the default colours where the server gives none.
 */
class PromotionViewFullscreen : PromotionCustomViewFullscreen {

    constructor(activity: Activity, webViewInfo: WebViewInfo, showAlways: String) :
        super(activity, classic(JSONObject(webViewInfo.toString())), showAlways)

    constructor(activity: Activity, url: String, showAlways: Boolean) :
        super(activity, classic(JSONObject().put("url", url)), if (showAlways) "on" else "off")

    private companion object {
        fun classic(json: JSONObject): WebViewInfo {
            if (!json.has("appearance")) {
                json.put("appearance", JSONObject()
                    .put("type", "classic")
                    .put("navbar_color", "#FF000000")
                    .put("frame_color", "#FFFFFFFF")
                    .put("navbar_button_inactive_color", "#FF666666"))
            }
            return WebViewInfo(json)
        }
    }
}
