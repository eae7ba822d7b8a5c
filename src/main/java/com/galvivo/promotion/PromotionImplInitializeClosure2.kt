/*
 * Handles the promotion banner detail response from initialize. On success it hands any image list
 * to PromotionImpl for disk caching and logging. It then builds a JSON array of pid and count
 * objects from the activated cross pid list, taking each count from PromotionDialog, and saves
 * that array as the promotion.pid_open_info property. On failure it writes the full response to
 * one log channel and a short message to another.
 */
package com.galvivo.promotion

import com.galvivo.base.Property
import com.galvivo.logger.LoggerImpl
import com.galvivo.protocol.promotionv2.Init
import org.json.JSONArray
import org.json.JSONObject

internal object PromotionImplInitializeClosure2 : (Init, Int, ArrayList<PromotionNetwork.WebViewInfo>) -> Unit {
    override fun invoke(apiRequest: Init, requestId: Int, webViewInfoArrayList: ArrayList<PromotionNetwork.WebViewInfo>) {
        if (apiRequest.response.isFailure() == false) {
            LoggerImpl.i("[Promotion::initialize] promotion banner detail success")

            val result = apiRequest.response
            result.imageList?.let {
                PromotionImpl.loadImageOnDiskCacheAndSendLog(it)
            }

            // get pid, count array
            result.activateCrossPidList?.let {
                val pidOpenInfoTmpArray = JSONArray()
                val length = it.length()
                for (i in 0 until length) {
                    val pidTmp = it.optString(i)
                    // Entries for which optString yields an empty string are skipped and get no
                    // object.
                    if (pidTmp.length > 0) {
                        val countTmp = PromotionDialog.getPidOpenCountString(pidTmp)

                        try {
                            val objTmp = JSONObject()
                            objTmp.put("pid", pidTmp)
                            // A pid with no stored count is recorded as "0", for example
                            // {"pid":"p1","count":"0"}.
                            objTmp.put("count", if (countTmp.isEmpty()) "0" else countTmp)

                            pidOpenInfoTmpArray.put(objTmp)
                        } catch (e: Exception) {
                            LoggerImpl.w("[Promotion::initialize] exception: ${e.message}")
                        }
                    }
                }
                // The array is rebuilt from this list alone on each success, so it holds only the
                // pids listed now.
                Property.INSTANCE.setValue("promotion.pid_open_info", pidOpenInfoTmpArray.toString())
                Property.INSTANCE.writeProperties()
            }
        } else {
            LoggerImpl.wL("[Promotion::initialize] promotion banner detail request failed : ${apiRequest.response}")
            LoggerImpl.wR("[Promotion::initialize] promotion banner detail request failed")
        }
    }
}
