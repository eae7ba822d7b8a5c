/*
 * Builds the IAP v4 refund-info call to the refundInfo URL, listing app, user and language keys
 * with the shared IapV4 fields. RefundInfoResponse reads guide texts, a customer site value and
 * the refund list, only when the base parse reported result 0.
 */
package com.galvivo.protocol.iapv4

import com.galvivo.core.HiveKeys
import com.galvivo.core.Logger
import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.core.put
import com.galvivo.protocol.UrlManager
import org.json.JSONArray

class RefundInfo: IapV4() {

    lateinit var response: RefundInfoResponse
        private set

    init {
        jsonBody.put(HiveKeys.KEY_appid)
        jsonBody.put(HiveKeys.KEY_vid_type)
        jsonBody.put(HiveKeys.KEY_uid)
        jsonBody.put(HiveKeys.KEY_vid)
        jsonBody.put(HiveKeys.KEY_game_language)
        jsonBody.put(HiveKeys.KEY_language)
    }

    override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.IapV4.refundInfo
        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = RefundInfoResponse(coreResponse)
    }

    class RefundInfoResponse(coreResponse: Response) : IapV4Response(coreResponse) {
        var guideTitle: String = ""

        var guideContent: String = ""

        var customerSite: String = ""

        /**
         * Null when refund_list is absent or not an array, and whenever isSuccess is false.
         */
        var refundList: JSONArray? = null

        init {

            if (isSuccess) {
                try {
                    guideTitle = contentJSONObject.optString("guide_title")
                    guideContent = contentJSONObject.optString("guide_content")
                    // Takes the mobile entry of the customer_site object; if that object is
                    // missing, this becomes an empty string.
                    customerSite = contentJSONObject.optJSONObject("customer_site")?.optString("mobile") ?: ""
                    refundList = contentJSONObject.optJSONArray("refund_list")
                } catch (e: Throwable) {
                    Logger.protocolLog(e.toString(), Logger.LogType.Warning)
                    // Any throw here marks the whole response failed, so isSuccess turns false
                    // even after a parsed result 0.
                    iapV4Result = -1
                    iapV4ResultMsg = "[Exception] $e"
                }
            }
        }
    }
}
