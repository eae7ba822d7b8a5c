/*
 * Shows a vertical list of news banners followed by a single footer row, and sizes each banner
 * from the image's own aspect ratio. Binding reads shared state in NewsV2Activity:
 * downloadBannerList decides whether a banner row is shown or collapsed, and giftPidList with
 * navigation decides whether a gift icon appears. Positions whose banner is missing are collected
 * in notDownloadIndex during binding. The footer shows a refresh button only when some are
 * missing, and that button preloads those images and records them in downloadBannerList.
 */
package com.galvivo.promotion.ui.news

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.View.INVISIBLE
import android.view.View.VISIBLE
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.Space
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.galvivo.core.Logger
import com.galvivo.promotion.R
import com.galvivo.ui.Util
import com.galvivo.ui.effect.setTouchEffect

/**
 * Adapter over banners plus one trailing footer; a null list yields no rows at all, not even the
 * footer.
 */
class NewsV2BannerRecyclerViewAdapter(
  private val activity: Activity,
  private val mItemList: ArrayList<BannerList.Banner>?
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
  private var TYPE_ITEM = 0
  private val TYPE_FOOTER = 1

  /**
   * Positions bound while their pid was absent from downloadBannerList; a position is appended on
   * every such bind, so it can repeat until the footer's refresh clears the list.
   */
  private var notDownloadIndex = arrayListOf<Int>()
  internal var itemClickListener: OnItemClickListener? = null
  /**
   * Width of the RecyclerView, captured when a holder is created and used as the target width for
   * scaling banner heights.
   */
  internal var parentWidth = 0

  fun setOnItemClickListener(itemClickListener: OnItemClickListener) {
    this.itemClickListener = itemClickListener
  }

  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
    // Recorded here because onResourceReady runs later and needs the container width; it stays 0
    // until the first holder is created.
    parentWidth = parent.width
    if (viewType == TYPE_ITEM) {
      val view = LayoutInflater.from(parent.context).inflate(R.layout.promotion_news_banner_item, parent, false)
      return ItemHolder(view)
    } else {
      val view = LayoutInflater.from(parent.context).inflate(R.layout.promotion_news_banner_footer_item, parent, false)
      return FooterHolder(view)
    }
  }

  override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
    if (holder is ItemHolder) {
      val screenSize = Util.getScreenSize(activity)
      val params = (holder.layout.layoutParams as ViewGroup.MarginLayoutParams)
      // Only the first banner gets a top gap, sized as a fraction of screen height (for example
      // 2000 px times 0.05 gives 100 px).
      if (position == 0) {
        val banner_item_marginTop_percent = Util.getFloat(activity, "promotion_news_banner_item_marginTop_percent")
        params.setMargins(0, (screenSize.y * banner_item_marginTop_percent).toInt(), 0, 0)
      } else
        params.setMargins(0, 0, 0, 0)

      mItemList?.let { banner ->
        if (NewsV2Activity.downloadBannerList.containsKey(banner[position].pid).not()) {
          notDownloadIndex.add(position)
          params.height = 0
        } else {
          holder.layout.visibility = VISIBLE

          if (banner[position].image.isNullOrBlank().not()) {
            // Loads at original size so the bitmap's real dimensions give the aspect ratio used
            // for the row height.
            Glide.with(activity)
              .asBitmap()
              .load(banner[position].image)
              .override(Target.SIZE_ORIGINAL)
              .listener(object : RequestListener<Bitmap> {
                override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Bitmap>?, isFirstResource: Boolean): Boolean {
                  Logger.w("[NewsV2BannerRecyclerViewAdapter] onLoadFailed() GlideException: ${e?.toString()}\nGlideException.message: ${e?.message}")
                  return false
                }

                override fun onResourceReady(resource: Bitmap?, model: Any?, target: Target<Bitmap>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
                  Logger.d("[NewsV2BannerRecyclerViewAdapter] onResourceReady() height: ${resource?.height}, width: ${resource?.width}")
                  // Height over width of the bitmap; a 1000 by 400 image gives 0.4, and with
                  // parentWidth 1080 the row becomes 432 px tall.
                  val ratio = (resource?.height ?: 0).toFloat() / (resource?.width ?: 0)
                  params.height = (ratio * parentWidth).toInt()
                  return false
                }
              })
              .into(holder.itemImageView)
          }

          // When giftPidList is null the gift icon keeps whatever visibility the recycled holder
          // last had.
          NewsV2Activity.giftPidList?.let { giftPidList ->
            if (giftPidList.contains(banner[position].pid)) {
              // The icon is shown only when the pid is in the gift list and a non-blank icon URL
              // exists; otherwise visibility is left unchanged.
              NewsV2Activity.navigation?.giftBoxIconUrl?.let { giftBoxIconUrl ->
                if (giftBoxIconUrl.isNullOrBlank().not()) {
                  holder.giftImageView.visibility = VISIBLE
                  Glide.with(activity)
                    .load(giftBoxIconUrl)
                    .into(holder.giftImageView)
                }
              }
            } else {
              holder.giftImageView.visibility = INVISIBLE
            }
          }

          // Badge types other than "gift" fall back to the time icon, the same as "shutdown".
          banner[position].badge?.let { badgeData ->
            when (badgeData.type) {
              "shutdown" -> holder.badgeImageView.setImageResource(R.drawable.promotion_news_v2_badge_time_icon)
              "gift" -> holder.badgeImageView.setImageResource(R.drawable.promotion_news_v2_badge_gift_icon)
              else -> holder.badgeImageView.setImageResource(R.drawable.promotion_news_v2_badge_time_icon)
            }

            holder.badgeTextView.text = badgeData.title
            holder.badgeLayout.visibility = VISIBLE

            // Badge sizing depends on the gift icon's measured height, so the resize waits until
            // layout has measured it.
            if (holder.giftImageView.measuredHeight == 0) {
              holder.itemView.viewTreeObserver.addOnPreDrawListener(object : ViewTreeObserver.OnPreDrawListener {
                override fun onPreDraw(): Boolean {
                  // Returning true lets the frame draw while the listener stays registered for the
                  // next pass.
                  if ((holder as ItemHolder).giftImageView.measuredHeight == 0) {
                    return true
                  } else {
                    if (holder.itemView.viewTreeObserver.isAlive)
                      holder.itemView.viewTreeObserver.removeOnPreDrawListener(this)
                    holder.resizeBadgeLayout()
                    // Returning false cancels this frame so the next one draws with the resized
                    // badge.
                    return false
                  }
                }
              })
            }

          } ?: run {
            // Hidden rather than gone, so the badge still takes up layout space.
            holder.badgeLayout.visibility = INVISIBLE
          }
        }
      }
    } else if (holder is FooterHolder) {
      val screenSize = Util.getScreenSize(activity)
      val params = (holder.layout.layoutParams as ViewGroup.MarginLayoutParams)
      // Footer height and bottom gap are both fractions of screen height; the gap reuses the
      // banner top-margin fraction.
      params.height = (screenSize.y * Util.getFloat(activity, "promotion_news_banner_footer_item_height_percent")).toInt()
      params.setMargins(0, 0, 0, (screenSize.y * Util.getFloat(activity, "promotion_news_banner_item_marginTop_percent")).toInt())

      var bannerCount = 0
      for ((tab, bannerlist) in NewsV2Activity.bannerLists) {
        bannerCount += bannerlist.bannerList.size
      }

      // The footer, and with it the refresh button, is visible only while at least one banner has
      // been collapsed as not downloaded.
      holder.layout.visibility = if (notDownloadIndex.isNotEmpty()) VISIBLE else INVISIBLE

      holder.refreshButton.setTouchEffect(clickEffectColor = Color.argb(66, 0, 0, 0)) {
        // Each missing image is preloaded into the disk cache only, bypassing the memory cache;
        // each success records it as downloaded and rebinds the list so its row expands.
        for (index in notDownloadIndex) {
          mItemList?.let { banner ->
            Glide.with(activity)
              .load(banner[index].image)
              .skipMemoryCache(true)
              .diskCacheStrategy(DiskCacheStrategy.DATA)
              .listener(object : RequestListener<Drawable> {
                override fun onLoadFailed(exception: GlideException?, model: Any?, target: Target<Drawable>?, isFirstResource: Boolean): Boolean {
                  Logger.w("[NewsV2BannerRecyclerViewAdapter] load(${banner[index].image}) onLoadFailed()\nGlideException: $exception")
                  return false
                }

                override fun onResourceReady(resource: Drawable?, model: Any?, target: Target<Drawable>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
                  Logger.d("[NewsV2BannerRecyclerViewAdapter] load(${banner[index].image}) onResourceReady()\n")
                  NewsV2Activity.downloadBannerList.put(banner[index].pid, banner[index].image)
                  notifyDataSetChanged()
                  return false
                }
              })
              .preload()
          }
        }
        // Cleared right away so that the rebind triggered next collects again the positions that
        // are still missing.
        notDownloadIndex.clear()
        notifyDataSetChanged()
      }
    }
  }

  override fun getItemViewType(position: Int): Int {
    // The footer sits at index size, one past the last banner.
    return mItemList?.let { if (position == it.size) TYPE_FOOTER else TYPE_ITEM } ?: TYPE_ITEM
  }

  override fun getItemCount(): Int {
    // One extra slot for the footer.
    return mItemList?.let { it.size + 1 } ?: 0
  }


  // List Item
  inner class ItemHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    /**
     * Row container whose margins and height are changed directly during binding.
     */
    internal val layout: ConstraintLayout = itemView.findViewById(R.id.bannerItem_layout)
    internal val itemImageView: AppCompatImageView = itemView.findViewById(R.id.promotion_news_banner_item_imageView)
    internal val giftImageView: AppCompatImageView = itemView.findViewById(R.id.promotion_news_banner_item_gift_imageView)
    internal val badgeLayout: ConstraintLayout = itemView.findViewById(R.id.promotion_news_banner_item_badge_layout)
    internal val badgeImageView: AppCompatImageView = itemView.findViewById(R.id.promotion_news_banner_item_badge_icon_image)
    internal val badgeTextView: TextView = itemView.findViewById(R.id.promotion_news_banner_item_badge_text)
    internal val badgeSpaceLeft: Space = itemView.findViewById(R.id.promotion_news_banner_badge_marginLeft)
    internal val badgeSpaceBottom: Space = itemView.findViewById(R.id.promotion_news_banner_badge_marginBottom)

    /**
     * Design sizes for the gift icon, badge and badge font; only their ratios are used, so the
     * badge scales with the icon.
     */
    private val TABLET_GIFT_ICON_HEIGHT = 52f
    private val TABLET_BADGE_LAYOUT_HEIGHT = 28f
    private val TABLET_BADGE_FONT_HEIGHT = 12f

    private val MOBILE_GIFT_ICON_HEIGHT = 32f
    private val MOBILE_BADGE_LAYOUT_HEIGHT = 20f
    private val MOBILE_BADGE_FONT_HEIGHT = 9f

    init {
      itemImageView.setTouchEffect(clickEffectColor = Color.argb(66, 0, 0, 0), mode = PorterDuff.Mode.DARKEN) {
        // Reports clicks only while the holder has a valid adapter position, and passes the view
        // given to the touch-effect callback.
        this@ItemHolder.absoluteAdapterPosition.takeUnless { it == RecyclerView.NO_POSITION }?.let { position ->
          itemClickListener?.let { listener -> listener.onItemClick(it, position) }
        }
      }
    }

    /**
     * Sizes the badge in proportion to the gift icon's current height; the badge-binding code
     * calls it only from its pre-draw listener, once that height is non-zero.
     */
    fun resizeBadgeLayout() {
      val gitHeight = giftImageView.height
      val isTablet = activity.resources.getBoolean(R.bool.com_galvivo_sdk_ui_is_tablet)
      // Mobile: 20/32 = 0.625 of icon height for the badge, 9/32 ≈ 0.28 for text.
      val badgeLayoutHeightPercent = if (isTablet) TABLET_BADGE_LAYOUT_HEIGHT / TABLET_GIFT_ICON_HEIGHT else MOBILE_BADGE_LAYOUT_HEIGHT / MOBILE_GIFT_ICON_HEIGHT
      val badgeTextSizePercent = if (isTablet) TABLET_BADGE_FONT_HEIGHT / TABLET_GIFT_ICON_HEIGHT else MOBILE_BADGE_FONT_HEIGHT / MOBILE_GIFT_ICON_HEIGHT
      // Converts pixels to sp because textSize is set in scaled pixels: a 64 px icon on mobile
      // gives 18 px, which is 9 sp at scaledDensity 2.
      val badgeTextSize = gitHeight * badgeTextSizePercent / activity.resources.displayMetrics.scaledDensity

      // Fresh params replace the old ones, so the badge is constrained again to the right of the
      // left spacer and above the bottom spacer.
      val params = ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT, (gitHeight * badgeLayoutHeightPercent).toInt())
      params.startToEnd = badgeSpaceLeft.id
      params.bottomToTop = badgeSpaceBottom.id
      badgeLayout.layoutParams = params
      badgeTextView.textSize = badgeTextSize
    }
  }

  // List Footer
  inner class FooterHolder(footer: View) : RecyclerView.ViewHolder(footer) {
    internal val layout: ConstraintLayout = footer.findViewById(R.id.footerItem_layout)
    internal val refreshButton: AppCompatImageView = footer.findViewById(R.id.refreshButton)
  }

  /**
   * Receives the clicked view and the adapter position of the banner.
   */
  public interface OnItemClickListener {
    fun onItemClick(v: View?, position: Int)
  }
}
