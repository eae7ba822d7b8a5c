package com.galvivo.authv4

import android.content.Context
import androidx.startup.Initializer
import com.galvivo.authv4.devicemanagement.DeviceManagement
import com.galvivo.authv4.google.recaptcha.HiveModuleGoogleRecaptcha
import com.galvivo.base.HiveInitializer
import com.galvivo.module.HiveModuleManager
import com.galvivo.module.googlebase.HiveModuleGoogleBase
import com.galvivo.module.googleplaygames.HiveModuleGooglePlayGames
import com.galvivo.module.googlesignin.HiveModuleGoogleSignIn

/** Start-up initializer of sign-in: registers AuthV4 and the Google modules it signs in through, and device management. */
class AuthV4Initializer : Initializer<AuthV4Initializer> {
    override fun create(context: Context): AuthV4Initializer {
        HiveModuleManager.discover(AuthV4Impl)
        HiveModuleManager.discover(DeviceManagement)
        HiveModuleManager.discover(HiveModuleGoogleBase())
        HiveModuleManager.discover(HiveModuleGoogleSignIn(context))
        HiveModuleManager.discover(HiveModuleGooglePlayGames(context))
        HiveModuleManager.discover(HiveModuleGoogleRecaptcha())
        return this
    }

    override fun dependencies(): List<Class<out Initializer<*>>> = listOf(HiveInitializer::class.java)
}
