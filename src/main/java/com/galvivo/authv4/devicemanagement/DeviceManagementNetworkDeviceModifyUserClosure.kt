/*
 * Forwards the response carried by a DeviceModifyUser message to a listener that accepts only that
 * response type.
 */
package com.galvivo.authv4.devicemanagement

import com.galvivo.protocol.authv4.DeviceModifyUser

internal class DeviceManagementNetworkDeviceModifyUserClosure(private val listener: (DeviceModifyUser.DeviceModifyUserResponse) -> Unit) : (DeviceModifyUser) -> Unit {
    override fun invoke(it: DeviceModifyUser) {
        listener(it.response)
    }
}
