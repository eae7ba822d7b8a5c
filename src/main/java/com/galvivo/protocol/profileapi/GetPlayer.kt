/*
 * Fetches player data: the constructor lists the appid, player_id and origin keys in the JSON
 * body, and toCoreRequest sets the getPlayer URL before ProfileApi signs and encrypts the body.
 * toResponse wraps the reply in GetPlayerResponse, which reads its data array only when the
 * decrypted result code is non-negative.
 */
package com.galvivo.protocol.profileapi

import com.galvivo.core.HiveKeys
import com.galvivo.core.Logger
import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.core.put
import com.galvivo.protocol.UrlManager
import org.json.JSONArray

class GetPlayer : ProfileApi()
{
    init
    {
        jsonBody.put(HiveKeys.KEY_appid)
        jsonBody.put(HiveKeys.KEY_player_id)
        jsonBody.put(HiveKeys.KEY_origin)
    }

    internal override fun toCoreRequest(): Request
    {
        // The URL is set first, and the superclass then fills in the body and headers and returns
        // the request.
        coreRequest.url = UrlManager.ProfileApi.getPlayer
        return super.toCoreRequest()
    }

    /**
     * Assigned only in toResponse, so reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var response: GetPlayerResponse
        private set

    override fun toResponse(coreResponse: Response)
    {
        super.toResponse(coreResponse)
        response = GetPlayerResponse(coreResponse)
    }

    class GetPlayerResponse(coreResponse: Response) : ProfileApiResponse(coreResponse)
    {
        var data: JSONArray? = null

        init
        {
            if (isSuccess)
            {
                try
                {
                    data = contentJSONObject.getJSONArray("data")
                }
                catch (e: Exception)
                {
                    Logger.protocolLog(e.toString(), Logger.LogType.Warning)
                    // A missing or non-array data field turns an otherwise successful reply into a
                    // failure, because isSuccess requires resultCode >= 0.
                    resultCode = -1
                    resultMsg = "[Exception] $e"
                }
            }
        }
    }
}
