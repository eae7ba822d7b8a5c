/*
 * Builds the restore-purchase request and turns the server's reply into a list of purchase
 * receipts. On construction the sandbox flag is added to the shared JSON body, and toCoreRequest
 * points the request at the restore URL before the IapV4 parent finishes it. When the reply
 * arrives, the parent handles it first and RestorePurchaseResponse then parses the restore list,
 * so response can only be read after toResponse has run.
 */
package com.galvivo.protocol.iapv4

import com.galvivo.core.HiveKeys
import com.galvivo.core.Logger
import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.core.put
import com.galvivo.protocol.UrlManager

class RestorePurchase : IapV4() {
    /**
     * Reading this before toResponse assigns it throws UninitializedPropertyAccessException, and
     * the private setter makes toResponse its only writer.
     */
    lateinit var response: RestorePurchaseResponse
        private set

    init {
        // 인스턴스가 생성되자마자 실행됨.
        jsonBody.put(HiveKeys.KEY_is_sandbox)
    }

    override fun toCoreRequest(): Request {
        // The URL is set before delegating, so it is already on coreRequest when the parent's
        // toCoreRequest runs.
        coreRequest.url = UrlManager.IapV4.restorePurchase
        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = RestorePurchaseResponse(coreResponse)
    }

    class RestorePurchaseResponse(coreResponse: Response) : IapV4Response(coreResponse) {

        /**
         * Declared above init so the list exists before the parsing below adds to it; it stays
         * empty when the reply is not a success or has no restore_lists.
         */
        val pgReceiptList: MutableList<PgReceipt> = ArrayList()

        init {
            if (isSuccess) {

                // 성공일때 처리
                runCatching {
                    contentJSONObject.optJSONArray("restore_lists")?.let { array ->
                        // 잘못된 데이터 skip 되도록, 각각 try catch로 처리
                        for (i in 0..array.length()) {
                            // Each element gets its own runCatching, so one bad entry is dropped
                            // while the rest are still added; an index with no JSON object also
                            // yields null and adds nothing.
                            runCatching {
                                array.optJSONObject(i)?.let { obj ->
                                    PgReceipt(
                                        obj.optString("market_pid"),
                                        obj.optString("order_id"),
                                        obj.optString("server_id"),
                                        obj.optString("vid"),
                                        obj.optString("uid"),
                                        obj.optString("amount"),
                                        obj.optString("currency"),
                                        obj.optString("started_datetime"),
                                        obj.optInt("started_datetime_ms"),
                                        obj.optString("paid_datetime"),
                                        obj.optInt("paid_datetime_ms"),
                                        obj.optInt("quantity", 1),
                                        obj.optString("market_id"),
                                        obj.optString("hiveiap_receipt"),
                                        obj.optString("purchase_bypass_info"),
                                        obj.optString(
                                            "additionalInfo",
                                            ""
                                        ).takeIf { it != "null" }.orEmpty() // "null" 문자열은 빈 값으로 처리.
                                    )
                                }
                            }.getOrNull()?.let { pgReceipt -> // null 이 아닌경우에만 add
                                pgReceiptList.add(pgReceipt)
                            }

                        }
                    }
                }.onFailure {
                    // 에러 처리
                    Logger.protocolLog(it.toString(), Logger.LogType.Warning)
                    // Reached only when something outside the per-element guards throws; receipts
                    // added before the failure stay in pgReceiptList.
                    iapV4Result = -1
                    iapV4ResultMsg = "[Exception] $it"
                }
            }
        }

        /**
         * Declared inner, so each receipt keeps a reference to the response that parsed it;
         * quantity defaults to 1 when missing, and an additionalInfo holding the text "null" is
         * stored as an empty iapPayload.
         */
        inner class PgReceipt(
            val marketPid: String,
            val orderId: String,
            val serverId: String,
            val vid: String,
            val uid: String,
            val amount: String,
            val currency: String,
            val startedDatetime: String,
            val startedDatetimeMs: Int,
            val paidDatetime: String,
            val paidDatetimeMs: Int,
            val quantity: Int,
            val marketId: String,
            val hiveiapReceipt: String,
            val bypassInfo: String,
            val iapPayload: String
        )
    }
}
