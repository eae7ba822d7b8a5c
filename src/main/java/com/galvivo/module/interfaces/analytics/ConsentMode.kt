package com.galvivo.module.interfaces.analytics

import android.app.Activity
import com.galvivo.Analytics
import com.galvivo.module.HiveModule

/** the consent-mode screen as AnalyticsImpl uses it */
interface ConsentMode : HiveModule {
    fun setDefaultPrivacyPolicyUrl(url: String)

    /** shows the screen when the consent has not been given yet, else answers the saved statuses */
    fun showConsentModeIfRequire(activity: Activity, checkCmp: Boolean, consentMode: Analytics.ConsentMode?, listener: Analytics.ConsentModeListener)

    fun showConsentMode(activity: Activity, consentMode: Analytics.ConsentMode?, listener: Analytics.ConsentModeListener)

    override fun getVersionInfo(): Map<String, String> = emptyMap()
}
