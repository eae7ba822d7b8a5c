/*
 * Obtains a reCAPTCHA token for a custom "SIGNIN" action and reports it to a callback as an
 * integer code plus token. The library client is created lazily. Two metadata lookups decide
 * whether reCAPTCHA is enabled and which site key to use, and only when both pass is the client
 * built and cached. execute resolves the client on the IO dispatcher, then runs the action on the
 * main dispatcher. Code 0 means a non-empty token, and every failure path maps to a nonzero code
 * through handleFailure or fixed values.
 */
package com.galvivo.authv4.google.recaptcha

import com.google.android.gms.common.api.ApiException
import com.google.android.recaptcha.RecaptchaAction
import com.google.android.recaptcha.RecaptchaClient
import com.google.android.recaptcha.RecaptchaException
import com.galvivo.Configuration
import com.galvivo.HiveActivity
import com.galvivo.Logger
import com.galvivo.ResultAPI
import com.galvivo.logger.LoggerImpl
import kotlin.coroutines.resume
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import org.json.JSONObject

object Recaptcha {
    /**
     * Set only by a successful init, so after a disabled, keyless or failed init each later
     * getClient call repeats the metadata lookups and the init.
     */
    internal var recaptchaClient: RecaptchaClient? = null
    internal suspend fun getClient(): RecaptchaClient? {
        return this.recaptchaClient ?: initializeRecaptchaClient()
    }


    private suspend fun initializeRecaptchaClient(): RecaptchaClient? {
        // Each of these helpers fetches "recaptcha_info_list" on its own, so one initialization
        // requests that metadata twice.
        val isRecaptchaEnabled: Boolean = isRecaptchaEnable()
        val siteKey: String = getRecaptchaSiteKey()
        return suspendCancellableCoroutine { continuation ->
            if (isRecaptchaEnabled.not() || siteKey.isBlank()) {
                if (continuation.isActive) {
                    continuation.resume(null)
                }
            } else {
                CoroutineScope(Dispatchers.Main).launch {
                    com.google.android.recaptcha.Recaptcha.getClient(
                        HiveActivity.getRecentActivity().application,
                        siteKey
                    )
                        .onSuccess { result ->
                            LoggerImpl.d("[Recaptcha] init success.")
                            recaptchaClient = result
                            if (continuation.isActive) {
                                continuation.resume(result)
                            }
                        }.onFailure {
                            handleFailure("init", it)
                            if (continuation.isActive) {
                                continuation.resume(null)
                            }
                        }
                }
            }
        }
    }

    fun execute(listener: (Int, String?) -> Unit) {
        CoroutineScope(Dispatchers.IO).launch {
            val client = getClient()
            if (client == null) {
                // -3 covers every null-client case: disabled, blank key or failed init. This
                // callback runs on the IO dispatcher, while the others run on Main.
                listener.invoke(-3, null)
            } else {
                withContext(Dispatchers.Main) {
                    client.execute(RecaptchaAction.custom("SIGNIN"))
                        .onSuccess {
                            // An empty token is reported as -1, not as success.
                            if (it.isNotEmpty()) {
                                LoggerImpl.d("[Recaptcha] execute success.")
                                listener.invoke(0, it)
                            } else {
                                LoggerImpl.w("[Recaptcha] execute token is empty.")
                                listener.invoke(-1, null)
                            }
                        }.onFailure {
                            listener.invoke(handleFailure("execute", it), null)
                        }
                }
            }
        }
    }

    /**
     * Returns the listener's code. An ApiException gives its status code. A RecaptchaException
     * gives its error-code ordinal, with ordinal 0 turned into -1 so it cannot be mistaken for
     * success 0 (ordinal 3 stays 3). Anything else gives -2.
     */
    internal fun handleFailure(callFrom: String, t: Throwable): Int {
        return when (t) {
            is ApiException -> {
                LoggerImpl.w("[Recaptcha] $callFrom failed(${t.statusCode}): \n  ApiException(${t.status})")
                t.statusCode
            }
            is RecaptchaException -> {
                LoggerImpl.w("[Recaptcha] $callFrom failed(${t.errorCode}): \n  RecaptchaException(${t.errorMessage})")
                if (t.errorCode.ordinal == 0) -1
                else t.errorCode.ordinal
            }
            else -> {
                LoggerImpl.w("[Recaptcha] $callFrom failed(-2): \n  Other failures($t)")
                -2
            }
        }
    }

    private suspend fun isRecaptchaEnable(): Boolean {
        // The match is case-sensitive, so "True" is treated as disabled. A missing list or key
        // gives "", which also means disabled.
        val enable = (recaptchaInfoList()?.optString("is_recaptcha") ?: "").let {
            (it == "1" || it == "TRUE" || it == "true")
        }
        Logger.d("[Recaptcha] isRecaptchaEnable: $enable")
        return enable
    }

    private suspend fun getRecaptchaSiteKey(): String {
        val siteKey = (recaptchaInfoList()?.optString("site_key") ?: "")
        Logger.d("[Recaptcha] recaptchaSiteKey: $siteKey")
        return siteKey
    }

    // Reads the "recaptcha_info_list" metadata entry as a JSON object, or null when unavailable.
    private suspend fun recaptchaInfoList(): JSONObject? = suspendCancellableCoroutine { continuation ->
        Configuration.getMetaData("recaptcha_info_list", false,
            object : Configuration.GetMetaDataListener {
                override fun onGetMetaData(result: ResultAPI, data: String) {
                    if (continuation.isActive) {
                        // The ResultAPI status is not checked. Data that is not a JSON object
                        // resolves to null instead of throwing.
                        continuation.resume(runCatching { JSONObject(data) }.getOrNull())
                    }
                }
            })
    }
}
