/*
 * Hands a finished Upload request to the caller's callback, together with the ResultAPI converted
 * from its ProfileApi response.
 */
package com.galvivo.authv4

import com.galvivo.ResultAPI
import com.galvivo.protocol.profileapi.ProfileApi
import com.galvivo.protocol.profileapi.Upload

internal class AuthV4NetworkProfileApiUploadClosure(val callback: (ResultAPI, Upload) -> Unit)
    : (Upload) -> Unit {
    override fun invoke(r: Upload) {
        callback.invoke(AuthV4Network.toResultAPI(r.response as ProfileApi.ProfileApiResponse), r)
    }
}
