package com.galvivo.analytics

import android.content.Context
import android.content.Intent
import com.android.installreferrer.api.InstallReferrerClient
import com.android.installreferrer.api.InstallReferrerStateListener
import com.galvivo.base.Property
import com.galvivo.logger.LoggerImpl

/**
 * The install referrer (Google Play's Install Referrer API): read once, kept in the SDK's settings,
 * sent with the install logs and handed on to the analytics providers.
 */
internal object AnalyticsReferrerSender {
    private const val KEY_REFERRER = "analytics.install_referrer"

    /** the install referrer read so far, or null */
    fun getReferrer(): String? = Property.INSTANCE.getValue(KEY_REFERRER)

    /** reads the referrer when it is not known yet, then hands it on to the providers */
    fun sendToThirdParty(context: Context) {
        getReferrer()?.let {
            handOn(context, it)
            return
        }
        val client = InstallReferrerClient.newBuilder(context).build()
        runCatching {
            client.startConnection(object : InstallReferrerStateListener {
                override fun onInstallReferrerSetupFinished(responseCode: Int) {
                    if (responseCode == InstallReferrerClient.InstallReferrerResponse.OK) {
                        runCatching { client.installReferrer.installReferrer }.getOrNull()?.let { referrer ->
                            Property.INSTANCE.setValue(KEY_REFERRER, referrer)
                            Property.INSTANCE.writeProperties()
                            handOn(context, referrer)
                        }
                    } else {
                        LoggerImpl.w("[AnalyticsReferrerSender] install referrer not available: $responseCode")
                    }
                    runCatching { client.endConnection() }
                }

                override fun onInstallReferrerServiceDisconnected() {}
            })
        }.onFailure { LoggerImpl.w("[AnalyticsReferrerSender] install referrer: $it") }
    }

    private fun handOn(context: Context, referrer: String) {
        AnalyticsImpl.onReferrerReceive(context, Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", referrer))
    }
}
