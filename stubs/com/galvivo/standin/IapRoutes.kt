/*
 * Stand-in for the IAP v4 server (part of StandInServer, see there): the store data of the game
 * (its markets and the products it sells), the purchases it has seen and the refunds. Every call to
 * /iapv4/api_v4/call is dispatched on its "api" field. A purchase counts as paid only once a receipt
 * of it from the market says so; a purchase it has not seen paid stays unpaid. Refunds come from the
 * market too (refund(), Play's refund notice): each refunded purchase is listed for repayment until a
 * paid purchase of the same product repays it.
 */
package com.galvivo.standin

import org.json.JSONArray
import org.json.JSONObject

internal object IapRoutes {
    private const val GOOGLE_PLAYSTORE = 2
    private const val UPDATE_DATE = "2025-01-01 00:00:00"

    /** result codes: 0 done; NOT_PAID the receipt shows no paid purchase (not to be sent again); UNKNOWN no such product, order or refund */
    private const val NOT_PAID = 1000503
    private const val UNKNOWN = 1000802

    private class Product(val pid: String, val type: String, val price: Double, val title: String, val description: String)

    /** the products the game sells on Google Play */
    private val products = listOf(
        Product("lc_gem_100", "consumable", 0.99, "100 Gems", "A pouch of 100 gems"),
        Product("lc_gem_550", "consumable", 4.99, "550 Gems", "A chest of 550 gems"),
        Product("lc_pass_monthly", "subscription", 9.99, "Monthly Pass", "Daily rewards for 30 days"),
    )

    private class Order(val vid: String, val pid: String, val iapPayload: String?)
    private class Paid(val orderId: String, val vid: String, val pid: String, val receipt: String, var finished: Boolean = false)
    private class Refund(val index: Int, val paid: Paid, val time: String, var repaid: Boolean = false)

    private val orders = ArrayList<Order>()
    private val paid = LinkedHashMap<String, Paid>()
    private val refunds = ArrayList<Refund>()

    fun register() {
        StandInServer.route("/iapv4/api_v4/call", StandInServer.Envelope.PLAIN) { call -> StandInServer.Answer(api(call.body)) }
        StandInServer.route("/iapv4/api_v4/refund/info", StandInServer.Envelope.PLAIN) { call -> StandInServer.Answer(refundInfo(call.body)) }
        StandInServer.route("/iapv4verify/api_v4/verify_repayment", StandInServer.Envelope.PLAIN) { call -> StandInServer.Answer(verifyRepayment(call.body)) }
    }

    /** Google's refund notice for the paid purchase [orderId]; false when there is no such purchase */
    @Synchronized
    fun refund(orderId: String): Boolean {
        val purchase = paid[orderId] ?: return false
        refunds += Refund(refunds.size + 1, purchase, "2025-06-01 12:00:00")
        return true
    }

    /** whether the player [vid] has refunded purchases not yet repaid (the sign-in server tells it so) */
    @Synchronized
    fun owesRepayment(vid: String): Boolean = refunds.any { it.paid.vid == vid && !it.repaid }

    private fun answer(result: Int, message: String = if (result == 0) "success" else "fail") =
        JSONObject().put("result", result).put("result_msg", message)

    private fun vid(body: JSONObject) = body.optString("vid").ifEmpty { body.optString("uid") }

    @Synchronized
    private fun api(body: JSONObject): JSONObject = when (body.optString("api")) {
        "market" -> answer(0).put("market_list", JSONArray().put(JSONObject()
            .put("market_id", GOOGLE_PLAYSTORE)
            .put("market_app_id", body.optString("appid"))
            .put("receipt_level", 6)
            .put("update_date", UPDATE_DATE)
            .put("market_pid_list", JSONArray(products.filter { it.type == "consumable" }.map { it.pid }))
            .put("market_subs_pid_list", JSONArray(products.filter { it.type == "subscription" }.map { it.pid }))))
        "product" -> product(body)
        "pre-purchase" -> {
            val product = products.firstOrNull { it.pid == body.optString("market_pid") }
            if (product == null) answer(UNKNOWN, "no such product")
            else {
                orders += Order(vid(body), product.pid, body.optString("iap_payload").takeIf { body.has("iap_payload") && !body.isNull("iap_payload") })
                answer(0)
            }
        }
        "purchase" -> purchase(body)
        "post-purchase" -> finish(receiptOrderId(body))
        "finalize_purchase" -> finish(body.optJSONObject("hiveiap_receipt")?.optString("order_id"))
        "restore_purchase" -> answer(0).put("restore_lists", JSONArray(paid.values.filter { it.vid == vid(body) && !it.finished }.map {
            val product = products.first { p -> p.pid == it.pid }
            JSONObject().put("market_pid", it.pid).put("order_id", it.orderId).put("vid", it.vid).put("amount", product.price.toString())
                .put("currency", "USD").put("quantity", 1).put("market_id", GOOGLE_PLAYSTORE.toString()).put("hiveiap_receipt", it.receipt)
        }))
        else -> answer(UNKNOWN, "unknown api")
    }

    /** the products of [body]'s pid type that both the market lists and the game sells */
    private fun product(body: JSONObject): JSONObject {
        val listed = body.optJSONArray("market_product_list") ?: JSONArray()
        val pids = (0 until listed.length()).mapNotNull { listed.optJSONObject(it)?.optString("market_pid") }
        val list = products.filter { it.type == body.optString("market_pid_type") && it.pid in pids }.map {
            JSONObject().put("market_pid", it.pid).put("product_type", it.type).put("price", it.price).put("currency", "USD")
                .put("display_price", "$" + "%.2f".format(it.price)).put("title", it.title).put("description", it.description)
        }
        return answer(0).put("update_date", UPDATE_DATE).put("product_list", JSONArray(list))
    }

    /** the market's purchase data in a receipt, when it shows a paid purchase of a product the game sells */
    private fun paidPurchase(receipt: String?): JSONObject? {
        val data = runCatching { JSONObject(JSONObject(receipt ?: "").getString("purchase_data")) }.getOrNull() ?: return null
        val pid = data.optString("productId")
        return data.takeIf { it.optInt("purchaseState", -1) == 0 && it.optString("orderId").isNotEmpty() && products.any { p -> p.pid == pid } }
    }

    private fun receiptOrderId(body: JSONObject) = paidPurchase(body.optString("hiveiap_receipt"))?.optString("orderId")

    private fun purchase(body: JSONObject): JSONObject {
        val receipt = body.optString("hiveiap_receipt")
        val data = paidPurchase(receipt) ?: return answer(NOT_PAID, "purchase not paid")
        val orderId = data.getString("orderId")
        val pid = data.getString("productId")
        val vid = vid(body)
        paid.getOrPut(orderId) { Paid(orderId, vid, pid, receipt) }
        val order = orders.lastOrNull { it.vid == vid && it.pid == pid }
        order?.let { orders.remove(it) }
        return answer(0).put("iap_payload", order?.iapPayload ?: body.optString("iap_payload"))
    }

    private fun finish(orderId: String?): JSONObject {
        val purchase = orderId?.let { paid[it] } ?: return answer(UNKNOWN, "no such purchase")
        purchase.finished = true
        return answer(0)
    }

    @Synchronized
    private fun refundInfo(body: JSONObject): JSONObject {
        val vid = vid(body)
        val list = refunds.filter { it.paid.vid == vid && !it.repaid }.map {
            JSONObject().put("refund_idx", it.index).put("market_id", GOOGLE_PLAYSTORE).put("market_pid", it.paid.pid)
                .put("refund_time", it.time).put("quantity", 1)
        }
        return answer(0)
            .put("guide_title", "Refunded purchases")
            .put("guide_content", "Purchases refunded after the items were given must be paid again before playing.")
            .put("customer_site", JSONObject().put("mobile", "http://localhost:${StandInServer.PORT}/iapv4/customer"))
            .put("refund_list", JSONArray(list))
    }

    @Synchronized
    private fun verifyRepayment(body: JSONObject): JSONObject {
        val refund = refunds.firstOrNull { it.index == body.optInt("refund_idx") && it.paid.vid == vid(body) && !it.repaid }
            ?: return answer(UNKNOWN, "no such refund")
        val data = paidPurchase(body.optString("hiveiap_receipt"))
        if (data == null || data.optString("productId") != refund.paid.pid) return answer(UNKNOWN, "receipt does not repay the refund")
        refund.repaid = true
        return answer(0)
    }
}
