/*
 * Provides the shared request and reply handling for every login-center call. For a request, it
 * adds the common fields, serializes the JSON, attaches a Timestamp header and a SHA-1 Hash header
 * of the plain body, then replaces the body with Base64 of its AES-128 ciphertext. A reply is
 * Base64-decoded and decrypted with a key derived from its own Timestamp header and checked
 * against its Hash header; then errno, error and any block details are read. Subclasses set the
 * URL before calling super.toCoreRequest and build their typed reply after super.toResponse.
 */
package com.galvivo.protocol.logincenter

import com.galvivo.core.Crypto
import com.galvivo.core.HiveKeys
import com.galvivo.core.Logger
import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.core.Result
import com.galvivo.core.StringUtil.toBase64Decode
import com.galvivo.core.StringUtil.toBase64Encode
import com.galvivo.core.StringUtil.toHexString
import com.galvivo.core.put
import com.galvivo.core.putCI
import com.galvivo.protocol.ProtocolRequest
import com.galvivo.protocol.ProtocolResponse

open class LoginCenter : ProtocolRequest() {
    init {
        jsonBody.put(HiveKeys.KEY_appid)
        jsonBody.put(HiveKeys.KEY_did)
        jsonBody.put(HiveKeys.KEY_game_language)
        jsonBody.put(HiveKeys.KEY_hive_country)
        jsonBody.put(HiveKeys.KEY_timezone)
    }

    override fun toCoreRequest(): Request {
        // Called before serialization, so whatever it adds is covered by the hash and the
        // encryption.
        jsonBody.putCI()

        coreRequest.body = jsonBody.toString().toByteArray()

        // Whole seconds as a decimal string, e.g. 1234567 ms gives "1234"; the same string is the
        // key source, so header and key stay in step.
        val timestamp: String = (System.currentTimeMillis() / 1000).toString()
        coreRequest.header["Timestamp"] = timestamp

        // Hashed before encryption, so Hash covers the plaintext JSON; a null digest leaves the
        // header out.
        val hashStr: String? = Crypto.sha1(coreRequest.body)?.toHexString()
        hashStr?.run {
            coreRequest.header["Hash"] = hashStr
        }

        // AES key: first 16 hex characters of the SHA-1 of the timestamp
        val keyStr: String? = Crypto.sha1(timestamp.toByteArray())?.toHexString()
        // SHA-1 hex is 40 characters; the first 16 give the 16-byte key that AES-128 needs.
        val encryptedBody: ByteArray? = Crypto.encrypt(
            Crypto.CryptoType.AES128,
            keyStr?.substring(0, 16)?.toByteArray(),
            coreRequest.body
        )
        // If encryption or Base64 encoding yields null, the body stays as the plaintext JSON.
        encryptedBody?.run {
            this.toBase64Encode()?.let { coreRequest.body = it }
        }

        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response) {}

    open class LoginCenterResponse constructor(coreResponse: Response) : ProtocolResponse(coreResponse) {
        /**
         * Starts at -1, so any path that never reads errno leaves isSuccess false.
         */
        var errno: Int = -1
        var error: String = ""

        var block_title: String = ""
        var block_message: String = ""
        var block_html_message: String = ""
        var block_button: String = ""
        var block_action: Int = -1
        var block_customerButton: String = ""
        var block_customerLink: String = ""

        init {
            try {
                if (coreResponse.isSuccess) {
                    val timestamp = coreResponse.header["Timestamp"]
                    val hashStr = coreResponse.header["Hash"]
                    // Same key derivation as the request; the body hash must match the "Hash" header
                    val keyStr = Crypto.sha1(timestamp?.toByteArray())?.toHexString()
                    val decryptedBody = Crypto.decrypt(
                        Crypto.CryptoType.AES128,
                        keyStr?.substring(0, 16)?.toByteArray(),
                        content?.toBase64Decode()
                    )

                    decryptedBody?.run {
                        if (hashStr == Crypto.sha1(this)?.toHexString()) {
                            contentString = String(this)
                        } else {
                            contentString = ""
                            result = Result(
                                Result.Code.DecryptionFailed,
                                "decrypt failed.")
                        }
                    } ?: run {
                        contentString = ""
                        result = Result(
                            Result.Code.DecryptionFailed,
                            "decrypt failed."
                        )
                    }
                    // After a decryption or hash failure, result is no longer a success, errno
                    // keeps -1 and isSuccess stays false.
                    if (result.isSuccess) {
                        errno = contentJSONObject.getInt("errno")
                        error = contentJSONObject.optString("error")
                        if (errno == 2000) {
                            contentJSONObject.optJSONObject("block")?.let {
                                block_title = it.optString("title")
                                block_message = it.optString("message")
                                block_html_message = it.optString("html_message")
                                block_button = it.optString("button")
                                // These use getInt and getString, so a block missing action,
                                // customerButton or customerLink throws; the catch then turns
                                // errno 2000 into -1.
                                block_action = it.getInt("action")
                                block_customerButton = it.getString("customerButton")
                                block_customerLink = it.getString("customerLink")
                            }
                        }
                    }
                }
            } catch (e: Exception) {
                Logger.protocolLog(e.toString(), Logger.LogType.Warning)

                errno = -1
                error = "[Exception] $e"
            }
        }

        /**
         * Only errno 0 and 2300 count as success; 2000 and every other value do not.
         */
        override val isSuccess: Boolean
            get() = (errno == 0 || errno == 2300)
    }

}
