/*
 * Forwards the response carried by a DeviceDeleteUser message to a listener that accepts only that
 * response type.
 */
package com.galvivo.authv4.devicemanagement

import com.galvivo.protocol.authv4.DeviceDeleteUser

internal class DeviceManagementNetworkDeviceDeleteUserClosure(private val listener: (DeviceDeleteUser.DeviceDeleteUserResponse) -> Unit) : (DeviceDeleteUser) -> Unit {
    override fun invoke(it: DeviceDeleteUser) {
        listener(it.response)
    }
}
