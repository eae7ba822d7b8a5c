/*
 * Wraps each provision call in a timestamp-keyed AES-128 exchange with a SHA-256 integrity check.
 * Outgoing, toCoreRequest hashes the plaintext JSON into SIGNATURE, then encrypts the body with a
 * key derived from TIMESTAMP and Base64-encodes it. Incoming, ProvisionResponse derives a key the
 * same way from the reply's TIMESTAMP, decrypts, compares the plaintext hash with SIGNATURE, and
 * only then reads result_code.
 */
package com.galvivo.protocol.provision

import com.galvivo.core.Crypto
import com.galvivo.core.Logger
import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.core.Result
import com.galvivo.core.StringUtil
import com.galvivo.core.putCI
import com.galvivo.protocol.ProtocolRequest
import com.galvivo.protocol.ProtocolResponse
import java.util.Locale

open class Provision : ProtocolRequest() {
    open class ProvisionResponse(coreResponse: Response) : ProtocolResponse(coreResponse) {
        /**
         * Stays -1 unless the content decrypts, verifies and holds an integer result_code. A value
         * of -1 makes isSuccess false.
         */
        var resultCode: Int = -1
        var resultMsg: String = ""

        init {
            if (coreResponse.isSuccess) {
                try {
                    val timestamp = coreResponse.header.get("TIMESTAMP")
                    val signature = coreResponse.header.get("SIGNATURE")


                    // AES128복호화시 사용할 키
                    val timestampSha256Key = Crypto.sha256(timestamp?.toByteArray(Charsets.UTF_8))
                    val timestampSha256KeyHexString = timestampSha256Key?.let { StringUtil.toHexString(it) }
                    // The first 16 hex characters of SHA-256(timestamp) become the 16 key bytes
                    // that AES-128 needs. Both directions derive the key this way, so the
                    // TIMESTAMP header alone fixes the key.
                    val aes128Key = timestampSha256KeyHexString?.substring(0, 16)?.toByteArray(Charsets.UTF_8)

                    // content 평문 복호화
                    val decodedContent = this.content?.let { StringUtil.toBase64Decode(it) }
                    val decryptedContent = Crypto.decrypt(Crypto.CryptoType.AES128, aes128Key, decodedContent)

                    decryptedContent?.let {
                        // content 평문무결성 검증
                        val decryptedContentSha256Integrity = Crypto.sha256(decryptedContent)
                        val decryptedContentSha256HexString = decryptedContentSha256Integrity?.let { StringUtil.toHexString(it) }

                        // A mismatch, or a null hash, clears the content and marks the result
                        // DecryptionFailed, so result_code is not read.
                        if (signature == decryptedContentSha256HexString) {
                            this.contentString = String(decryptedContent, Charsets.UTF_8)
                        }
                        else {
                            this.contentString = ""
                            this.result = Result(Result.Code.DecryptionFailed, "decrypt failed.")
                        }
                    }?: run {
                        this.contentString = ""
                        this.result = Result(Result.Code.DecryptionFailed, "decrypt failed.")
                    }

                    if (this.result.isSuccess) {
                        // getInt throws when result_code is missing or not a number. The catch
                        // below then leaves resultCode at -1.
                        this.resultCode = this.contentJSONObject.getInt("result_code")
                        this.resultMsg = this.contentJSONObject.optString("result_msg")
                    }
                } catch (e: Exception) {
                    Logger.protocolLog(e.toString(), Logger.LogType.Warning)
                    this.resultCode = -1
                    this.resultMsg = "[Exception] $e"
                }
            }
        }

        /**
         * Success means the server's result_code was 0, not merely that the transport succeeded.
         */
        override val isSuccess: Boolean get() {
            return (this.resultCode == 0)
        }


        open fun convertProvisionFlagResponse(data: String?) : Boolean {
            // The value is lower-cased with Locale.ROOT. "Y", "TRUE", "1" and "t" give true, while
            // null, empty, "n" and "yes" give false.
            return when(data?.lowercase(Locale.ROOT)){
                "y", "true", "1", "t" ->{true}
                else -> {false}
            }
        }
    }


    override fun toCoreRequest(): Request {
        jsonBody.putCI()

        coreRequest.body = jsonBody.toString().toByteArray(Charsets.UTF_8)
        // Whole seconds: 1234567 ms becomes "1234". It is sent as the TIMESTAMP header and used as
        // the key seed.
        val timestamp = "${System.currentTimeMillis()/1000}"
        coreRequest.header.put("TIMESTAMP", timestamp)


        // SHA256무결성
        val bodySha256 = Crypto.sha256(coreRequest.body)
        // The signature covers the plaintext body, so it is computed before the body is replaced
        // by ciphertext.
        val bodySha256HexString = bodySha256?.let { StringUtil.toHexString(it) }
        bodySha256HexString?.let {
            coreRequest.header.put("SIGNATURE", it)
        }
        coreRequest.header.put("ISCRYPT", "1")


        //평문을 AES128알고리즘으로 암호화
        val timestampSha256Key = Crypto.sha256(timestamp.toByteArray(Charsets.UTF_8))
        val timestampSha256KeyHexString = timestampSha256Key?.let { StringUtil.toHexString(it) }
        val aes128Key = timestampSha256KeyHexString?.substring(0, 16)?.toByteArray(Charsets.UTF_8)
        val aesBody = Crypto.encrypt(Crypto.CryptoType.AES128, aes128Key, coreRequest.body)

        val aesBodyBase64 = aesBody?.let { StringUtil.toBase64Encode(it) }
        // The body is replaced only when both encryption and encoding return a value.
        aesBodyBase64?.let {
            coreRequest.body = it
        }

        return super.toCoreRequest()
    }

    /**
     * Does nothing. Subclasses call it, then build their own response.
     */
    override fun toResponse(coreResponse: Response) {}
}
