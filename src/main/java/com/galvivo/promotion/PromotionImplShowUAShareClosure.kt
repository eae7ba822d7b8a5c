package com.galvivo.promotion

import android.app.Activity
import android.os.Bundle
import com.galvivo.Promotion
import com.galvivo.ResultAPI
import com.galvivo.ui.OnActivityLifecycle

/** the share popup in a HiveUiActivity; the game hears when it closes */
internal class PromotionImplShowUAShareClosure(
    private val inviteMessage: String,
    private val inviteLink: String,
    private val isIdentifier: Boolean,
    private val listener: Promotion.PromotionShareListener
) : OnActivityLifecycle() {
    override fun onCreate(activity: Activity, savedInstanceState: Bundle?) {
        PromotionUAShareDialog(activity, inviteMessage, inviteLink, isIdentifier).apply {
            setOnDismissListener {
                activity.finish()
                listener.onPromotionShare(ResultAPI())
            }
        }.show()
    }
}
