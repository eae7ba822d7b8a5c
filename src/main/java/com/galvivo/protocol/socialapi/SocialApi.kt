/*
 * Builds the headers and body shared by the social API calls and parses their common error fields.
 * Subclasses set coreRequest.url and then call this toCoreRequest, which picks a body encoding
 * from requestType. Type 1 RSA-encrypts the JSON body and Base64-encodes it; any other type sends
 * the JSON text after putCI. toResponse does nothing here, so each subclass builds its own
 * SocialApiResponse, and isSuccess on that response hinges on error_code.
 */
package com.galvivo.protocol.socialapi

import android.util.Base64
import com.galvivo.core.Crypto
import com.galvivo.core.Logger
import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.core.StringUtil
import com.galvivo.core.putCI
import com.galvivo.protocol.ProtocolRequest
import com.galvivo.protocol.ProtocolResponse

open class SocialApi : ProtocolRequest() {
    /**
     * Only 1 selects the encrypted path; 0, 2 and any other value send the body as plain JSON
     * text.
     */
    var requestType: Int = 0
    var subPath: String = ""
    /**
     * Used only when requestType is 1, where its UTF-8 bytes are handed to Crypto.encrypt as the
     * key.
     */
    var publicKey: String = ""

    override fun toCoreRequest(): Request {
        return when (this.requestType) {
            // Body encrypted with the RSA public key
            1 -> {
                coreRequest.header["Accept"] = Request.ContentType.JSON.value
                coreRequest.contentType = Request.ContentType.TEXT_PLAIN

                try {
                    val publicKeyBinary = this.publicKey.toByteArray(Charsets.UTF_8)
                    val dataBinary = this.jsonBody.toString().toByteArray(Charsets.UTF_8)

                    val encryptDataBinary = Crypto.encrypt(
                        Crypto.CryptoType.RSA,
                        publicKeyBinary,
                        dataBinary,
                        Crypto.BlockType.None,
                        Crypto.PaddingType.PKCS1Padding
                    )

                    // A null result from Crypto.encrypt is turned into an exception, so it lands
                    // in the catch below and the request goes out with an empty body instead of
                    // plaintext.
                    coreRequest.body = encryptDataBinary?.let {
                        StringUtil.toBase64Encode(it, Base64.NO_WRAP)
                    } ?: throw Exception("Encrypt failed.")
                } catch (e: Exception) {
                    // Send no body if encryption fails
                    Logger.protocolLog(e.toString(), Logger.LogType.Warning)
                    coreRequest.body = ByteArray(0)
                }
                super.toCoreRequest()
            }
            2 -> {
                jsonBody.putCI()
                coreRequest.header["Accept"] = Request.ContentType.JSON.value
                coreRequest.contentType = Request.ContentType.TEXT_PLAIN
                coreRequest.body = jsonBody.toString().toByteArray(Charsets.UTF_8)
                super.toCoreRequest()
            }
            else -> {
                jsonBody.putCI()
                coreRequest.header["Accept"] = Request.ContentType.JSON.value
                coreRequest.contentType = Request.ContentType.TEXT_PLAIN
                coreRequest.body = jsonBody.toString().toByteArray(Charsets.UTF_8)
                super.toCoreRequest()
            }
        }
    }

    override fun toResponse(coreResponse: Response) {
    }

    open class SocialApiResponse(coreResponse: Response) : ProtocolResponse(coreResponse) {

        override val isSuccess: Boolean get() {
            return errorCode == 0
        }

        /**
         * Starts at -1 and stays there when the transport failed, so isSuccess is true only for an
         * error_code of exactly 0: 0 gives true, while 5 or a failed response gives false.
         */
        var errorCode: Int = -1
        var errorMsg: String = ""

        init {
            try {
                if (coreResponse.isSuccess) {
                    // getInt throws when error_code is missing or not numeric; the catch turns
                    // that into -1, with the exception text as the message.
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
