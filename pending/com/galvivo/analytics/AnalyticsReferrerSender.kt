package com.galvivo.analytics

/** stands in for issue 7's AnalyticsReferrerSender until [shared-core] is merged (see pending/README.md) */
object AnalyticsReferrerSender {
    /** the install referrer, unknown here */
    fun getReferrer(): String? = null
}
