/*
 * Runs reCAPTCHA and reports module versions. Both methods tolerate a missing reCAPTCHA library:
 * execution reports a failure code to the listener, and version lookup leaves out the library's
 * entry.
 */
package com.galvivo.authv4.google.recaptcha

import com.galvivo.HiveActivity
import com.galvivo.logger.LoggerImpl
import com.galvivo.module.ModuleCheckName
import com.galvivo.module.interfaces.authv4.GoogleRecaptcha

import java.util.HashMap
import java.util.Properties

internal class HiveModuleGoogleRecaptcha : GoogleRecaptcha {
    override fun executeRecaptcha(listener: (Int, String?) -> Unit) {
        runCatching {
            // Throws if the reCAPTCHA class is not on the classpath, which jumps to onFailure
            // before execute is reached.
            Class.forName("com.google.android.recaptcha.Recaptcha")
            // The callback's code and string go to the listener unchanged.
            Recaptcha.execute { i, s -> listener(i, s) }
        }.onFailure {
            LoggerImpl.w("Execute Recaptcha failed: $it")
            // Any failure here reports -4 with a null string, so the listener is still called
            // exactly once.
            listener(-4, null)
        }
    }

    override fun getVersionInfo(): Map<String, String> {
        val versionInfo = HashMap<String, String>()
        // This entry is set before the lookup below, so it is returned even when that lookup
        // fails.
        versionInfo[ModuleCheckName.hive_Authv4_Google_Recaptcha] = "25.1.3"
        // A missing resource or a failed property read is swallowed, and the
        // play_Services_Recaptcha entry is then left out.
        runCatching {
            val properties = Properties()
            val classLoader = HiveActivity.getRecentActivity().classLoader
            properties.load(classLoader.getResourceAsStream("recaptcha.properties"))
            versionInfo[ModuleCheckName.play_Services_Recaptcha] = properties.getProperty("version")
        }
        return versionInfo
    }
}
