/*
 * Provides the shared base for analytics provider adapters and a companion object that fans app
 * calls out to them. Each adapter registers itself in a static map keyed by its provider type when
 * constructed, so most broadcast methods reach every constructed adapter. Initialization, referrer
 * delivery and consent instead look adapters up through AnalyticsModule. The launch intent should
 * be stored with onCreate before initializeProviders runs, since that call hands it to each
 * adapter's init and records the returned flag as isEnable.
 */
package com.galvivo.analytics.provider

import android.content.Context
import android.content.Intent
import android.util.Log
import com.galvivo.Analytics
import com.galvivo.analytics.AnalyticsModule
import com.galvivo.base.Android
import com.galvivo.standalone.HiveLifecycle
import org.json.JSONObject

abstract class AnalyticsProviderAdapter(val providerType: AnalyticsProviderType) {
	enum class StandardEventType(val value: String) {
		SIGN_IN("SignIn"),
		SIGN_OUT("SignOut"),
		PURCHASE_START("PurchaseStart"),
		PURCHASE_FINISH("PurchaseFinish"),
		PURCHASE_CANCELED("PurchaseCanceled"),
		SUBSCRIBE("Subscribe"),
		AD_IMPRESSION("AdImpression"),
		AD_CLICK("AdClick"),
		REVIEW("Review"),
		SHARE("Share"),
		NONE("None")
	}

	enum class AnalyticsProviderType(val value: String) {
		ADJUST("Adjust"),
		APPSFLYER("AppsFlyer"),
		SINGULAR("Singular"),
		FIREBASE("Firebase"),
		AIRBRIDGE("Airbridge");
	}

	/**
	 * Resolved on first access only, so config loaded after that point is not seen by this
	 * adapter.
	 */
	protected val providerJsonObject: JSONObject by lazy {
		getProviderFromHiveConfig()
	}

	protected val providerEvent = mutableMapOf<String, String>()

	/**
	 * Stays false until initializeProviders stores the result of init or setEnableTracker
	 * overrides it.
	 */
	protected var isEnable: Boolean = false
	protected var isTrackUnder13: Boolean = false

	/**
	 * Registration happens during construction, so a second instance of the same type replaces the
	 * first in providerMap.
	 */
	init {
		providerMap[providerType] = this
	}

	/**
	 * The returned value becomes isEnable in initializeProviders; onCreateIntent is whatever
	 * onCreate last stored, and may be null.
	 */
	abstract fun init(did: String?, analyticsId: String?, onCreateIntent: Intent?): Boolean;
	abstract fun sendEvent(eventName: String);
	abstract fun sendEventWithAttributes(eventName: String, attributes: JSONObject);
	abstract fun onReferrerReceive(context: Context, intent: Intent);
	abstract fun sendRevenueEvent(eventName: String, analyticsRevenue: Analytics.AnalyticsRevenue);
	abstract fun sendAdRevenueEvent(analyticsAdRevenue: Analytics.AnalyticsAdRevenue);

	protected open fun onResume() {}
	protected open fun onPause() {}
	protected open fun onNewIntent(intent: Intent?) {}

	open fun sendStandardEvent(standardEventType: StandardEventType, attributes: Map<String, Any?>? = null) {}
	open fun sendAdStandardEvent(standardEventType: StandardEventType, attributes: Map<String, Any?>? = null) {}
	open fun sendStandardRevenueEvent(standardEventType: StandardEventType, analyticsRevenue: Analytics.AnalyticsRevenue) {}
	/**
	 * The default only records the flag; setAgeGateUnder13 calls this on each registered adapter.
	 */
	open fun trackUnder13() { isTrackUnder13 = true }
	open fun setCustomUserId(userId: String?) {}
	open fun setConsent(settings: Map<String, String>) {}

	open fun setEnableTracker(enable: Boolean) {
		isEnable = enable
	}

	/**
	 * Matches config keys against providerType.value ignoring case, so key "appsflyer" matches
	 * APPSFLYER and the first match wins. A missing config, no match, or a value that is not an
	 * object (getJSONObject throws, and the exception is swallowed) all yield an empty JSONObject.
	 */
	protected open fun getProviderFromHiveConfig() : JSONObject {
		// 프로바이더 설정이 있을 경우, 설정을 JSONObject 형태로 추출함.
		HiveLifecycle.hiveConfigProviders?.let {
			try {
				val keys = it.keys()
				while (keys.hasNext()) {
					val key = keys.next()
					if (key.equals(providerType.value, true)) {
						val jsonObj = it.getJSONObject(key)

						return jsonObj
					}
				}
			} catch (e: Exception) {
			}
		}

		return JSONObject()
	}

	companion object {
		/**
		 * Filled by each adapter's init block; broadcast methods iterate its values in HashMap
		 * order, which is unspecified.
		 */
		private val providerMap = HashMap<AnalyticsProviderType, AnalyticsProviderAdapter>()
		private var createIntent: Intent? = null

		fun getInstance(providerType: AnalyticsProviderType) : AnalyticsProviderAdapter? {
			return AnalyticsModule.getProvider(providerType)?.providerModuleInstance
		}

		/**
		 * Iterates every provider type and skips those for which AnalyticsModule returns no
		 * instance.
		 */
		fun initializeProviders(did: String?, analyticsId: String?) {
			for (provider in AnalyticsProviderType.values()) {
				getInstance(provider)?.let {
					it.isEnable = it.init(did, analyticsId, createIntent)
				}
			}
		}

		/**
		 * Reaches only adapters already in providerMap; a name that matches no type does nothing.
		 */
		fun setEnableProvider(providerName: String, isEnable: Boolean) {
			for (providerType in AnalyticsProviderType.values()) {
				if (providerType.value.equals(providerName, ignoreCase = true)) {
					providerMap[providerType]?.setEnableTracker(isEnable)
				}
			}
		}

		private fun findClassForName(name: String) : Boolean {
			try {
				Class.forName(name)
				return true
			} catch (ex: Exception) {
				return false
			}
		}

		fun sendEvents(eventName: String) {
			for (provider in providerMap.values) {
				provider.sendEvent(eventName)
			}
		}

		fun sendEventWithAttributes(eventName: String, attributes: JSONObject) {
			for (provider in providerMap.values) {
				provider.sendEventWithAttributes(eventName, attributes)
			}
		}

		fun sendStandardEvents(standardEventType: StandardEventType, customAttribute: Map<String, Any?>? = null) {
			for (provider in providerMap.values) {
				provider.sendStandardEvent(standardEventType, customAttribute)
			}
		}

		fun onReferrerReceives(context: Context, intent: Intent) {
			for (provider in AnalyticsProviderType.values()) {
				getInstance(provider)?.onReferrerReceive(context, intent)
			}
		}

		fun sendRevenueEvents(eventName: String, analyticsRevenue: Analytics.AnalyticsRevenue) {
			for (provider in providerMap.values) {
				provider.sendRevenueEvent(eventName, analyticsRevenue)
			}
		}

		fun sendStandardRevenueEvents(standardEventType: StandardEventType, analyticsRevenue: Analytics.AnalyticsRevenue) {
			for (provider in providerMap.values) {
				provider.sendStandardRevenueEvent(standardEventType, analyticsRevenue)
			}
		}

		fun sendAdRevenueEvents(analyticsAdRevenue: Analytics.AnalyticsAdRevenue) {
			for (provider in providerMap.values) {
				provider.sendAdRevenueEvent(analyticsAdRevenue)
			}
		}

		fun sendAdStandardEvents(adData: JSONObject) {
			// The match ignores case, so "ADCLICK" lowercases to "adclick" and maps to AD_CLICK,
			// as does "click". Any other value leaves eventType null and only logs a warning.
			val eventType: StandardEventType? = when (adData.optString("eventType").lowercase()) {
				"adclick", "click" -> {
					StandardEventType.AD_CLICK
				}
				"adimpression" -> {
					StandardEventType.AD_IMPRESSION
				}
				else -> {
					null
				}
			}

			if (eventType != null) {
				// The whole payload, including its eventType field, is passed to each adapter as
				// attributes.
				val normalizedMap = Android.jsonToMap(adData)

				providerMap.run {
					for (provider in values) {
						provider.sendAdStandardEvent(eventType, normalizedMap)
					}
				}
			} else {
				Log.w("Hive", "[AnalyticsProviderAdapter] sendAdStandardEvents event type is 'NONE'.")
			}

		}

		fun setAgeGateUnder13() {
			for (provider in providerMap.values) {
				provider.trackUnder13()
			}
		}

		fun setCustomUserId(userId: String?) {
			for (provider in providerMap.values) {
				provider.setCustomUserId(userId)
			}
		}

		fun setConsent(providerName: String, settings: Map<String, String>) {
			// Compares lowercased names, so "Firebase" and "FIREBASE" both select FIREBASE; no
			// match leaves consent unchanged.
			val providerType = AnalyticsProviderType.values().find {
				it.value.lowercase() == providerName.lowercase()
			}

			if (providerType != null) {
				getInstance(providerType)?.setConsent(settings)
			}
		}

		fun onCreate(intent: Intent?) {
			// Only stores the intent; it takes effect when initializeProviders runs afterwards.
			createIntent = intent
		}

		/**
		 * Lifecycle forwarding; an adapter's default hook does nothing unless it is overridden.
		 */
		fun onResumed() {
			for (provider in providerMap.values) {
				provider.onResume()
			}
		}

		fun onPaused() {
			for (provider in providerMap.values) {
				provider.onPause()
			}
		}

		fun onNewIntent(intent: Intent?) {
			for (provider in providerMap.values) {
				provider.onNewIntent(intent)
			}
		}
	}
}
