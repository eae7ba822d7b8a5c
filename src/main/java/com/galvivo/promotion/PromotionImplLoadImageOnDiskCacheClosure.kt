package com.galvivo.promotion

import android.graphics.drawable.Drawable
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.galvivo.logger.LoggerImpl

internal class PromotionImplLoadImageOnDiskCacheClosure(private val url: String) : RequestListener<Drawable> {

    override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>?, isFirstResource: Boolean): Boolean {
        LoggerImpl.w("[Promotion::loadImageOnDiskCache] $url failed : $e")
        return false
    }

    override fun onResourceReady(resource: Drawable?, model: Any?, target: Target<Drawable>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
        LoggerImpl.d("[Promotion::loadImageOnDiskCache] $url cached")
        return false
    }
}
