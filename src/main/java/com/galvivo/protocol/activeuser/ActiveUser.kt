package com.galvivo.protocol.activeuser

import com.galvivo.core.Crypto
import com.galvivo.core.Logger
import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.core.Result
import com.galvivo.core.StringUtil
import com.galvivo.core.putCI
import com.galvivo.protocol.ProtocolRequest
import com.galvivo.protocol.ProtocolResponse

/**
 * This object is base class of ActiveUser module protocol.
 */
open class ActiveUser: ProtocolRequest() {
    /**
     * This object is base class of ActiveUser module response.
     */
    open class ActiveUserResponse(coreResponse: Response): ProtocolResponse(coreResponse) {
        // Successful when the server returned a non-negative errno.
        open override val isSuccess get() = errno >= 0

        // Error number returned by the server, -1 on failure.
        var errno = -1

        // This field is used to store the error message.
        var error = ""

        /**
         * Constructor that stores the response and parse the content.
         * @param[coreResponse] The core response that is obtained from core
         * module.
         */
        init {
            try {
                if (coreResponse.isSuccess) {
                    // Determine decryption key according to the REQ-TIMESTAMP.
                    val timestamp = coreResponse.header["REQ-TIMESTAMP"]
                    val key = Crypto.md5(timestamp?.toByteArray())?.let {
                        StringUtil.toHexString(it)
                    }?.substring(0, 16)?.toByteArray()

                    // Decrypt the response content.
                    val decodedContent = content?.let {
                        StringUtil.toBase64Decode(it)
                    }
                    val decrypted = Crypto.decrypt(Crypto.CryptoType.AES128,
                            key, decodedContent)
                    var decryptFail = true
                    if (decrypted != null) {
                        // Determine validity according to REQ-AUTHKEY.
                        val requestAuthKey = coreResponse.header["REQ-AUTHKEY"]
                        val decryptedAuthKey = Crypto.md5(decrypted)
                        if (requestAuthKey == decryptedAuthKey?.let { StringUtil.toHexString(it) }) {
                            // Decryption success.
                            decryptFail = false
                            this.contentString = String(decrypted)
                        }
                    }
                    if (decryptFail) {
                        this.contentString = ""
                        result = Result(Result.Code.DecryptionFailed,
                                "decrypt failed.")
                    }
                    if (result.isSuccess) {
                        this.errno = this.contentJSONObject.getInt(
                                "errno")
                        this.error = this.contentJSONObject.
                                optString("error")
                    }
                }
            } catch (e: Exception) {
                Logger.protocolLog("$e", Logger.LogType.Warning)
                this.errno = -1
                this.error = "[Exception] $e"
            }
        }
    }

    /**
     * Convert to core request.
     * @return Core request.
     */
    override internal fun toCoreRequest(): Request {
        // Stores the Global parameters into request body.
        this.jsonBody.putCI()

        // Convert JSONObject content to request body.
        this.coreRequest.body = this.jsonBody.toString().toByteArray()

        // Add timestamp
        val timestamp = ((System.currentTimeMillis() / 1000).toString())
        this.coreRequest.header["REQ-TIMESTAMP"] = timestamp

        Crypto.md5(this.coreRequest.body)?.let { StringUtil.toHexString(it) }?.run {
            this@ActiveUser.coreRequest.header["REQ-AUTHKEY"] = this
        }

        // The encryption key is the first 16 hex characters of the timestamp's MD5.
        val key = Crypto.md5(timestamp.toByteArray())?.let { StringUtil.toHexString(it) }?.run {
            this.substring(0, 16).toByteArray()
        }
        val encryptedBody = Crypto.encrypt(Crypto.CryptoType.AES128,
                key, this.coreRequest.body)
        if (encryptedBody != null) {
            StringUtil.toBase64Encode(encryptedBody)?.let {
                this.coreRequest.body = it
            }
        }
        return super.toCoreRequest()
    }

    /**
     * Convert to response.
     * @param[coreResponse] Core response.
     */
    override internal fun toResponse(coreResponse: Response) {
    }
}
