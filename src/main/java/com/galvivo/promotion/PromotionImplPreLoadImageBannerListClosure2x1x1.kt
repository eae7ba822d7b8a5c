package com.galvivo.promotion

import android.graphics.drawable.Drawable
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.galvivo.logger.LoggerImpl
import com.galvivo.promotion.ui.news.BannerList
import com.galvivo.promotion.ui.news.NewsV2Activity
import java.util.concurrent.atomic.AtomicInteger
import kotlin.coroutines.resume
import kotlinx.coroutines.CancellableContinuation

/** a news banner image on disk: the news list shows only those; the last one resumes the preload */
internal class PromotionImplPreLoadImageBannerListClosure2x1x1(
    private val banner: BannerList.Banner,
    private val current: AtomicInteger,
    private val total: Int,
    private val continuation: CancellableContinuation<Boolean>
) : RequestListener<Drawable> {

    override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>?, isFirstResource: Boolean): Boolean {
        LoggerImpl.w("[Promotion::preLoadImageBannerList] ${banner.image} failed : $e")
        done()
        return false
    }

    override fun onResourceReady(resource: Drawable?, model: Any?, target: Target<Drawable>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
        NewsV2Activity.downloadBannerList[banner.pid] = banner.image
        done()
        return false
    }

    private fun done() {
        if (current.incrementAndGet() == total && continuation.isActive) continuation.resume(true)
    }
}
