/*
 * Bridges the app to the native Hercules library through one process-wide flag. Only initialize
 * sets the flag, once the game id is non-blank and Hercules.initialize returns. Until then, each
 * setter logs an error and drops its value.
 */
package com.galvivo.hercules

import com.daldavel.security.Hercules
import com.galvivo.HiveActivity
import com.galvivo.core.Configuration
import com.galvivo.logger.LoggerImpl

object ProviderHercules {
    private var isInitialized: Boolean = false
    fun initialize() {
        val tmpGameId = Configuration.gameId
        if (tmpGameId.isBlank()) {
            LoggerImpl.e("[Hercules] ProviderHercules Not set game id.")
        } else {
            // The dL line includes the game id and the dR line leaves it out; both setters use the
            // same pairing.
            LoggerImpl.dL("[Hercules] ProviderHercules initialize. gameId : $tmpGameId")
            LoggerImpl.dR("[Hercules] ProviderHercules initialize. gameId")
            Hercules.initialize(HiveActivity.getRecentActivity(), tmpGameId)
            isInitialized = true
        }
    }

    fun setDeviceId(deviceId: String?) {
        if (!isInitialized) {
            LoggerImpl.e("[Hercules] ProviderHercules setDeviceId() Not initialized")
            return
        }
        // A null id is logged and never reaches Hercules; an empty string is still passed on.
        if (deviceId == null) {
            LoggerImpl.e("[Hercules] ProviderHercules Not set device id.")
        } else {
            LoggerImpl.dL("[Hercules] ProviderHercules setDeviceId : $deviceId")
            LoggerImpl.dR("[Hercules] ProviderHercules setDeviceId")
            Hercules.setDeviceId(deviceId)
        }
    }

    fun setPlayerId(playerId: String?) {
        if (!isInitialized) {
            LoggerImpl.e("[Hercules] ProviderHercules setPlayerId() Not initialized")
            return
        }
        if (playerId == null) {
            LoggerImpl.e("[Hercules] ProviderHercules Not set player id.")
        } else {
            LoggerImpl.dL("[Hercules] ProviderHercules setPlayerId : $playerId")
            LoggerImpl.dR("[Hercules] ProviderHercules setPlayerId")
            Hercules.setPlayerId(playerId)
        }
    }
}
