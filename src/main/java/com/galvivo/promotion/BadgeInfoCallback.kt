/*
 * Turns a promotion badge response into a list of badges and hands it to an optional listener on
 * the main thread. It checks for a request failure first, then for a failed server response, and
 * each of those ends the call with an error result and a null list. Otherwise it reads the badge
 * JSON array, keeps entries whose target is recognised and whose key fields are non-blank, and
 * delivers the list with a default result.
 */
package com.galvivo.promotion

import android.os.Handler
import android.os.Looper
import com.galvivo.Promotion
import com.galvivo.ResultAPI
import com.galvivo.logger.LoggerImpl
import com.galvivo.protocol.promotionv2.Badge

internal class BadgeInfoCallback(
    private val fApiName: String,
    private val updateViewInfoListener: Promotion.PromotionBadgeInfoListener?
) : (Badge) -> Unit {

    override fun invoke(badge: Badge) {
        // The request-level failure is checked before the response's own failure flag, so a
        // transport error reports -5 even when the response is also marked failed.
        if (badge.response.result.isFailure() == true) {
            LoggerImpl.w("[Promotion::getBadgeInfo] request failed")
            LoggerImpl.apiCallbackLog(Promotion.TAG, fApiName, "${badge.response.result}")
            // Callbacks are posted to the main looper, so they run on the UI thread after invoke
            // returns; with a null listener the outcome is only logged.
            Handler(Looper.getMainLooper()).post {
                updateViewInfoListener?.onReceiveInfo(
                    ResultAPI(
                        -5,
                        ResultAPI.Code.PromotionNetworkError
                    ), null
                )
            }
            return
        } else if (badge.response.isFailure() == true) {
            LoggerImpl.w("[Promotion::getBadgeInfo] response failed")
            // The -8 result carries the response's string form as its message.
            ResultAPI(
                -8,
                ResultAPI.Code.PromotionServerResponseError,
                badge.response.toString()
            ).let {
                LoggerImpl.apiCallbackLog(Promotion.TAG, fApiName, "$it")
                Handler(Looper.getMainLooper()).post { updateViewInfoListener?.onReceiveInfo(it, null) }
                return
            }
        } else {
            LoggerImpl.i("[Promotion::getBadgeInfo] success")
        }

        arrayListOf<Promotion.PromotionBadge>().also { rList ->
            badge.response.badgeJsonArray?.apply {
                for (i in 0 until length()) {
                    optJSONObject(i)?.apply {
                        // An unrecognised or missing target drops only this entry: return@apply
                        // leaves the inner lambda and the loop moves to the next index.
                        val pTarget = when (optString("target")) {
                            "notice" -> Promotion.PromotionBadgeTarget.NOTICE
                            "news" -> Promotion.PromotionBadgeTarget.NEWS
                            "customview" -> Promotion.PromotionBadgeTarget.CUSTOMVIEW
                            "customboard" -> Promotion.PromotionBadgeTarget.CUSTOMBOARD
                            else -> return@apply
                        }
                        // A blank contentsKey or badgeType also drops the entry, so a three-item
                        // array where one item has target "banner" yields two badges.
                        val pContentsKey = optString("contentsKey").takeIf { it.isNotBlank() } ?: return@apply
                        val pBadgeType = optString("badgeType").takeIf { it.isNotBlank() } ?: return@apply
                        Promotion.PromotionBadge(
                            pTarget,
                            pContentsKey,
                            pBadgeType
                        ).run { rList.add(this) }
                    }
                }
            }
        }.let { it ->
            ResultAPI().let { result ->
                LoggerImpl.apiCallbackLog(Promotion.TAG, fApiName, "${result}")
                // The default-constructed ResultAPI is delivered with the badges in array order.
                Handler(Looper.getMainLooper()).post {
                    updateViewInfoListener?.onReceiveInfo(result, it)
                }
            }
        }
    }
}
