package com.galvivo.module.interfaces.promotion

import android.app.Activity
import com.galvivo.module.HiveModule

/** Google Play's in-app review, the native review promotion opens */
interface GoogleInAppReview : HiveModule {
    fun launchReviewFlow(activity: Activity)
}
