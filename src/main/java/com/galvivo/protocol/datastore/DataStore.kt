/*
 * Builds signed JSON requests for data-store endpoints and parses their replies. A subclass sets
 * the URL, then toCoreRequest stamps the body with a timestamp and nonce, RSA-encrypts the
 * identity fields plus those same two values into a Signing header, and hands off to
 * ProtocolRequest. DataStoreResponse reduces the reply to msgCode, msg and data.
 */
package com.galvivo.protocol.datastore

import com.galvivo.core.Crypto
import com.galvivo.core.HiveKeys.KEY_did
import com.galvivo.core.HiveKeys.KEY_nonce
import com.galvivo.core.HiveKeys.KEY_player_id
import com.galvivo.core.HiveKeys.KEY_timestamp
import com.galvivo.core.HiveKeys.KEY_token
import com.galvivo.core.Logger
import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.core.StringUtil
import com.galvivo.core.put
import com.galvivo.core.putCI
import com.galvivo.protocol.ProtocolRequest
import com.galvivo.protocol.ProtocolResponse
import java.security.SecureRandom
import org.json.JSONObject

open class DataStore : ProtocolRequest() {
    /**
     * Passed to the RSA step as the UTF-8 bytes of this string, so it must be set before
     * toCoreRequest runs.
     */
    var publicKey  : String? = null

    override fun toCoreRequest(): Request {
        jsonBody.putCI()
        coreRequest.contentType = Request.ContentType.JSON

        val timestamp = System.currentTimeMillis() / 1000
        // Random value from 0 to 999 inclusive, written to both the body and the signed payload.
        val nonce = SecureRandom().nextInt(1000)

        jsonBody.put(KEY_timestamp, timestamp)
        jsonBody.put(KEY_nonce, nonce)
        // Identity fields are copied from the body with optString, so a missing key becomes an
        // empty string instead of an error.
        JSONObject().run {
            put(KEY_player_id, jsonBody.optString(KEY_player_id.value))
            put(KEY_did, jsonBody.optString(KEY_did.value))
            put(KEY_token, jsonBody.optString(KEY_token.value))
            put(KEY_timestamp, timestamp)
            put(KEY_nonce, nonce)

            val encrypted = Crypto.encrypt (
                type = Crypto.CryptoType.RSA,
                keyData = publicKey?.toByteArray(),
                data = this.toString().toByteArray(),
                blockType = Crypto.BlockType.ECB,
                paddingType = Crypto.PaddingType.PKCS1Padding)

            // If encryption or Base64 encoding yields null, the request is sent with no Signing
            // header.
            encrypted?.let {
                // 2 = Base64.NO_WRAP
                StringUtil.toBase64Encode(it, 2)?.let { encoded ->
                    coreRequest.header["Signing"] = String(encoded)
                }
            }
        }
        // Serialized only after the timestamp and nonce were added, so the body and the signed
        // header carry the same values.
        coreRequest.body = jsonBody.toString().toByteArray()

        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response) {

    }

    open class DataStoreResponse(coreResponse: Response) : ProtocolResponse(coreResponse) {
        var msgCode = -1
        var msg: String = ""
        var data  : JSONObject? = null

        /**
         * True only for msg_code 0; a failed transport, a missing msg_code or any exception leaves
         * msgCode at -1.
         */
        override val isSuccess: Boolean
            get() = msgCode == 0

        init {
            try {
                if (coreResponse.isSuccess) {
                    @Suppress("SpellCheckingInspection")
                    msgCode = contentJSONObject.getInt("msg_code")
                    msg = contentJSONObject.optString("msg")
                    if (msgCode == 0) {
                        // Data is read only on msg_code 0; for example, msg_code 3 keeps data null
                        // while msg still holds the server text.
                        data = contentJSONObject.optJSONObject("data")
                    }
                } else {
                    msg = contentJSONObject.optString("detail")
                }
            } catch (e: Exception) {
                Logger.protocolLog(e.toString(), Logger.LogType.Warning)
                msgCode = -1
                msg = "[Exception] $e"
            }
        }
    }
}
