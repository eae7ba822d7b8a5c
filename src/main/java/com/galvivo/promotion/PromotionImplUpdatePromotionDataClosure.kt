package com.galvivo.promotion

import android.os.Handler
import android.os.Looper
import kotlinx.coroutines.CoroutineScope

/** fetches the news data again while updates are asked for, then runs the showPromotion that waited */
@Suppress("FunctionName")
internal fun PromotionImplUpdatePromotionDataClosure(): suspend CoroutineScope.() -> Unit = {
    try {
        while (PromotionImpl.waitingUpdate.getAndSet(false)) {
            PromotionImpl.requestNavigation()
        }
    } finally {
        PromotionImpl.runningUpdate.set(false)
        PromotionImpl.waitingShow.getAndSet(null)?.let { Handler(Looper.getMainLooper()).post(it) }
    }
}
