package com.galvivo.analytics.consentmode

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.preference.PreferenceManager
import com.galvivo.Analytics
import com.galvivo.ResultAPI
import com.galvivo.analytics.consentmode.ui.ConsentModeUi
import com.galvivo.analytics.consentmode.ui.model.OnConsentModeUiListener
import com.galvivo.base.Property
import com.galvivo.core.startActivityCatching
import com.galvivo.module.interfaces.analytics.ConsentMode
import org.json.JSONArray

/**
 * The consent screen as a module: shows ConsentModeUi and keeps the statuses the player submitted,
 * so that showConsentModeIfRequire shows it only until they have answered (or a consent-management
 * platform has, when [checkCmp] is asked).
 */
internal object ConsentModeImpl : ConsentMode {
    private const val KEY_STATUSES = "analytics.consent_mode_statuses"
    private const val CMP_TC_STRING = "IABTCF_TCString"

    private var privacyPolicyUrl = ""

    override fun setDefaultPrivacyPolicyUrl(url: String) {
        privacyPolicyUrl = url
    }

    private fun savedStatuses(): List<Analytics.ConsentMode.ConsentStatus>? =
        Property.INSTANCE.getValue(KEY_STATUSES)?.let { saved ->
            runCatching { JSONArray(saved) }.getOrNull()?.let { array ->
                (0 until array.length()).map { Analytics.ConsentMode.ConsentStatus.fromJson(array.getJSONObject(it)) }
            }
        }

    override fun showConsentModeIfRequire(activity: Activity, checkCmp: Boolean, consentMode: Analytics.ConsentMode?, listener: Analytics.ConsentModeListener) {
        val saved = savedStatuses()
        val answeredByCmp = checkCmp && PreferenceManager.getDefaultSharedPreferences(activity).contains(CMP_TC_STRING)
        if (saved != null || answeredByCmp) listener.onConsentModeDismissed(ResultAPI(), saved ?: emptyList())
        else show(activity, consentMode, true, listener)
    }

    override fun showConsentMode(activity: Activity, consentMode: Analytics.ConsentMode?, listener: Analytics.ConsentModeListener) =
        show(activity, consentMode, false, listener)

    private fun show(activity: Activity, consentMode: Analytics.ConsentMode?, isRequire: Boolean, listener: Analytics.ConsentModeListener) {
        if (consentMode == null || consentMode.formList.isEmpty()) {
            listener.onConsentModeDismissed(ResultAPI(-1, ResultAPI.Code.CommonUnknown, "no consent forms"), emptyList())
            return
        }
        savedStatuses()?.forEach { status ->
            consentMode.formList.firstOrNull { it.providerName == status.providerName }?.consentStatus?.apply {
                if (status.isGrantedDataUsage()) grantDataUsage() else denyDataUsage()
                if (status.isGrantedPersonalization()) grantPersonalization() else denyPersonalization()
            }
        }
        val ui = ConsentModeUi(activity, consentMode)
        ui.show(isRequire, object : OnConsentModeUiListener {
            override fun onClose() {
                ui.finish()
                listener.onConsentModeDismissed(ResultAPI(-6, ResultAPI.Code.AuthCanceled, "consent screen closed"), savedStatuses() ?: emptyList())
            }

            override fun onSubmit(consentMode: Analytics.ConsentMode) {
                val statuses = consentMode.formList.map { it.consentStatus }
                Property.INSTANCE.setValue(KEY_STATUSES, JSONArray(statuses.map { it.toJson() }).toString())
                Property.INSTANCE.writeProperties()
                ui.finish()
                listener.onConsentModeDismissed(ResultAPI(), statuses)
            }

            override fun onPrivacyPolicy() {
                if (privacyPolicyUrl.isNotBlank()) activity.startActivityCatching(Intent(Intent.ACTION_VIEW, Uri.parse(privacyPolicyUrl))) {}
            }
        })
    }
}
