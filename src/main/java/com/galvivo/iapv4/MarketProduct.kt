package com.galvivo.iapv4

import org.json.JSONObject

/**
 * A product as a market lists it; the IAP server gets [toJSONObject] in the product request.
 */
interface MarketProduct {
    val marketPid: String

    fun toJSONObject(): JSONObject
}
