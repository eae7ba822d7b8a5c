/*
 * Sends the CPI download-info request when it is needed, then sets progressedCpi and calls
 * requestLogin on every path. Without account-based agreement, it sends only when the download
 * info version changed. With it, a version change clears the stored list of player IDs already
 * sent, and the request is skipped for a player already in that list.
 */
package com.galvivo.promotion

import com.galvivo.base.Property
import com.galvivo.standalone.HiveLifecycle

internal suspend fun requestDownloadInfo(isAgreementDetermineBaseAccount: Boolean, authType: String) {
    if (!isAgreementDetermineBaseAccount) {
        if (PromotionImpl.isUpdatedDownloadInfo()) {
            val cpi = PromotionNetwork.cpi(authType, null, false)
            if (cpi.response.isSuccess) {
                PromotionImpl.removeDeferredDeeplinkInfo()
                PromotionImpl.saveDownloadInfoVersion()
            }
        }

        PromotionImpl.progressedCpi = true
        PromotionImpl.requestLogin()
        return
    }

    val account: HiveLifecycle.HiveAccount = HiveLifecycle.account

    // A new download info version resets the list of players already sent
    if (PromotionImpl.isUpdatedDownloadInfo()) {
        // Clearing and writing the property makes every account eligible to send again under the
        // new version.
        Property.INSTANCE.removeValue("promotion.sent_cpi_player_id_list")
        Property.INSTANCE.writeProperties()
    }

    if (PromotionImpl.isSentCpiPlayerId(account.accountId)) {
        PromotionImpl.progressedCpi = true
        PromotionImpl.requestLogin()
        return
    }

    val cpi = PromotionNetwork.cpi(authType, account, true)
    // Version, deferred deeplink and sent ID are recorded only on success, so a failed request is
    // retried on a later call.
    if (cpi.response.isSuccess) {
        PromotionImpl.removeDeferredDeeplinkInfo()
        PromotionImpl.saveDownloadInfoVersion()
        PromotionImpl.saveSentCpiPlayerId(account.accountId)
    }

    PromotionImpl.progressedCpi = true
    PromotionImpl.requestLogin()
}
