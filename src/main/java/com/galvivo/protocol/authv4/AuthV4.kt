/*
 * Defines the request and response shape shared by the authv4 calls. toCoreRequest adds common
 * fields to jsonBody and serialises it, stamps a TIMESTAMP header in seconds, and sets SIGNATURE
 * to the hex SHA-256 of the plaintext body. It then replaces the body with Base64 AES-128
 * ciphertext keyed from that timestamp. On a successful reply, AuthV4Response derives the key from
 * the reply's own TIMESTAMP header, decrypts, and accepts the text only if its hash matches
 * SIGNATURE. Subclasses set the URL before calling super.toCoreRequest and build their response in
 * toResponse; blacklist details are parsed on demand by setBlacklistData.
 */
package com.galvivo.protocol.authv4

import com.galvivo.core.Configuration
import com.galvivo.core.Crypto
import com.galvivo.core.HiveCoreInitializer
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
import java.util.Locale

open class AuthV4 : ProtocolRequest() {

    /**
     * Order matters: the body must be final before hashing, and the signature is taken from the
     * plaintext before the body is overwritten with ciphertext.
     */
    override fun toCoreRequest(): Request {
        jsonBody.putCI()
        jsonBody.put(HiveKeys.KEY_hive_theme, Configuration.hiveTheme.lowerCaseValue)

        val content = jsonBody.toString()
        coreRequest.body = content.toByteArray()

        // Integer division gives whole seconds, e.g. 1999 ms gives "1"; the same string feeds the
        // key derivation below, so the header is needed to decrypt.
        val timestamp = (System.currentTimeMillis() / 1000).toString()
        coreRequest.header["TIMESTAMP"] = timestamp

        val signature = Crypto.sha256(coreRequest.body)
        val hexSignature = signature?.toHexString()
        // If hashing yields null, no SIGNATURE header is sent.
        if (hexSignature != null) {
            coreRequest.header["SIGNATURE"] = hexSignature
        }
        coreRequest.header["ISCRYPT"] = "1"

        val timestampBytes = timestamp.toByteArray()
        val timestampSHA256 = Crypto.sha256(timestampBytes)?.toHexString()
        // The key is the first 16 hex characters of the timestamp hash, turned into 16 bytes to
        // fit AES-128.
        val timestampSHA256Key = timestampSHA256?.substring(0, 16)?.toByteArray()
        val encryptionValue = Crypto.encrypt(Crypto.CryptoType.AES128, timestampSHA256Key, coreRequest.body)?.toBase64Encode()
        // The body is replaced only when encryption returns a value.
        if (encryptionValue != null) {
            coreRequest.body = encryptionValue
        }

        return super.toCoreRequest()
    }

    /**
     * Does nothing here; subclasses call it and then build their own response type.
     */
    override fun toResponse(coreResponse: Response) {
    }

    open class AuthV4Response(coreResponse: Response) : ProtocolResponse(coreResponse) {

        /**
         * Stays -1 unless result_code is parsed, so isSuccess is false after a transport failure,
         * a decryption failure or an exception.
         */
        var resultCode: Int = -1            // result_code
        var resultMsg: String = ""          // result_msg

        init {
            try {
                // Only successful transport replies are decrypted; otherwise every field keeps its
                // default.
                if (coreResponse.isSuccess) {
                    val timestamp = coreResponse.header["TIMESTAMP"]
                    val signature = coreResponse.header["SIGNATURE"]

                    val timestampBytes = timestamp?.toByteArray()
                    val timestampSHA256 = Crypto.sha256(timestampBytes)?.toHexString()
                    val timestampSHA256Key = timestampSHA256?.substring(0, 16)?.toByteArray()
                    val decryptionContent = Crypto.decrypt(Crypto.CryptoType.AES128, timestampSHA256Key, content?.toBase64Decode())
                    // The plaintext is accepted only when decryption succeeded and its hex SHA-256
                    // equals the SIGNATURE header; a missing header cannot match.
                    if (decryptionContent != null && signature == Crypto.sha256(decryptionContent)?.toHexString()) {
                        contentString = String(decryptionContent)
                    } else {
                        contentString = ""
                        result = Result(Result.Code.DecryptionFailed, "decrypt failed.")
                    }

                    if (result.isSuccess) {
                        // getInt throws when result_code is absent, which lands in the catch with
                        // resultCode -1.
                        resultCode = contentJSONObject.getInt("result_code")
                        resultMsg = contentJSONObject.optString("result_msg")
                    }
                }
            } catch (e: Exception) {
                Logger.protocolLog(e.toString(), Logger.LogType.Warning)
                resultCode = -1
                resultMsg = "[Exception] $e"
            }
        }

        /**
         * Exactly three codes count as success; any other value, including the default -1, does
         * not.
         */
        override val isSuccess get() = resultCode == 0 || resultCode == 2100 || resultCode == 2300

        // begin - blacklistData
        var blockTitle: String = ""                 // block_category_title
        var blockMsg: String = ""                   // block_msg
        var blockHtmlMsg: String = ""               // block_html_msg
        var blockUrl: String = ""                   // block_category_url
        var blockAction: Int = 2                    // block_category_action
        var remainingTime: Int = -1                  // remaining_time
        var remainingTimeMsg: String = ""           // remaining_time_msg
        var blockButton: String = ""                // block_button
        var blockCustomerButton: String = ""
        var blockCustomerLink: String = ""
        private var isSetBlacklistData = false
        /**
         * Caches the result: after one successful parse, later calls return true without parsing
         * again. Returns false when data is missing or JSON null.
         */
        fun setBlacklistData(): Boolean {
            if (isSetBlacklistData) return true

            if (contentJSONObject.isNull("data")) {
                isSetBlacklistData = false
                return false
            }
            try {
                val data = contentJSONObject.getJSONObject("data")
                blockTitle = data.optString("block_category_title")
                blockMsg = data.optString("block_msg")
                blockHtmlMsg = data.optString("block_html_msg")
                blockUrl = data.optString("block_category_url")
                blockAction = data.optInt("block_category_action", 2)
                remainingTime = data.optInt("remaining_time", -1)
                remainingTimeMsg = data.optString("remaining_time_msg", "")
                blockButton = data.optString("block_button")
                blockCustomerButton = data.optString("customerButton")
                blockCustomerLink = data.optString("customerLink")

                // fall back to the system "OK" label when the server sends no button text
                if (blockButton.isBlank()) {
                    // Uses the platform OK string from the app context, upper-cased with
                    // Locale.US; a blank label falls back to the literal OK.
                    val okLabel = HiveCoreInitializer.initContext.resources.getString(android.R.string.ok)
                    blockButton = if (okLabel.isBlank()) "OK" else okLabel.uppercase(Locale.US)
                }
                if (blockMsg.isBlank()) {
                    blockMsg = data.optString("block_msg").replace("\n", "<br>")
                }
                isSetBlacklistData = true
                return true
            } catch (e: Exception) {
                Logger.protocolLog("invalid blacklist data: $e", Logger.LogType.Warning)
                isSetBlacklistData = false
            }
            return true
        }
        // end - blacklistData
    }
}
