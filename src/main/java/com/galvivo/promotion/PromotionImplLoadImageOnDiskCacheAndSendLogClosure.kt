package com.galvivo.promotion

import android.graphics.drawable.Drawable
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.galvivo.analytics.AnalyticsImpl
import com.galvivo.logger.LoggerImpl
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger

/** counts the promotion images put on disk; the last one reports how many of them came and how long it took */
internal class PromotionImplLoadImageOnDiskCacheAndSendLogClosure(
    private val url: String,
    private val fails: AtomicInteger,
    private val total: Int,
    private val startTime: Long,
    private val current: AtomicInteger
) : RequestListener<Drawable> {

    override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>?, isFirstResource: Boolean): Boolean {
        LoggerImpl.w("[Promotion::loadImageOnDiskCacheAndSendLog] $url failed : $e")
        fails.incrementAndGet()
        done()
        return false
    }

    override fun onResourceReady(resource: Drawable?, model: Any?, target: Target<Drawable>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
        done()
        return false
    }

    private fun done() {
        if (current.incrementAndGet() == total) {
            val downloadTime = TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - startTime)
            AnalyticsImpl.sendPromotionImageDownloadLog(downloadTime, total, total - fails.get())
        }
    }
}
