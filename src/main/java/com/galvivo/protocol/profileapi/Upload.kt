/*
 * Uploads a player's profile image and name. The constructor lists thirteen keys, including
 * device, OS and locale keys, idp_id, profile_img and profile_name. toCoreRequest targets the
 * upload URL before ProfileApi signs and encrypts the body.
 */
package com.galvivo.protocol.profileapi

import com.galvivo.core.HiveKeys
import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.core.put
import com.galvivo.protocol.UrlManager

/**
 * Hive 프로필 이미지 업로드 API입니다.
 */
class Upload : ProfileApi()
{
    init
    {
        jsonBody.put(HiveKeys.KEY_appid)
        jsonBody.put(HiveKeys.KEY_player_id)
        jsonBody.put(HiveKeys.KEY_did)
        jsonBody.put(HiveKeys.KEY_sdk_version)
        jsonBody.put(HiveKeys.KEY_os_version)
        jsonBody.put(HiveKeys.KEY_os_api_level)
        jsonBody.put(HiveKeys.KEY_os)
        jsonBody.put(HiveKeys.KEY_device_model)
        jsonBody.put(HiveKeys.KEY_country)
        jsonBody.put(HiveKeys.KEY_game_language)
        jsonBody.put(HiveKeys.KEY_idp_id)
        jsonBody.put(HiveKeys.KEY_profile_img)
        jsonBody.put(HiveKeys.KEY_profile_name)
    }

    internal override fun toCoreRequest(): Request
    {
        coreRequest.url = UrlManager.ProfileApi.upload
        return super.toCoreRequest()
    }

    /**
     * Set only by toResponse, so read it after that call.
     */
    lateinit var response: UploadResponse
        private set

    override fun toResponse(coreResponse: Response)
    {
        super.toResponse(coreResponse)
        response = UploadResponse(coreResponse)
    }

    /**
     * Adds nothing to the base class, so success means the decrypted result_code is zero or above.
     */
    class UploadResponse(coreResponse: Response) : ProfileApiResponse(coreResponse) {

    }
}
