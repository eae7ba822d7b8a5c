/*
 * Each invocation returns whatever activity HiveActivity.getRecentActivity reports at that moment.
 */
package com.galvivo.module.googleplaygames

import android.app.Activity
import com.galvivo.HiveActivity

internal object HiveModuleGooglePlayGamesActivityClosure2 : () -> Activity {
    override fun invoke(): Activity = HiveActivity.getRecentActivity()
}
