/*
 * Forwards the response carried by a DeviceModify message to a listener that accepts only that
 * response.
 */
package com.galvivo.authv4.devicemanagement

import com.galvivo.protocol.authv4.DeviceModify

internal class DeviceManagementNetworkDeviceModifyClosure(private val listener: (DeviceModify.DeviceModifyResponse) -> Unit) : (DeviceModify) -> Unit {
    override fun invoke(it: DeviceModify) {
        listener(it.response)
    }
}
