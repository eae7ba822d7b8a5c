/*
 * Shared base for profile calls that encrypts and signs outgoing JSON and checks incoming replies.
 * A subclass fills jsonBody and sets the URL, then toCoreRequest here serializes the body, puts
 * its hash in SIGNATURE, and replaces the body with Base64 AES-128 ciphertext keyed from
 * TIMESTAMP. ProfileApiResponse reverses these steps and reads result_code only after the hash
 * matches.
 */
package com.galvivo.protocol.profileapi

import com.galvivo.core.Crypto
import com.galvivo.core.Logger
import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.core.Result
import com.galvivo.core.StringUtil
import com.galvivo.core.putCI
import com.galvivo.protocol.ProtocolRequest
import com.galvivo.protocol.ProtocolResponse

open class ProfileApi : ProtocolRequest()
{
    internal override fun toCoreRequest(): Request
    {
        // putCI runs before serialization, so anything it writes to jsonBody is signed and
        // encrypted too.
        jsonBody.putCI()

        coreRequest.body = jsonBody.toString().toByteArray()

        // This is seconds since the epoch. The same string goes into the header and into the key
        // derivation, so the receiver can rebuild the key from the header.
        val unixTimestamp = (System.currentTimeMillis() / 1000).toString()
        coreRequest.header.put("TIMESTAMP", unixTimestamp)
        // The signature is the hex SHA-256 of the plaintext body, taken before encryption
        // overwrites coreRequest.body.
        Crypto.sha256(coreRequest.body)?.let { hSecret ->
            StringUtil.toHexString(hSecret)?.let { hex ->
                coreRequest.header.put("SIGNATURE", hex)
            }
        }
        coreRequest.header.put("ISCRYPT", "1")

        // AES key: first 16 hex characters of the SHA-256 of the timestamp
        var cryptoKey: ByteArray? = null
        Crypto.sha256(unixTimestamp.toByteArray())?.let { timestampHash ->
            StringUtil.toHexString(timestampHash)?.let { hex ->
                cryptoKey = hex.substring(0, 16).toByteArray()
            }
        }

        Crypto.encrypt(Crypto.CryptoType.AES128, cryptoKey, coreRequest.body)?.let { data ->
            StringUtil.toBase64Encode(data)?.let { s ->
                coreRequest.body = s
            }
        }

        return super.toCoreRequest()
    }

    open class ProfileApiResponse(coreResponse: Response) : ProtocolResponse(coreResponse)
    {
        override val isSuccess: Boolean get()
        {
            // Zero or positive codes count as success. With the default of -1, any reply that
            // never reaches parsing fails.
            return resultCode >= 0
        }

        var resultCode = -1
        var resultMsg: String = ""

        init
        {
            try
            {
                if (coreResponse.isSuccess)
                {
                    var nonce: ByteArray? = null
                    val timestamp = coreResponse.header.get("TIMESTAMP") as String?
                    val hSecret: String? = coreResponse.header.get("SIGNATURE") as String?
                    // Decryption key is derived from the response timestamp the same way as for requests
                    Crypto.sha256(timestamp?.toByteArray())?.let { timestampHash ->
                        StringUtil.toHexString(timestampHash)?.let { hex ->
                            nonce = hex.substring(0, 16).toByteArray()
                        }
                    }

                    Crypto.decrypt(Crypto.CryptoType.AES128, nonce,
                        this.content?.let { StringUtil.toBase64Decode(it) })?.let { data ->
                        val newHSecret = Crypto.sha256(data)?.let { hashData ->
                            StringUtil.toHexString(hashData)
                        }

                        // The hash of the decrypted bytes must match the SIGNATURE header,
                        // mirroring how requests are signed.
                        if (hSecret == newHSecret)
                        {
                            contentString = String(data)
                        }
                        else
                        {
                            contentString = ""
                            result = Result(Result.Code.DecryptionFailed, "decrypt failed.")
                        }

                    } ?: run {
                        contentString = ""
                        result = Result(Result.Code.DecryptionFailed, "decrypt failed.")
                    }

                    // getInt throws when result_code is missing, and the catch turns that into
                    // resultCode -1. optString yields an empty message instead.
                    if (result.isSuccess)
                    {
                        resultCode = this.contentJSONObject.getInt("result_code")
                        resultMsg = this.contentJSONObject.optString("result_msg")
                    }
                }
            }
            catch (e: Exception)
            {
                Logger.protocolLog(e.toString(), Logger.LogType.Warning)
                resultCode = -1
                resultMsg = "[Exception] $e"
            }
        }
    }

    /**
     * Left empty because subclasses call it through super. All decryption and parsing happens in
     * the ProfileApiResponse constructor.
     */
    override fun toResponse(coreResponse: Response)
    {
    }
}
