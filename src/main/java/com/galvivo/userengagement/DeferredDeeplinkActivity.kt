package com.galvivo.userengagement

import android.content.Context

/** the deferred deep link data the user-engagement module keeps (SharedPreferences) until the download is reported */
object DeferredDeeplinkActivity {
    private const val PREFERENCES = "hive_deferred_deeplink"

    fun getSharedPreferencesData(context: Context, key: String): String =
        context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getString(key, "") ?: ""

    fun removeSharedPreferencesData(context: Context, key: String) {
        context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit().remove(key).apply()
    }
}
