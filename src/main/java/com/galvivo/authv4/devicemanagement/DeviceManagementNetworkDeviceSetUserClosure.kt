/*
 * Forwards the response carried by a DeviceSetUser message to a listener that accepts only that
 * response.
 */
package com.galvivo.authv4.devicemanagement

import com.galvivo.protocol.authv4.DeviceSetUser

internal class DeviceManagementNetworkDeviceSetUserClosure(private val listener: (DeviceSetUser.DeviceSetUserResponse) -> Unit) : (DeviceSetUser) -> Unit {
    override fun invoke(it: DeviceSetUser) {
        listener(it.response)
    }
}
