package com.galvivo.module.interfaces.authv4

import com.galvivo.AuthV4
import com.galvivo.ResultAPI
import com.galvivo.module.HiveModule

/** device management (the player's registered devices and phone verification) as AuthV4 shows it */
interface DeviceManagement : HiveModule {
    /** shows the screens for [player]; [listener] is told when they close */
    fun showDeviceManagement(player: AuthV4.PlayerInfo, listener: (ResultAPI) -> Unit)
}
