/*
 * Base for membership calls; it signs and encrypts the request body, then decrypts and verifies
 * the reply. toCoreRequest serializes jsonBody, stamps a timestamp in seconds, sends the SHA-256
 * hex of the plain body as SIGNATURE, and then replaces the body with AES-128 ciphertext in
 * Base64. MembershipResponse reverses these steps using the reply's own TIMESTAMP and SIGNATURE
 * headers.
 */
package com.galvivo.protocol.membership

import com.galvivo.core.Crypto
import com.galvivo.core.Logger
import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.core.Result
import com.galvivo.core.StringUtil
import com.galvivo.core.putCI
import com.galvivo.protocol.ProtocolRequest
import com.galvivo.protocol.ProtocolResponse

open class Membership : ProtocolRequest() {

    override fun toCoreRequest(): Request {
        jsonBody.putCI()
        coreRequest.body = jsonBody.toString().toByteArray(Charsets.UTF_8)

        // Whole seconds, so 5999 ms gives "5"; the same string feeds both the TIMESTAMP header and
        // the key derivation below.
        val timeStamp = "${System.currentTimeMillis() / 1000}"
        coreRequest.header.put("TIMESTAMP", timeStamp)
        // The signature is taken over the plain body before encryption, so it matches the
        // decrypted content.
        Crypto.sha256(coreRequest.body)?.let {
            StringUtil.toHexString(it)?.let { str ->
                coreRequest.header.put("SIGNATURE", str)
            }
        }
        coreRequest.header.put("ISCRYPT", "1")
        // AES key: first 16 hex chars of the timestamp's SHA-256
        val aesKey: ByteArray? =
            Crypto.sha256(timeStamp.toByteArray(Charsets.UTF_8))
                ?.let { StringUtil.toHexString(it)?.substring(0, 16)?.toByteArray() }
        // If encryption or Base64 encoding returns null, the body is not replaced.
        Crypto.encrypt(Crypto.CryptoType.AES128, aesKey, coreRequest.body)?.let {
            StringUtil.toBase64Encode(it)?.let { str ->
                coreRequest.body = str
            }
        }

        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response) {

    }

    open class MembershipResponse(coreResponse: Response) : ProtocolResponse(coreResponse) {
        /**
         * 返回码，0代表成功，其他都代表失败
         */
        var resultCode = -1

        /**
         * 返回码描述（比如：返回码不为0时的错误描述）
         */
        var resultMsg = ""

        /**
         * 返回是否代表成功
         */
        override val isSuccess
            get() = resultCode == 0

        init {
            try {
                if (coreResponse.isSuccess) {
                    val signature: String? = coreResponse.header.get("SIGNATURE") as String?
                    val timeStamp: ByteArray? = (coreResponse.header.get("TIMESTAMP") as String?)?.toByteArray(Charsets.UTF_8)
                    // The key is rebuilt from the reply's TIMESTAMP header in the same way as for
                    // the request.
                    val aesKey: ByteArray? =
                        Crypto.sha256(timeStamp)
                            ?.let { StringUtil.toHexString(it)?.substring(0, 16)?.toByteArray() }
                    val data: ByteArray? =
                        Crypto.decrypt(Crypto.CryptoType.AES128, aesKey, content?.let { StringUtil.toBase64Decode(it) })
                    // Decryption counts only if the plaintext's SHA-256 hex equals the SIGNATURE
                    // header exactly; a missing header or a null result sets DecryptionFailed and
                    // empties contentString.
                    if (data != null && signature == Crypto.sha256(data)?.let { StringUtil.toHexString(it) }) {
                        contentString = String(data, Charsets.UTF_8)
                    } else {
                        contentString = ""
                        result = Result(Result.Code.DecryptionFailed, "decrypt failed.")
                    }
                    if (result.isSuccess) {
                        // getInt throws when result_code is absent, and the catch turns that into
                        // resultCode -1; a reply whose HTTP status is not a success also leaves
                        // resultCode at -1.
                        resultCode = contentJSONObject.getInt("result_code")
                        resultMsg = contentJSONObject.optString("result_msg")
                    }
                }
            } catch (ex: Exception) {
                Logger.protocolLog(ex.toString(), Logger.LogType.Warning)
                resultCode = -1
                resultMsg = "[Exception] $ex"
            }
        }
    }
}
