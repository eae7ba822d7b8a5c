/*
 * Handles the reply to a promotion initialization request. A failed response returns early. A
 * successful one first passes its imageList to PromotionImpl for disk caching and logging. It then
 * turns activateCrossPidList into a JSON array of pid and open-count objects and writes that array
 * to the "promotion.pid_open_info" property.
 */
package com.galvivo.promotion

import com.galvivo.base.Property
import com.galvivo.logger.LoggerImpl
import com.galvivo.protocol.promotionv2.Init
import org.json.JSONArray
import org.json.JSONObject

private object InitializeCallback : (Init, Int, ArrayList<PromotionNetwork.WebViewInfo>) -> Unit {
    override fun invoke(init: Init, curIndex:Int, webviewInfoList: ArrayList<PromotionNetwork.WebViewInfo>) {
        if (init.response.isFailure()) {
            LoggerImpl.wL("[Promotion::initialize] promotion banner detail request failed : ${init.response}")
            LoggerImpl.wR("[Promotion::initialize] promotion banner detail request failed")
            return
        }

        LoggerImpl.i("[Promotion::initialize] promotion banner detail success")

        // 이미지 미리 로딩 & 로그 전송
        init.response.imageList?.apply {
            PromotionImpl.loadImageOnDiskCacheAndSendLog(this)
        }

        // This block runs only when the list is present. A present but empty list still overwrites
        // the property with "[]".
        init.response.activateCrossPidList?.run {
            JSONArray().also { newArray ->
                for (i in 0 until length()) {
                    optString(i).run pid@{
                        // Entries that optString turns into empty strings, such as missing slots,
                        // are skipped. The labels pid and count are needed because apply rebinds
                        // this to the new JSONObject. Example: pid "a" with stored count ""
                        // becomes {"pid":"a","count":"0"}.
                        if (length > 0) {
                            PromotionDialog.getPidOpenCountString(this).run count@{
                                try {
                                    JSONObject().apply {
                                        put("pid", this@pid)
                                        put("count", this@count.ifEmpty { "0" })
                                    }
                                } catch (e: Exception) {
                                    LoggerImpl.w("[Promotion::initialize] exception: ${e.message}")
                                    null
                                }
                            }.apply {
                                // A pair whose construction threw arrives here as null and is left
                                // out of the array.
                                this?.run { newArray.put(this) }
                            }
                        }
                    }
                }
            }.run {
                Property.INSTANCE.setValue("promotion.pid_open_info", this.toString())
                Property.INSTANCE.writeProperties()
            }
        }
    }
}
