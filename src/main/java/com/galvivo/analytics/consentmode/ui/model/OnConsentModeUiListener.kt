package com.galvivo.analytics.consentmode.ui.model

import com.galvivo.Analytics

/** what the consent screen's buttons hand back */
interface OnConsentModeUiListener {
    fun onClose()
    fun onSubmit(consentMode: Analytics.ConsentMode)
    fun onPrivacyPolicy()
}
