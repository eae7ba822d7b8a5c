package com.galvivo.protocol.promotionv2

import com.galvivo.core.HiveKeys
import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.core.put
import com.galvivo.protocol.UrlManager
import org.json.JSONArray

/** the promotion views of a webview type (and content key) the server would show now */
class Init : PromotionV2() {

    lateinit var response: InitResponse
        private set

    init {
        put(jsonBody, HiveKeys.KEY_type_webview)
        put(jsonBody, HiveKeys.KEY_content_key)
        put(jsonBody, HiveKeys.KEY_forced)
    }

    override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.PromotionV2.init
        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = InitResponse(coreResponse)
    }

    class InitResponse(coreResponse: Response) : PromotionV2Response(coreResponse) {
        /** the views, in the order they are shown */
        val webview: JSONArray? = contentJSONObject.optJSONArray("webview")
        val count: Int = contentJSONObject.optInt("count", webview?.length() ?: 0)
        val useCutout: Int = contentJSONObject.optInt("use_cutout")
        /** images worth having on disk before the views open */
        val imageList: JSONArray? = contentJSONObject.optJSONArray("image_list")
        /** the cross campaigns running now, whose open counts the client keeps */
        val activateCrossPidList: JSONArray? = contentJSONObject.optJSONArray("activate_cross_pid_list")
        /** days a banner's "don't show again" lasts */
        val dontShowAgainPeriod: Int = contentJSONObject.optInt("dont_show_again_period", -1)
    }
}
