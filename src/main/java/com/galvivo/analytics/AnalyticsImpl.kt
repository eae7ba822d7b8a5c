/*
 * Acts as the single analytics entry point, forwarding events, revenue, consent and lifecycle
 * calls to AnalyticsProviderAdapter and building internal JSON logs that go out through
 * AnalyticsLogTransfer. initialize must run first: it prepares the log transfer, starts providers
 * unless the under-13 age gate is on or unset, and records install, update or open state; only
 * then does isInitialize become true. The object keeps shared state for its whole lifetime, namely
 * isInitialize and the set of funnel codes already sent. Consent maps are stored in Property under
 * provider-specific keys and pushed to providers either directly or from consent-mode dialog
 * results.
 */
package com.galvivo.analytics

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.galvivo.Analytics
import com.galvivo.HiveActivity
import com.galvivo.ResultAPI
import com.galvivo.analytics.provider.AnalyticsProviderAdapter
import com.galvivo.analytics.provider.AnalyticsProviderAdapter.StandardEventType
import com.galvivo.base.Android
import com.galvivo.base.Property
import com.galvivo.core.Configuration
import com.galvivo.core.HiveCoreInitializer
import com.galvivo.core.HiveKeys
import com.galvivo.core.Logger
import com.galvivo.core.Platform
import com.galvivo.core.Response
import com.galvivo.core.StringUtil
import com.galvivo.logger.LoggerImpl
import com.galvivo.module.HiveModuleManager
import com.galvivo.module.interfaces.HiveAnalytics
import com.galvivo.module.interfaces.analytics.ConsentMode
import com.galvivo.standalone.HiveLifecycle
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.ObjectInputStream
import java.io.ObjectOutputStream
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.json.JSONException
import org.json.JSONObject

object AnalyticsImpl : HiveAnalytics {

    private const val TAG = "[Analytics]"
    /**
     * Set only at the end of initialize; setTransferReadyState and the provider half of setConsent
     * do nothing until then.
     */
    private var isInitialize = false
    var analyticsSendLimit = 5
    var analyticsQueueLimit = 50
    var analyticsSendCycleSeconds = 1f
    /**
     * Forwards each network Response it receives to sendNetworkResponseLog, so the caller only has
     * to register this value.
     */
    val networkResponseObserver: (Response) -> Unit = { response ->
        sendNetworkResponseLog(response)
    }

    /**
     * Runs once, the first time the object is accessed, before any of its methods execute.
     */
    init {
        AnalyticsLifeCycle()
    }

    /**
     * The value strings are the event names passed to providers; sendEvent compares incoming names
     * against INSTALL and UPDATE to decide whether to add a first-open log.
     */
    enum class AnalyticsDefineEvent(val value: String) {
        OPEN("Open"),
        LOGIN("Login"),
        INSTALL("Install"),
        UPDATE("Update"),
        PURCHASE("Purchase"),
        TUTORIAL_COMPLETE("TutorialComplete")
    }

    /**
     * The order matters: the log transfer must be ready before sendInstallOrUpdate queues logs,
     * and isInitialize is set last, so consent and ready-state calls made during setup are not
     * forwarded yet.
     */
    fun initialize(did: String?, analyticsId: String?){
        AnalyticsLogTransfer.initialize()

        // Providers start only when ageGateU13 is exactly false; a null value skips them just as
        // true does.
        if(Configuration.ageGateU13 == false) AnalyticsProviderAdapter.initializeProviders(did, analyticsId)

        sendInstallOrUpdate()

        isInitialize = true
    }

    fun sendAnalyticsLog(logData: Map<String, Any>): Boolean {
        return AnalyticsLogTransfer.sendAnalyticsLog(logData)
    }

    fun sendAnalyticsLog(logData: JSONObject): Boolean {
        return AnalyticsLogTransfer.sendAnalyticsLog(logData)
    }

    fun setAgeGateU13() {
        AnalyticsProviderAdapter.setAgeGateUnder13()
    }

    fun sendAnalyticsHiveLog(logData: JSONObject): Boolean {
        return AnalyticsLogTransfer.sendAnalyticsHiveLog(logData)
    }

    fun setEnableProvider(name: String, isEnable: Boolean) {
        AnalyticsProviderAdapter.setEnableProvider(name, isEnable)
    }

    /**
     * At least one of vid or uid must be non-empty, and the concurrent-user sender starts only
     * when isCcuDeactivate is exactly false.
     */
    fun activateConCurrentUserLog(){
        val vid = HiveLifecycle.account.vid
        val uid = HiveLifecycle.account.uid

        if ( vid.isNullOrEmpty() && uid.isNullOrEmpty() )
            return

        if ( Configuration.isCcuDeactivate == false )
            AnalyticsCCUSender.onStart()
    }

    fun deactivateConcurrentUserLog(){
        AnalyticsCCUSender.onStop()
    }

    /**
     * Every event name reaches the providers, but only Install and Update also produce a
     * hive_first_open log; any other name leaves through the else branch before the log is built.
     */
    fun sendEvent(eventName: String) {
        AnalyticsProviderAdapter.sendEvents(eventName)

        val installType = when(eventName){
            AnalyticsDefineEvent.INSTALL.value -> "install"
            AnalyticsDefineEvent.UPDATE.value -> "update"
            else -> return
        }

        // A JSONException stops the remaining puts, yet the partly filled object is still sent
        // below.
        val firstOpenLog = JSONObject().apply {
            try {
                put(HiveKeys.KEY_category.value, "hive_first_open")
                put(HiveKeys.KEY_referrer.value, AnalyticsReferrerSender.getReferrer())
                put(HiveKeys.KEY_adid.value, Android.getAdvertisingId())
                put(HiveKeys.KEY_installType.value, installType)
            } catch (jsonConversionException: JSONException) {
                jsonConversionException.printStackTrace()
            }
        }
        sendAnalyticsHiveLog(firstOpenLog)
    }

    fun sendEventWithAttributes(eventName: String, attributes: JSONObject) {
        AnalyticsProviderAdapter.sendEventWithAttributes(eventName, attributes)
    }

    /**
     * Holds funnel codes already logged by this process; it is never cleared, so each code is sent
     * at most once per run.
     */
    private val usedFunnelStrings: HashSet<String> = HashSet()

    /* to prevent duplication funnels log in HA */
    enum class FunnelsTrack(val value: Int) {
        NEW_INSTALL(400),
        SDK_BEGIN(401),
        PERMISSION_POPUP(410),
        NOTICE_POPUP(420),
        AGREEMENT_POPUP(430),
        SELECT_SERVER(500),
        SERVER_MAINTENANCE_POPUP(600),
        ADDITIONAL_DOWNLOAD(700),
        ADDITIONAL_DOWNLOAD_COMPLETE(800),
        LOGIN(900),
        PROMOTION_BANNER(1000)
    }

    /**
     * Sends the enum's numeric code as a string with no option tag; for example SDK_BEGIN becomes
     * "401".
     */
    fun sendUserEntryFunnelsLogs(funnelTrack: FunnelsTrack) {
        sendUserEntryFunnelsLogs(funnelTrack.value.toString(), null)
    }

    /**
     * Blank or already used codes are ignored. The code must parse as an Int, because it is
     * written as a number: "410" is sent as sectionId 410, while "abc" throws
     * NumberFormatException, is caught, and is not added to the used set, so a later call with it
     * also fails.
     */
    fun sendUserEntryFunnelsLogs(funnelTrack: String, optionTag: String?) {
        if (funnelTrack.isBlank()) return
        if (usedFunnelStrings.contains(funnelTrack)) {
            return
        }

        try {
            val logData = JSONObject().apply {
                put(HiveKeys.KEY_category.value, "hive_user_entry_log")
                put(HiveKeys.KEY_sectionId.value, funnelTrack.toInt())
                if (optionTag.isNullOrBlank() == false) put(HiveKeys.KEY_tag3.value, optionTag)
            }

            sendAnalyticsHiveLog(logData)
            // The code is recorded only after the send call returns without an exception, so a
            // failure while building the JSON allows a retry.
            usedFunnelStrings.add(funnelTrack)
        } catch (e: JSONException) {
            if (Logger.logEnable) e.printStackTrace()
        } catch (e: NumberFormatException) {
            if (Logger.logEnable) e.printStackTrace()
        }
    }

    /**
     * Uses "Purchase" as the event name when the caller gives none.
     */
    fun sendRevenueEvent(analyticsRevenue: Analytics.AnalyticsRevenue) {
        sendRevenueEvent(AnalyticsDefineEvent.PURCHASE.value, analyticsRevenue)
    }
    fun sendRevenueEvent(eventName: String, analyticsRevenue: Analytics.AnalyticsRevenue) {
        AnalyticsProviderAdapter.sendRevenueEvents(eventName, analyticsRevenue)
    }

    fun sendAdRevenueEvent(analyticsAdRevenue: Analytics.AnalyticsAdRevenue) {
        AnalyticsProviderAdapter.sendAdRevenueEvents(analyticsAdRevenue)
    }

    fun sendAdStandardEvent(adData: JSONObject) {
        AnalyticsProviderAdapter.sendAdStandardEvents(adData)
    }

    fun sendStandardEvent(standardEventType: StandardEventType, attributes: Map<String, Any?>? = null) {
        AnalyticsProviderAdapter.sendStandardEvents(standardEventType, attributes)
    }

    fun sendStandardRevenueEvent(standardEventType: StandardEventType, revenue: Analytics.AnalyticsRevenue) {
        AnalyticsProviderAdapter.sendStandardRevenueEvents(standardEventType, revenue)
    }


    /**
     * The stored app version decides the event. An empty value means a fresh install; a different
     * value, such as stored "1.2.0" against current "1.3.0", means an update; an equal value means
     * a plain open. javaClass.simpleName here is this object's own class name, so the state lives
     * in a property set named after it.
     */
    private fun sendInstallOrUpdate() {
        val property = Property(javaClass.simpleName)

        var targetEvent = AnalyticsDefineEvent.OPEN
        val recentAppVersion: String = property.getValue(HiveKeys.KEY_appVer.value, "")

        if (recentAppVersion.isEmpty()) {
            targetEvent = AnalyticsDefineEvent.INSTALL
        } else if (recentAppVersion != Android.appVersion) {
            targetEvent = AnalyticsDefineEvent.UPDATE
        }

        // Install or Update is sent before the new version is saved, and the save happens only for
        // those two cases, so a plain open writes nothing.
        if (targetEvent != AnalyticsDefineEvent.OPEN) {
            sendEvent(targetEvent.value)

            val format = "yyyy-MM-dd HH:mm:ss.SSS"
            // The timestamp is taken in GMT with Locale.US so the stored format does not depend on
            // device settings; an empty string is kept if formatting throws.
            val formattedDate = runCatching {
                SimpleDateFormat(format, Locale.US).format(
                    Calendar.getInstance(
                        TimeZone.getTimeZone("GMT"),
                        Locale.US
                    ).time
                )
            }.getOrDefault("")

            property.setValue(HiveKeys.KEY_appVer.value, Android.appVersion ?: "")
            property.setValue(HiveKeys.KEY_recentlySentType.value, targetEvent.value)
            property.setValue(HiveKeys.KEY_sentTime.value, formattedDate)
            // Version, event type and time are persisted together so the next launch compares
            // against this run's version.
            property.writeProperties()
        }

        AnalyticsReferrerSender.sendToThirdParty(HiveCoreInitializer.initContext)

        // Open goes out on every call, so a first launch sends both Install and Open.
        sendEvent(AnalyticsDefineEvent.OPEN.value)
    }

    // Review log

    fun sendReviewClick(buttonType: String) {
        // The same JSON is sent twice: as a map on the REVIEW standard event to providers, and as
        // an internal log. orient is "1" in portrait and "2" for any other orientation of the most
        // recent activity.
        val logData = JSONObject().apply {
            try {
                put(HiveKeys.KEY_category.value, "hive_review_click")
                put(HiveKeys.KEY_buttontype.value, buttonType.lowercase(Locale.US))

                val orient = if(HiveActivity.getRecentActivity().resources.configuration.orientation == android.content.res.Configuration.ORIENTATION_PORTRAIT) "1" else "2"
                put("orient", orient)
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }
        sendStandardEvent(StandardEventType.REVIEW, Android.jsonToMap(logData))
        sendAnalyticsHiveLog(logData)
    }

    // session timespan
    fun sendSessionTimespan(startSec: Long, lengthSec: Long) {
        // startSec and lengthSec are written as given; no unit conversion or range check happens
        // here.
        val logData = JSONObject().apply {
            try {
                put(HiveKeys.KEY_category.value, "hive_session_timespan")
                put(HiveKeys.KEY_session_start.value, startSec)
                put(HiveKeys.KEY_session_length.value, lengthSec)
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }
        sendAnalyticsHiveLog(logData)
    }
    fun sendLoginServerSelectLog() {
        // The log carries only its category.
        val logData = JSONObject().apply {
            try {
                put(HiveKeys.KEY_category.value, "hive_login_server_select_log")
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }
        sendAnalyticsHiveLog(logData)
    }

    /**
     * emulatorInspectLog  hive_client_emulator_base_data_log
     */
    fun sendClientEmulatorBaseDataLog(emulator: String, baseData: String) {
        // Both strings are stored unchanged under their keys.
        val logData = JSONObject().apply {
            try {
                put(HiveKeys.KEY_category.value, "hive_client_emulator_base_data_log")
                put(HiveKeys.KEY_emulator.value, emulator)
                put(HiveKeys.KEY_baseData.value, baseData)
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }
        sendAnalyticsHiveLog(logData)
    }

    /**
     * Any exception while reading the response or building the JSON is swallowed by runCatching
     * and nothing is sent. recvBytes falls back to 0 when the response has no content.
     */
    fun sendNetworkResponseLog(response: Response) {
        runCatching {
            JSONObject().apply {
                put(HiveKeys.KEY_category.value, "hive_network_response")
                put(HiveKeys.KEY_apiUrl.value, response.request.url)
                put(HiveKeys.KEY_isSuccess.value, if (response.isSuccess) 1 else 0)
                put(HiveKeys.KEY_responseCode.value, response.httpStatusCode)
                put(HiveKeys.KEY_connectLatency.value, response.connectLatency)
                put(HiveKeys.KEY_transportLatency.value, response.transportLatency)
                put(HiveKeys.KEY_responseLatency.value, response.responseLatency)
                put(HiveKeys.KEY_networkType.value, response.networkType)
                put(HiveKeys.KEY_sendBytes.value, response.request.body.size)
                put(HiveKeys.KEY_recvBytes.value, response.content?.size ?: 0)
                put(HiveKeys.KEY_sessionGuid.value, response.sessionGuid)
                put(HiveKeys.KEY_sessionIndex.value, response.sessionIndex)
            }
        }.onSuccess {
            sendAnalyticsHiveLog(it)
        }
    }

    /**
     * Skipped until the SDK is set up; the log is built and sent on a Default-dispatcher
     * coroutine, so the call returns before sending.
     */
    fun sendDeviceInfoLog(){
        if( HiveLifecycle.isSdkSetup() == false ) return

        CoroutineScope(Dispatchers.Default).launch {
            runCatching {
                JSONObject().apply {
                    put(HiveKeys.KEY_category.value, "hive_device_info_log")
                }
            }.onSuccess {
                sendAnalyticsHiveLog(it)
            }
        }
    }

    /**
     * 첨부 이미지 정보
     *     - hive_promotion_image_download_log
     */
    fun sendPromotionImageDownloadLog(downloadTime: Long = 0, totalCount: Int = 0, successCount: Int = 0) {
        // Skipped until the SDK is set up; all counts default to 0, and the current network type
        // is read at send time.
        if( HiveLifecycle.isSdkSetup() == false ) return

        runCatching {
            JSONObject().apply {
                put(HiveKeys.KEY_category.value, "hive_promotion_image_download_log")
                put(HiveKeys.KEY_networkType.value, Platform.readNetworkType())
                put(HiveKeys.KEY_download_time.value, downloadTime)
                put(HiveKeys.KEY_total_image_count.value, totalCount)
                put(HiveKeys.KEY_success_image_count.value, successCount)
            }
        }.onSuccess {
            AnalyticsImpl.sendAnalyticsHiveLog(it)
        }
    }

    fun setCustomUserId(vid:String?) {
        AnalyticsProviderAdapter.setCustomUserId(vid)
    }

    fun onCreate(intent: Intent?) {
        AnalyticsProviderAdapter.onCreate(intent)
    }

    /**
     * Reports what AnalyticsLogTransfer says is still waiting to be sent.
     */
    fun remainAnalyticsLogCount() : Int = AnalyticsLogTransfer.remainLogCount()

    /**
     * onResume reloads saved logs and onPause saves and clears them, so the pair keeps queued logs
     * across the pause.
     */
    fun onResume(activity: Activity) {
        AnalyticsProviderAdapter.onResumed()
        AnalyticsLogTransfer.loadSavedLog()
    }

    override fun onPause(activity: Activity) {
        AnalyticsProviderAdapter.onPaused()
        AnalyticsLogTransfer.saveAndClearLog()
    }

    fun onNewIntent(activity: Activity, intent: Intent?) {
        AnalyticsProviderAdapter.onNewIntent(intent)
    }

    fun onReferrerReceive(context: Context, intent: Intent) {
        AnalyticsProviderAdapter.onReferrerReceives(context, intent)
    }

    /* change log transfer state */
    fun setTransferReadyState(readyFlag: Boolean) {
        // Ignored before initialize finishes, so early calls are lost rather than held.
        if( isInitialize.not() ) return
        AnalyticsLogTransfer.setSenderReadyState(readyFlag)
    }

    /**
     * Settings are always persisted first; the provider only receives them once initialization is
     * done. Any exception in either step is logged as a warning and not rethrown.
     */
    fun setConsent(providerName: String, settings: Map<String, String>) {
        LoggerImpl.d("$TAG $providerName setConsent : $settings")

        runCatching {
            writeConsentSettings(settings, providerName)

            if ( isInitialize ) {
                AnalyticsProviderAdapter.setConsent(providerName, settings )
            }
        }.onFailure {
            LoggerImpl.w("$TAG $providerName setConsent failure : $it")
        }
    }

    private fun setConsentToProviders() {
        AnalyticsProviderAdapter.AnalyticsProviderType.values().forEach {
            val providerName = if(it.value == "Firebase") "google"
                            else it.value.lowercase(Locale.ROOT)
            AnalyticsProviderAdapter.setConsent(it.value, getConsent(providerName))
        }
    }

    /**
     * Returns an empty map when nothing is stored or the stored value cannot be read back.
     */
    fun getConsent(providerName: String): Map<String, String> {
        return loadConsentSettings(providerName)
    }

    /**
     * The map is Java-serialized, Base64-encoded and then hex-encoded into a string stored under a
     * per-provider key, or a shared key when the name is null or blank. The result is false when
     * encoding yields null or any step throws.
     */
    private fun writeConsentSettings(settings: Map<String, String>, providerName:String? = null): Boolean{
        return runCatching {
            val key = if( providerName.isNullOrBlank() ){ "analytics.consent_settings" }
                      else { "analytics.consent_settings.$providerName" }

            val byteArrayOutputStream = ByteArrayOutputStream()
            val  objectOutputStream = ObjectOutputStream(byteArrayOutputStream)

            objectOutputStream.writeObject(settings)

            val data = byteArrayOutputStream.toByteArray()
            val hex = StringUtil.toBase64Encode(data)?.let {
                          StringUtil.toHexString(it)
                      }

            if( hex != null ){
                Property.INSTANCE.setValue(key, hex)
                Property.INSTANCE.writeProperties()
            }else{
                false
            }
        }.onFailure {
            LoggerImpl.w("$TAG writeConsentSettings failure : $it")
        }.getOrDefault(false)
    }

    @Suppress("UNCHECKED_CAST")
    private fun loadConsentSettings(providerName:String? = null): Map<String, String> {
        return runCatching {
            val key = if( providerName.isNullOrBlank() ){ "analytics.consent_settings" }
                      else { "analytics.consent_settings.$providerName" }

            val value = Property.INSTANCE.getValue(key)
            val settings =
                value?.let {
                    val decodedData = StringUtil.toHexByteArray(it)?.let { bytes -> StringUtil.toBase64Decode(bytes) }

                    var returnSettings: MutableMap<String, String>? = null
                    if(decodedData != null) {
                        val byteArrayInputStream = ByteArrayInputStream(decodedData)
                        val objectInputStream = ObjectInputStream(byteArrayInputStream)
                        // The cast checks only that the object is a map; the element types are not
                        // verified here.
                        returnSettings = objectInputStream.readObject() as MutableMap<String, String>
                    }
                    returnSettings
                } ?: mutableMapOf()

            settings
        }.onFailure {
            LoggerImpl.w("$TAG loadConsentSettings failure : $it")
        }.getOrDefault(mutableMapOf())
    }
    // --- consent ---
    fun showConsentModeIfRequire(
        checkCmp: Boolean = true,
        consentMode : Analytics.ConsentMode?,
        listener: Analytics.ConsentModeListener
    ){
        // The stored agreement review URL, or an empty string if absent, becomes the module's
        // default privacy policy URL before it is shown.
        val privacyPolicyUrl = Property.INSTANCE.getValue("authv4.agreement_review_url") ?: ""
        val consentModeModule: ConsentMode? = HiveModuleManager.getHiveModule(ConsentMode::class.java.name) as? ConsentMode
        consentModeModule?.setDefaultPrivacyPolicyUrl(privacyPolicyUrl)

        (HiveModuleManager.getHiveModule(ConsentMode::class.java.name) as? ConsentMode)?.let {
            // The wrapping listener applies the returned statuses to the providers through
            // consentTrackingTool before the caller's listener runs.
            it.showConsentModeIfRequire(
                HiveActivity.getRecentActivity(),
                checkCmp,
                consentMode,
                object: Analytics.ConsentModeListener {
                    override fun onConsentModeDismissed(result: ResultAPI, statuses: List<Analytics.ConsentMode.ConsentStatus>) {
                        consentTrackingTool(statuses)
                        listener.onConsentModeDismissed(result, statuses)
                    }
                }
            )
        } ?:listener.onConsentModeDismissed(
            ResultAPI(-13, ResultAPI.Code.CommonLibraryMissing, "ConsentMode library missing."),
            mutableListOf()
        )
    }

    /**
     * Works like showConsentModeIfRequire without the checkCmp flag, and here the statuses go
     * straight to the caller's listener without being applied to providers.
     */
    fun showConsentMode(
        consentMode : Analytics.ConsentMode?,
        listener: Analytics.ConsentModeListener
    ){
        // When the ConsentMode module is not present, the listener is called at once with code -13
        // and an empty status list.
        val privacyPolicyUrl = Property.INSTANCE.getValue("authv4.agreement_review_url") ?: ""
        val consentModeModule: ConsentMode? = HiveModuleManager.getHiveModule(ConsentMode::class.java.name) as? ConsentMode
        consentModeModule?.setDefaultPrivacyPolicyUrl(privacyPolicyUrl)

        (HiveModuleManager.getHiveModule(ConsentMode::class.java.name) as? ConsentMode)?.let {
            it.showConsentMode(
                HiveActivity.getRecentActivity(),
                consentMode,
                object: Analytics.ConsentModeListener {
                    override fun onConsentModeDismissed(result: ResultAPI, statuses: List<Analytics.ConsentMode.ConsentStatus>) {
                        listener.onConsentModeDismissed(result, statuses)
                    }
                }
            )
        } ?:listener.onConsentModeDismissed(
            ResultAPI(-13, ResultAPI.Code.CommonLibraryMissing, "ConsentMode library missing."),
            mutableListOf()
        )
    }

    /**
     * All four consent keys start as denied. If a status named "main" exists without data-usage
     * consent, every provider type gets the all-denied map and the per-provider statuses are
     * ignored.
     */
    private fun consentTrackingTool(statusList: List<Analytics.ConsentMode.ConsentStatus>){
        val defaultStatus = mutableMapOf<String, String>(
            "ad_storage"        to "denied",
            "ad_user_data"      to "denied",
            "ad_personalization" to "denied",
            "analytics_storage"  to "denied",
        )

        val mainStatus = statusList.find{ it.providerName == "main"}
        if(mainStatus != null && mainStatus.isGrantedDataUsage() == false ){
            AnalyticsProviderAdapter.AnalyticsProviderType.values().forEach {
                setConsent(it.value,  defaultStatus)
            }
            return
        }

        // Data-usage consent grants ad_storage, ad_user_data and analytics_storage;
        // personalization consent grants only ad_personalization. For example, data usage granted
        // and personalization refused gives three granted keys and ad_personalization denied.
        statusList.forEach {
            val statusMap = mutableMapOf<String, String>().apply {
                putAll( defaultStatus )

                if(it.isGrantedDataUsage()) {
                    put(key = "ad_storage", value = "granted")
                    put(key = "ad_user_data", value = "granted")
                    put(key = "analytics_storage", value = "granted")
                }

                if(it.isGrantedPersonalization()) {
                    put(key = "ad_personalization", value = "granted")
                }
            }

            // Names are matched in lowercase; "google" maps to the Firebase provider, and unknown
            // names, including "main", are skipped.
            when( it.providerName.lowercase() ){
                "appsflyer" -> {
                    setConsent(AnalyticsProviderAdapter.AnalyticsProviderType.APPSFLYER.value, statusMap)
                }

                "google"    -> {
                    setConsent(AnalyticsProviderAdapter.AnalyticsProviderType.FIREBASE.value,  statusMap)
                }

                "airbridge" -> {
                    setConsent(AnalyticsProviderAdapter.AnalyticsProviderType.AIRBRIDGE.value, statusMap)
                }

                "adjust" -> {
                    setConsent(AnalyticsProviderAdapter.AnalyticsProviderType.ADJUST.value, statusMap)
                }

                "singular" -> {
                    setConsent(AnalyticsProviderAdapter.AnalyticsProviderType.SINGULAR.value, statusMap)
                }

                else -> { /* not handled */ }
            }
        }
    }
}
