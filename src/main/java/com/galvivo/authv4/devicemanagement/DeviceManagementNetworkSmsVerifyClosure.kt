/*
 * Hands the response inside an SmsVerify message to a listener that accepts only that response
 * type.
 */
package com.galvivo.authv4.devicemanagement

import com.galvivo.protocol.authv4.SmsVerify

internal class DeviceManagementNetworkSmsVerifyClosure(private val listener: (SmsVerify.SmsVerifyResponse) -> Unit) : (SmsVerify) -> Unit {
    override fun invoke(it: SmsVerify) {
        listener(it.response)
    }
}
