package com.galvivo.promotion

import android.os.Handler
import android.os.Looper
import com.galvivo.Promotion
import com.galvivo.ResultAPI
import com.galvivo.logger.LoggerImpl
import org.json.JSONObject

/** hands the user-engagement module's events to the game's listener, on the main thread */
internal class PromotionImplSetEngagementListenerClosure(private val listener: Promotion.EngagementListener) : Promotion.EngagementListener {
    override fun onEngagement(result: ResultAPI, engagementEventType: Promotion.EngagementEventType, engagementEventState: Promotion.EngagementEventState, param: JSONObject) {
        LoggerImpl.apiCallbackLog(Promotion.TAG, "setEngagementListener", "$result $engagementEventType $engagementEventState $param")
        Handler(Looper.getMainLooper()).post { listener.onEngagement(result, engagementEventType, engagementEventState, param) }
    }
}
