package com.galvivo.promotion

import com.galvivo.Promotion
import com.galvivo.base.Property
import org.json.JSONObject

/**
 * When the player last opened each content (news, notice, custom view, custom board, by content
 * key): the badge request sends them, and the server marks what changed since.
 */
internal object PromotionBadgeManager {

    fun memorizeContentsRequest(target: Promotion.PromotionBadgeTarget, contentKey: String) {
        val requested = runCatching { JSONObject(Property.INSTANCE.getValue(target.promotionKey, "")) }.getOrDefault(JSONObject())
        requested.put(contentKey, System.currentTimeMillis() / 1000)
        Property.INSTANCE.setValue(target.promotionKey, requested.toString())
        Property.INSTANCE.writeProperties()
    }

    /** {target: {content key: seconds}} */
    fun getContentsRequests(): JSONObject = JSONObject().apply {
        Promotion.PromotionBadgeTarget.values().forEach { target ->
            runCatching { JSONObject(Property.INSTANCE.getValue(target.promotionKey, "")) }.getOrNull()?.let { put(target.value, it) }
        }
    }
}
