/*
 * Turns a GetMaintenance response into a result and a list of maintenance entries for the caller's
 * callback. The result is converted from the response first, and parsing runs only when it
 * succeeded. If parsing throws, the result is replaced with an invalid-data error.
 */
package com.galvivo.authv4

import com.galvivo.AuthV4
import com.galvivo.ResultAPI
import com.galvivo.logger.LoggerImpl
import com.galvivo.protocol.provision.GetMaintenance
import com.galvivo.protocol.provision.Provision

import java.util.ArrayList

internal class AuthV4NetworkProvisionGetMaintenanceClosure(val callback: (ResultAPI, GetMaintenance, ArrayList<AuthV4.AuthV4MaintenanceInfo>) -> Unit)
    : (GetMaintenance) -> Unit {
    override fun invoke(r: GetMaintenance) {
        var ret = AuthV4Network.toResultAPI(r.response as Provision.ProvisionResponse)
        var infoList = ArrayList<AuthV4.AuthV4MaintenanceInfo>()

        if (ret.isSuccess) {
            try {
                val maintenanceInfoJSONArray = r.response.maintenanceInfoJSONArray
                // Without a maintenance array, the list stays empty and the result stays
                // successful.
                if (maintenanceInfoJSONArray != null) {
                    infoList = AuthV4Network.getMaintenanceInfoList(
                        r.response as Provision.ProvisionResponse,
                        maintenanceInfoJSONArray
                    )
                }
            } catch (e: Exception) {
                val message = "ResponseProvisionMaintenance Exception: $e, \n${AuthV4Network.Provision}"
                LoggerImpl.w(message)
                // The result converted from the response is discarded here, so the callback sees a
                // parse failure even when the server reported success.
                ret = ResultAPI(
                    -8,
                    ResultAPI.Code.AuthV4InvalidResponseData,
                    "invalid Maintenance data: $message"
                )
            }
        }
        // The list is never null. It is empty after a failed response or a parse exception.
        callback.invoke(ret, r, infoList)
    }
}
