/*
 * Builds request bodies and parses results for the SocialOtherApi calls, with a selectable
 * encoding. In toCoreRequest, requestType 1 RSA-encrypts the JSON body with publicKey and
 * Base64-encodes it. Any other value sends jsonBody, with putCI data added, as a plain-text JSON
 * string. Subclasses set their URL first and then delegate here, and their response types inherit
 * the error_code parsing of SocialOtherApiResponse.
 */
package com.galvivo.protocol.socialotherapi

import com.galvivo.core.Crypto
import com.galvivo.core.Logger
import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.core.StringUtil
import com.galvivo.core.putCI
import com.galvivo.protocol.ProtocolRequest
import com.galvivo.protocol.ProtocolResponse

/**
 * @suppress
 */
open class SocialOtherApi : ProtocolRequest() {
    /**
     * Defaults to 0, which takes the plain JSON path. The subclasses shown never change it, so a
     * caller must set 1 before toCoreRequest to get encryption.
     */
    var requestType = 0
    var publicKey = ""

    override fun toCoreRequest(): Request {
        when (requestType) {
            // Unlike the other branches, this one skips putCI, so only what the caller placed in
            // jsonBody is encrypted.
            1 -> {
                coreRequest.header.put("Accept", Request.ContentType.JSON.value)
                coreRequest.contentType = Request.ContentType.TEXT_PLAIN

                try {
                    val encryptedHash = Crypto.encrypt(
                        Crypto.CryptoType.RSA,
                        publicKey.toByteArray(),
                        jsonBody.toString().toByteArray(),
                        Crypto.BlockType.None,
                        Crypto.PaddingType.PKCS1Padding
                    )

                    val base64Str = encryptedHash?.let {
                        StringUtil.toBase64Encode(it, 2)
                    } ?: throw Exception("Encrypt failed.")

                    coreRequest.body = base64Str

                } catch (e: Exception) {
                    Logger.protocolLog(e.toString(), Logger.LogType.Warning)
                    coreRequest.body = ByteArray(0)
                }
            }
            // These are the same steps as the else branch, so a value such as 0 or 5 gives
            // identical output.
            2 -> {
                jsonBody.putCI()

                coreRequest.header.put("Accept", Request.ContentType.JSON.value)
                coreRequest.contentType = Request.ContentType.TEXT_PLAIN
                coreRequest.body = jsonBody.toString().toByteArray()
            }
            else -> {
                jsonBody.putCI()

                coreRequest.header.put("Accept", Request.ContentType.JSON.value)
                coreRequest.contentType = Request.ContentType.TEXT_PLAIN
                coreRequest.body = jsonBody.toString().toByteArray()
            }
        }

        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response) {

    }

    open class SocialOtherApiResponse(coreResponse: Response) : ProtocolResponse(coreResponse) {
        var errorCode = -1
        var errorMsg: String = ""

        /**
         * Subclass init blocks run after this parse, so their isSuccess checks see the server's
         * error_code.
         */
        override val isSuccess: Boolean
            get() {
                return errorCode == 0
            }

        init {

            try {
                if (coreResponse.isSuccess) {
                    errorCode = contentJSONObject.getInt("error_code")
                    errorMsg = contentJSONObject.optString("error_msg")
                }
            } catch (e: Exception) {
                Logger.protocolLog(e.toString(), Logger.LogType.Warning)
                errorCode = -1
                errorMsg = "[Exception] $e"
            }
        }
    }
}
