package com.galvivo

import com.galvivo.analytics.AnalyticsImpl
import com.galvivo.analytics.provider.attributes.AnalyticsAttributes
import com.galvivo.logger.LoggerImpl
import com.galvivo.module.HiveModuleManager
import com.galvivo.module.interfaces.HiveAnalytics
import org.json.JSONArray
import org.json.JSONObject

/**
 * Analytics: the game's logs and events, the analytics providers (trackers), revenue and the
 * user's consent to the use of their data.
 */
object Analytics {
    @JvmStatic val TAG: String = Analytics::class.java.simpleName

    private val analytics: AnalyticsImpl?
        get() = HiveModuleManager.getHiveModule(HiveAnalytics::class.java.name) as? AnalyticsImpl

    private fun libraryMissing() = ResultAPI(-13, ResultAPI.Code.CommonLibraryMissing, "HiveAnalytics")

    /** the analytics providers a tracker setting names */
    enum class TrackingType { ADJUST, SINGULAR, APPSFLYER, FIREBASE, AIRBRIDGE }

    /** a purchase as the providers' revenue events get it */
    class AnalyticsRevenue {
        var amountMicros: Long = 0
        var currency: String = ""
        var description: String = ""
        var price: String = ""
        var formattedString: String = ""
        var itemCount: Int = 0
        var pid: String = ""
        var title: String = ""
        var refId: String = ""
        var productType: String = ""

        override fun toString(): String =
            "AnalyticsRevenue(pid=$pid, title=$title, price=$price, currency=$currency, itemCount=$itemCount, productType=$productType, refId=$refId)"
    }

    /** an ad's revenue as the providers' ad-revenue events get it */
    class AnalyticsAdRevenue {
        var revenue: Double = 0.0
        var adPlatform: String = ""
        var adUnitId: String = ""
        var adType: String = ""
        var adPlacement: String = ""
        var currency: String = ""
    }

    /** the consent screen's content: a main form (providerName "main") and one form per provider */
    class ConsentMode(val title: String, val formList: List<ConsentForm>) {

        class ConsentForm(
            val providerName: String,
            val dataUsageTitle: String,
            val dataUsageDescription: String,
            val personalizationTitle: String,
            val personalizationDescription: String
        ) {
            val consentStatus = ConsentStatus(providerName)

            fun isMainForm(): Boolean = providerName == MAIN_FORM
        }

        /** what the user granted to one provider */
        class ConsentStatus(val providerName: String) {
            private var dataUsage = false
            private var personalization = false

            fun isGrantedDataUsage(): Boolean = dataUsage
            fun isGrantedPersonalization(): Boolean = personalization
            fun isGrantedAll(): Boolean = dataUsage && personalization
            fun grantDataUsage() { dataUsage = true }
            fun denyDataUsage() { dataUsage = false }
            fun grantPersonalization() { personalization = true }
            fun denyPersonalization() { personalization = false }

            fun toJson(): JSONObject = JSONObject()
                .put("providerName", providerName)
                .put("isGrantedDataUsage", dataUsage)
                .put("isGrantedPersonalization", personalization)

            companion object {
                fun fromJson(json: JSONObject): ConsentStatus = ConsentStatus(json.optString("providerName")).apply {
                    dataUsage = json.optBoolean("isGrantedDataUsage")
                    personalization = json.optBoolean("isGrantedPersonalization")
                }
            }
        }

        companion object {
            const val MAIN_FORM = "main"

            /** {title, formList: [{providerName, dataUsageTitle, dataUsageDescription, personalizationTitle, personalizationDescription}]} */
            fun fromJson(json: JSONObject?): ConsentMode? {
                json ?: return null
                val forms = json.optJSONArray("formList") ?: JSONArray()
                return ConsentMode(json.optString("title"), (0 until forms.length()).mapNotNull { forms.optJSONObject(it) }.map {
                    ConsentForm(
                        it.optString("providerName"),
                        it.optString("dataUsageTitle"),
                        it.optString("dataUsageDescription"),
                        it.optString("personalizationTitle"),
                        it.optString("personalizationDescription")
                    )
                })
            }
        }
    }

    interface ConsentModeListener {
        fun onConsentModeDismissed(result: ResultAPI, statusList: List<ConsentMode.ConsentStatus>)
    }

    /** queues a log for the analytics server; false when the queue is full or analytics is missing */
    @JvmStatic
    fun sendAnalyticsLog(logData: JSONObject): Boolean {
        LoggerImpl.apiCalledLog(TAG, "logData = $logData")
        val result = analytics?.sendAnalyticsLog(logData) ?: false
        LoggerImpl.apiReturnLog(TAG, "return : $result")
        return result
    }

    @JvmStatic
    fun setEnableTracker(trackingType: TrackingType, isEnable: Boolean) = setEnableTrackerWithName(trackingType.name, isEnable)

    @JvmStatic
    fun setEnableTrackerWithName(name: String, isEnable: Boolean) {
        LoggerImpl.apiCalledLog(TAG, "name = $name, isEnable = $isEnable")
        analytics?.setEnableProvider(name, isEnable)
    }

    @JvmStatic
    fun sendEvent(eventName: String) {
        LoggerImpl.apiCalledLog(TAG, "eventName = $eventName")
        analytics?.sendEvent(eventName)
    }

    @JvmStatic
    fun sendEventWithAttributes(eventName: String, attributes: AnalyticsAttributes) {
        LoggerImpl.apiCalledLog(TAG, "eventName = $eventName")
        analytics?.sendEventWithAttributes(eventName, attributes.toJson())
    }

    @JvmStatic
    fun sendAdRevenueEvent(analyticsAdRevenue: AnalyticsAdRevenue) {
        LoggerImpl.apiCalledLog(TAG, "adPlatform = ${analyticsAdRevenue.adPlatform}, revenue = ${analyticsAdRevenue.revenue}")
        analytics?.sendAdRevenueEvent(analyticsAdRevenue)
    }

    /** the logs queued and not yet sent */
    @JvmStatic
    fun getRemainAnalyticsLogCount(): Int = analytics?.remainAnalyticsLogCount() ?: 0

    @JvmStatic
    fun sendUserEntryFunnelsLogs(funnelTrack: String, optionTag: String?) {
        LoggerImpl.apiCalledLog(TAG, "funnelTrack = $funnelTrack, optionTag = $optionTag")
        analytics?.sendUserEntryFunnelsLogs(funnelTrack, optionTag)
    }

    @JvmStatic
    fun setConsent(providerName: String, settings: Map<String, String>) {
        LoggerImpl.apiCalledLog(TAG, "providerName = $providerName, settings = $settings")
        analytics?.setConsent(providerName, settings)
    }

    @JvmStatic
    fun getConsent(providerName: String): Map<String, String> = analytics?.getConsent(providerName) ?: emptyMap()

    /** shows the consent screen when the user has not answered it yet */
    @JvmStatic
    fun showConsentModeIfRequire(checkCmp: Boolean, consentMode: ConsentMode?, listener: ConsentModeListener) {
        LoggerImpl.apiCalledLog(TAG, "checkCmp = $checkCmp")
        analytics?.showConsentModeIfRequire(checkCmp, consentMode, listener)
            ?: listener.onConsentModeDismissed(libraryMissing(), emptyList())
    }

    @JvmStatic
    fun showConsentMode(consentMode: ConsentMode?, listener: ConsentModeListener) {
        LoggerImpl.apiCalledLog(TAG, "consentMode = ${consentMode?.title}")
        analytics?.showConsentMode(consentMode, listener)
            ?: listener.onConsentModeDismissed(libraryMissing(), emptyList())
    }
}
