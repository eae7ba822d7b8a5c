/*
 * Stand-in for reCAPTCHA Enterprise for Android (com.google.android.recaptcha, not served here): a client
 * per site key that answers an action with a token of its own naming the site key and the action.
 * Only the members the SDK calls.
 */
package com.google.android.recaptcha

import android.app.Application
import java.util.UUID

object Recaptcha {
    suspend fun getClient(application: Application, siteKey: String): Result<RecaptchaClient> =
        if (siteKey.isBlank()) Result.failure(RecaptchaException(RecaptchaErrorCode.INVALID_SITEKEY, "site key is empty"))
        else Result.success(RecaptchaClient(siteKey))
}

class RecaptchaClient internal constructor(private val siteKey: String) {
    suspend fun execute(action: RecaptchaAction): Result<String> = Result.success("$siteKey.${action.action}.${UUID.randomUUID()}")
}

class RecaptchaAction private constructor(val action: String) {
    companion object {
        fun custom(customAction: String) = RecaptchaAction(customAction)
    }
}

enum class RecaptchaErrorCode { UNKNOWN_ERROR, INVALID_SITEKEY }

class RecaptchaException(val errorCode: RecaptchaErrorCode, val errorMessage: String) : Exception(errorMessage)
