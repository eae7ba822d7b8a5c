package com.galvivo.promotion.ui

import android.graphics.drawable.Drawable
import android.view.View
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.galvivo.logger.LoggerImpl

/** the image banner's image: shown with the dialog once it came (and its opening logged), else the banner closes */
internal class PromotionViewImageBannerShow2(
    private val imageUrl: String?,
    private val view: PromotionViewImageBanner
) : RequestListener<Drawable> {

    override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>?, isFirstResource: Boolean): Boolean {
        LoggerImpl.w("[PromotionViewImageBanner] $imageUrl failed : $e")
        view.buttonClickedListener?.onClose()
        return false
    }

    override fun onResourceReady(resource: Drawable?, model: Any?, target: Target<Drawable>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
        view.visibility = View.VISIBLE
        view.targetMainLayout?.visibility = View.VISIBLE
        runCatching { view.promotionViewImageViewBanner }.getOrNull()?.onLoadingComplete(view.mWebViewInfo)
        return false
    }
}
