/*
 * Asks whether the device should use the Play Games path and how many retries to allow, with a
 * signed and encrypted body. The init step adds the appid and retrypgs keys, and the base class
 * builds the body from them. toCoreRequest then adds a seconds timestamp header and an MD5 hex
 * auth key over the plain body. It replaces the body with Base64 AES128 ciphertext whose IV comes
 * from the timestamp. The response reverses these steps using the reply's own headers and parses
 * fields only when decryption and the hash check both pass.
 */
package com.galvivo.protocol.socialapi

import com.galvivo.core.Crypto
import com.galvivo.core.HiveKeys
import com.galvivo.core.Logger
import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.core.Result
import com.galvivo.core.StringUtil
import com.galvivo.core.put
import com.galvivo.protocol.UrlManager

internal class DeviceUsePgs: SocialApi() {
    init {
        jsonBody.apply {
            put(HiveKeys.KEY_appid)
            put(HiveKeys.KEY_retrypgs)
        }
    }

    override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.SocialApi.deviceUsePGS
        // The base result is ignored, but the call must come first because the auth key and the
        // encryption below both work on the body it builds.
        super.toCoreRequest()

        // Timestamp
        val reqTimestamp: String = (System.currentTimeMillis() / 1000L).toString()
        // Whole seconds with the remainder dropped, for example 12345678 ms gives "12345".
        coreRequest.header["REQ-TIMESTAMP"] = reqTimestamp

        // AuthKey
        Crypto.md5(coreRequest.body)?.let {
            StringUtil.toHexString(it)?.let { it1 ->
                coreRequest.header["REQ-AUTHKEY"] = it1
            }
        }

        // Body encrypt
        val original = reqTimestamp.toByteArray()
        // Takes the first 16 characters of the hex MD5 of the timestamp string, which gives the 16
        // bytes AES128 expects. The response builds its IV the same way from the reply's timestamp
        // header.
        val iv: ByteArray? = Crypto.md5(original)?.let { StringUtil.toHexString(it) }?.substring(0, 16)?.toByteArray()
        // If encryption or Base64 encoding returns null, the body stays as plain text.
        Crypto.encrypt(Crypto.CryptoType.AES128, iv, coreRequest.body)?.let {
            StringUtil.toBase64Encode(it)?.let { encoded ->
                coreRequest.body = encoded
            }
        }
        return coreRequest
    }

    lateinit var response: DeviceUsePgsResponse
        private set
    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = DeviceUsePgsResponse(coreResponse)
    }

    internal class DeviceUsePgsResponse(coreResponse: Response): SocialApiResponse(coreResponse) {
        var usePgs: Boolean = false
        /**
         * These defaults, false and 1, remain whenever decryption, the hash check or parsing
         * fails.
         */
        var maxRetryPgs: Int = 1
        init {
            try {
                if(coreResponse.isSuccess) {
                    val reqTimestamp = coreResponse.header["REQ-TIMESTAMP"]
                    val reqAuthKey = coreResponse.header["REQ-AUTHKEY"]

                    // decrypt
                    val original = reqTimestamp?.toByteArray()
                    val iv = Crypto.md5(original)?.let { StringUtil.toHexString(it) }?.substring(0, 16)?.toByteArray()
                    // The content is Base64-decoded first and then decrypted with the IV rebuilt
                    // from the reply's REQ-TIMESTAMP.
                    val decryptData = Crypto.decrypt(Crypto.CryptoType.AES128, iv, content?.let { StringUtil.toBase64Decode(it) })
                    // The plaintext is accepted only if the reply's REQ-AUTHKEY equals the hex MD5
                    // of the decrypted bytes. Otherwise the content is cleared and result is set
                    // to DecryptionFailed, and the check below uses that to skip field parsing.
                    if(decryptData != null && reqAuthKey == Crypto.md5(decryptData)?.let { StringUtil.toHexString(it) }) {
                        contentString = String(decryptData)
                    }
                    else {
                        contentString = ""
                        result = Result(Result.Code.DecryptionFailed, "decrypt failed.")
                    }

                    if(result.isSuccess) {
                        // getInt throws if error_code is missing, and the catch then sets
                        // errorCode to -1.
                        errorCode = contentJSONObject.getInt("error_code")
                        errorMsg = contentJSONObject.optString("error_msg")
                        if(isSuccess) {
                            // If the key is missing, optBoolean and optInt fall back to the same
                            // defaults as the fields.
                            usePgs = contentJSONObject.optBoolean("use_pgs", false)
                            maxRetryPgs = contentJSONObject.optInt("maxretrypgs", 1)
                        }
                    }
                }
            } catch (e: Exception) {
                Logger.protocolLog("$e", Logger.LogType.Warning)
                errorCode = -1
                errorMsg = "[Exception] $e"
            }
        }
    }
}
