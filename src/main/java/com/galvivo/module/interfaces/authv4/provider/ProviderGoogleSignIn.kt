package com.galvivo.module.interfaces.authv4.provider

import com.galvivo.module.HiveModule

/** Google Sign-In as the AuthV4 Google provider uses it */
interface ProviderGoogleSignIn : HiveModule {
    val googleAppId: String
    val googleServerClientId: String
    /** the account signed in last, or null */
    val currentAccount: GoogleAccount?

    fun setRequestEmail(requestOptionsEmail: Boolean)
    fun setRequestServerAuthCode(requestOptionsServerAuthCode: Boolean)

    /** signs in without a screen when the account allowed it before */
    fun silentSignIn(listener: (isSuccessful: Boolean, message: String?, result: GoogleAccount?) -> Unit)

    /** signs in with Google's account chooser */
    fun signIn(listener: (isSuccessful: Boolean, message: String?, result: GoogleAccount?) -> Unit)

    fun signOut(listener: (isSuccessful: Boolean, message: String?) -> Unit)

    interface GoogleAccount {
        val openId: String?
        val openIdToken: String?
        val displayName: String?
        val photoUrl: String?
        val email: String?
        val serverAuthCode: String?
    }
}
