/*
 * Reads the signature field from a successful response and posts it to the callback through the
 * given handler. An unsuccessful response, or an exception while reading, leaves the signature
 * null, so null tells the caller it failed.
 */
package com.galvivo.iapv4

import android.os.Handler
import com.galvivo.logger.LoggerImpl
import com.galvivo.protocol.iapv4.Signature

internal class IapV4NetworkSignatureClosure2(
    private val handler: Handler,
    private val callback: (String?) -> Unit
) : (Signature) -> Unit {
    override fun invoke(response: Signature) {
        var signature: String? = null
        if (response.response.isSuccess) {
            try {
                signature = response.response.contentJSONObject.optString("signature")
            } catch (e: Exception) {
                LoggerImpl.wL("create ResponseSignature Exception: $e, \noriginal: ${response.response}")
                LoggerImpl.wR("create ResponseSignature Exception: $e")
            }
        }
        handler.post {
            callback(signature)
        }
    }
}
