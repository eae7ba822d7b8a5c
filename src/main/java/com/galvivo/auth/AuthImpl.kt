package com.galvivo.auth

import com.galvivo.standalone.HiveLifecycle
import com.galvivo.core.Configuration

/**
 * The v1 Auth of the SDK (login center): its state as the data interface, the maintenance popup and
 * the Facebook social calls read it. This game signs in through AuthV4; v1 is never initialized here.
 */
object AuthImpl {
    /** how the v1 account was logged in, or null */
    var loginType: AuthDataInterface.LoginType? = null
        internal set

    /** the v1 account, or null */
    internal var account: AuthDataInterface.Account? = null
        internal set

    private var initialized = false

    fun isInitialize(): Boolean = initialized || HiveLifecycle.isInitializeSdkV1

    /** forgets the v1 state of this run (the maintenance popup's exit) */
    fun memoryReset() {
        initialized = false
        loginType = null
        account = null
    }

    /** the Facebook permissions the v1 login asks for */
    fun setFacebookPermission(permissions: List<String>) {
        Configuration.facebookPermissionList = permissions
    }
}
