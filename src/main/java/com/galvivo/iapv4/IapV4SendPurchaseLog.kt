/*
 * Builds one JSON log body per receipt and sends each through IapV4Network.purchase one at a time,
 * in array order. After all the sends, the receipt list is handed to the callback. The fixed
 * fields come from the receipt, its product, the current account and the current time. Any extra
 * entries in the receipt's purchaseLog are merged in last.
 */
package com.galvivo.iapv4

import com.galvivo.IAPV4
import com.galvivo.core.HiveKeys
import com.galvivo.core.HiveTime
import com.galvivo.core.put
import com.galvivo.core.putCheck
import com.galvivo.standalone.HiveLifecycle
import org.json.JSONObject
import java.util.ArrayList

internal suspend fun sendPurchaseLog(iapv4Receipts: Array<IAPV4.IAPV4Receipt>, api: IapV4Network.REQUEST_NETWORK_API, isRestore: Boolean, callback: ((ArrayList<IAPV4.IAPV4Receipt>)->Unit)?) {
    for(iapv4Receipt in iapv4Receipts) {
        val jsonData = JSONObject()

        jsonData.put(HiveKeys.KEY_hiveiap_receipt, iapv4Receipt.hiveiapReceipt)
        jsonData.put(HiveKeys.KEY_price, iapv4Receipt.product.price)
        // original_price is only sent when the product has a non-empty display original price.
        if (iapv4Receipt.product.displayOriginalPrice.isNotEmpty()) {
            jsonData.put(HiveKeys.KEY_original_price, iapv4Receipt.product.originalPrice)
        }
        jsonData.put(HiveKeys.KEY_currency, iapv4Receipt.product.currency)

        if(IapV4Network.REQUEST_NETWORK_API.REQUEST_PURCHASE == api)
            // request_type is only written for the REQUEST_PURCHASE API. It is 2 for a restore and
            // 1 otherwise.
            jsonData.put(HiveKeys.KEY_request_type, if(isRestore) 2 else 1)

        jsonData.put(HiveKeys.KEY_receipt_level, iapv4Receipt.receiptLevel)
        jsonData.put(HiveKeys.KEY_request_time_ms, HiveTime.getHiveTimeTimestamp().time)
        jsonData.put(HiveKeys.KEY_purchase_vid, HiveLifecycle.account.accountId);
        jsonData.put(HiveKeys.KEY_account_uuid, iapv4Receipt.account.accountUuid)
        jsonData.put(HiveKeys.KEY_iap_payload, iapv4Receipt.iapPayload)
        jsonData.put(HiveKeys.KEY_product_type, iapv4Receipt.product.productType)
        jsonData.put(HiveKeys.KEY_quantity, iapv4Receipt.quantity) // int
        jsonData.put(HiveKeys.KEY_revenue, iapv4Receipt.revenue) // double
        // Merged after every fixed field through putCheck, so the checks run against a body that
        // is already complete.
        iapv4Receipt.purchaseLog.keys().forEach { key: String ->
            // purchaseLog 로 올라온 데이터 체크
            jsonData.putCheck(key, iapv4Receipt.purchaseLog.get(key))
        }
        IapV4Network.purchase(api, jsonData, iapv4Receipt)
    }

    // The callback, if not null, gets every receipt passed in. What each send returned is not
    // looked at.
    callback?.invoke(ArrayList(iapv4Receipts.toList()))
}
