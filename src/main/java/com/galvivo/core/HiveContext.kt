package com.galvivo.core

import android.app.Activity
import android.content.Context
import android.content.res.Configuration as AndroidConfiguration
import java.util.Locale

/**
 * The context the SDK's views take their resources from, in the game's language.
 */
object HiveContext {
    private var locale: Locale? = null

    /** @param language game language code ("en", "zh-hans", ...); blank keeps the device's */
    fun updateLocale(language: String) {
        locale = language.takeIf { it.isNotBlank() }?.let {
            when (it.lowercase(Locale.US)) {
                "zh-hans" -> Locale.SIMPLIFIED_CHINESE
                "zh-hant" -> Locale.TRADITIONAL_CHINESE
                else -> Locale(it)
            }
        }
    }

    fun getResourceContext(): Context = localized(HiveCoreInitializer.initContext)

    internal fun localized(context: Context): Context {
        val wanted = locale ?: return context
        val config = AndroidConfiguration(context.resources.configuration)
        config.setLocale(wanted)
        return context.createConfigurationContext(config)
    }
}

/** the resources of [activity] in the game's language */
fun getResourceContext(activity: Activity): Context {
    HiveContext.updateLocale(Configuration.gameLanguage)
    return HiveContext.localized(activity)
}
