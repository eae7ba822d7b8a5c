/*
 * Handles the result of the achievements screen launched under a generated request code, and
 * reports it to an optional listener. A result code that the games module flags as an error is
 * reported as a Google logout. Any other code is reported as success, with the code as text. Only
 * a matching result is handled here; other results pass to the base handler.
 */
package com.galvivo.module.googleplaygames

import android.app.Activity
import android.content.Intent
import com.galvivo.HiveActivity
import com.galvivo.ResultAPI
import com.galvivo.logger.LoggerImpl
import com.galvivo.ui.OnActivityLifecycle

class HiveModuleGooglePlayGamesShowAchievementsClosure1x1x1 internal constructor(private val intent: Intent?,
                                private val generatedRequestCode: Int,
                                private val games: HiveModuleGooglePlayGames,
                                private val listener: ((result: ResultAPI) -> Unit)?,) : OnActivityLifecycle() {
    override fun onActivityResult(activity: Activity, requestCode: Int, resultCode: Int, data: Intent?) {
        LoggerImpl.d("[GooglePlayGames] showAchievements - onActivityResult : \nrequestCode: $requestCode\nresultCode: $resultCode\nintent: $intent")
        when (requestCode) {
            generatedRequestCode -> {
                if (games.isGamesActivityResultErrorCode(resultCode)) {
                    listener?.invoke(ResultAPI(-9, ResultAPI.Code.AuthV4GoogleLogout))  // 구글 로그아웃
                } else {
                    listener?.invoke(ResultAPI(0, ResultAPI.Code.Success, resultCode.toString()))
                }
                // Removed only once its own request code arrives, so unrelated results leave it
                // registered.
                HiveActivity.unregisterHiveActivityLifecycleListeners(this)
            }
            else -> super.onActivityResult(activity, requestCode, resultCode, data)
        }
    }
}
