package com.galvivo.promotion

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.galvivo.HiveActivity
import com.galvivo.Promotion
import com.galvivo.ResultAPI
import com.galvivo.logger.LoggerImpl
import com.galvivo.ui.HiveUiActivity
import com.galvivo.ui.OnActivityLifecycle
import com.galvivo.ui.Resource
import com.galvivo.ui.dialog.HiveDefaultPopupDialog

/** the exit popup the server words: leaving tells the game to exit (NEED_TO_EXIT), staying closes it; the choice is logged */
internal class PromotionImplShowExitClosure(
    private val fApiName: String,
    private val listener: Promotion.PromotionViewListener?
) : (PromotionNetwork.Api) -> Unit {

    override fun invoke(api: PromotionNetwork.Api) {
        val failure = when {
            api.response.result.isFailure() -> ResultAPI(-5, ResultAPI.Code.PromotionNetworkError)
            api.response.isFailure() -> ResultAPI(-8, ResultAPI.Code.PromotionServerResponseError, api.response.resultMessage)
            PromotionImpl.mShowingExit -> ResultAPI(-3, ResultAPI.Code.PromotionAlreadyShowing, "Duplicated Call of : $fApiName")
            else -> null
        }
        if (failure != null) {
            LoggerImpl.apiCallbackLog(Promotion.TAG, fApiName, failure.toString())
            listener?.onPromotionView(failure, Promotion.PromotionViewResultType.CLOSED)
            return
        }

        PromotionImpl.mShowingExit = true
        val content = api.response.contentJSONObject
        val intent = Intent().putExtra("hive_ui_activity_child_style", "Promotion")
        HiveUiActivity.launch(HiveActivity.getRecentActivity(), intent, object : OnActivityLifecycle() {
            override fun onCreate(activity: Activity, savedInstanceState: Bundle?) {
                var selected = "cancel"
                HiveDefaultPopupDialog.Builder(activity)
                    .setTitle(content.optString("title"))
                    .setMessage(content.optString("message"))
                    .setMainButton(Resource.getString(activity, "hive_promotion_exit_button_exit") ?: "Exit") { selected = "exit" }
                    .setSubButton(Resource.getString(activity, "hive_promotion_exit_button_cancel") ?: "Cancel") { selected = "cancel" }
                    .let { it as HiveDefaultPopupDialog.Builder }
                    .setDismissListener {
                        PromotionImpl.logExit(selected)
                        PromotionImpl.mShowingExit = false
                        activity.finish()
                        val type = if (selected == "exit") Promotion.PromotionViewResultType.NEED_TO_EXIT else Promotion.PromotionViewResultType.CLOSED
                        LoggerImpl.apiCallbackLog(Promotion.TAG, fApiName, "${ResultAPI()} $type")
                        listener?.onPromotionView(ResultAPI(), type)
                    }
                    .create()
                    .show()
                listener?.onPromotionView(ResultAPI(), Promotion.PromotionViewResultType.OPENED)
            }
        })
    }
}
