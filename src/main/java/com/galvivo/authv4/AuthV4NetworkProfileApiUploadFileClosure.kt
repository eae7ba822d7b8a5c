/*
 * Forwards a finished UploadFile request to the caller's callback, paired with the ResultAPI
 * converted from its ProfileApi response.
 */
package com.galvivo.authv4

import com.galvivo.ResultAPI
import com.galvivo.protocol.profileapi.ProfileApi
import com.galvivo.protocol.profileapi.UploadFile

internal class AuthV4NetworkProfileApiUploadFileClosure(val callback: (ResultAPI, UploadFile) -> Unit)
    : (UploadFile) -> Unit {
    override fun invoke(r: UploadFile) {
        callback.invoke(AuthV4Network.toResultAPI(r.response as ProfileApi.ProfileApiResponse), r)
    }
}
