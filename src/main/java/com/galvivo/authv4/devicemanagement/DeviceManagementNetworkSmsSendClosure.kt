/*
 * Hands the response inside an SmsSend message to a listener that takes only that response.
 */
package com.galvivo.authv4.devicemanagement

import com.galvivo.protocol.authv4.SmsSend

internal class DeviceManagementNetworkSmsSendClosure(private val listener: (SmsSend.SmsSendResponse) -> Unit) : (SmsSend) -> Unit {
    override fun invoke(it: SmsSend) {
        listener(it.response)
    }
}
