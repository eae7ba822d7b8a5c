package com.galvivo.promotion

import android.app.Activity
import android.os.Bundle
import com.galvivo.ui.OnActivityLifecycle
import com.galvivo.ui.Resource
import com.galvivo.ui.dialog.HiveDefaultPopupDialog

/** tells the player the event link is not valid (any more) */
internal class PromotionImplShowEngagementErrorDialogClosure : OnActivityLifecycle() {
    override fun onCreate(activity: Activity, savedInstanceState: Bundle?) {
        HiveDefaultPopupDialog.Builder(activity)
            .setMessage(Resource.getString(activity, "hive_promotion_engagement_error") ?: "")
            .setMainButton(activity.getString(android.R.string.ok)) { }
            .let { it as HiveDefaultPopupDialog.Builder }
            .setDismissListener { activity.finish() }
            .create()
            .show()
    }
}
