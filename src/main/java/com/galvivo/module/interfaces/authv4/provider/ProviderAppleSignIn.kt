package com.galvivo.module.interfaces.authv4.provider

import android.app.Activity
import com.galvivo.module.HiveModule

/** Sign in with Apple (its web flow) as the AuthV4 provider uses it */
interface ProviderAppleSignIn : HiveModule {
    val appleSignInServiceId: String
    val appleSignInUrlDefinedRedirectUri: String

    /** [callback] gets the authorization code, or null and the reason */
    fun login(activity: Activity, callback: (code: String?, message: String?) -> Unit)
}
