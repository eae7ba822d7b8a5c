package com.galvivo.promotion.ui.news

import android.app.Activity
import android.graphics.Color
import android.graphics.PorterDuff
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.widget.TextViewCompat
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.galvivo.core.HiveKeys
import com.galvivo.core.Logger
import com.galvivo.core.Configuration
import com.galvivo.core.configuration.HiveTheme
import com.galvivo.core.put
import com.galvivo.promotion.R
import com.galvivo.ui.Util
import com.galvivo.ui.effect.setTouchEffect
import org.json.JSONObject

class NewsV2TabRecyclerViewAdapter(
    private val activity: Activity,
    private val mItemList: ArrayList<Navigation.Menu>,
    index: Int,
    val clickedTimeList: JSONObject
) : RecyclerView.Adapter<NewsV2TabRecyclerViewAdapter.TabItemHolder>() {

    interface OnItemClickListener {
        fun onItemClick(v: View?, position: Int)
    }

    private var itemClickListener: OnItemClickListener? = null
    fun setOnItemClickListener(itemClickListener: OnItemClickListener) {
        this.itemClickListener = itemClickListener
    }

    private var isSelectedItem: Int = index
    private var selectedItemHolder: TabItemHolder? = null
    private var parentHeight = 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TabItemHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.promotion_news_tab_item, parent, false)

        if (parentHeight == 0 && parent.height != 0)
            parentHeight = parent.height

        return TabItemHolder(view)
    }

    private fun getTabListMargin(): Int {
        val tabListMargin =
            if (Util.isTable(activity))
                parentHeight * 0.0315
            else
                parentHeight * 0.0352
        return tabListMargin.toInt()
    }

    private fun getHolderHeightInLandScape(holder: TabItemHolder): Int {
        return if (parentHeight != 0) { // onCreateViewHolder()에서 부모 높이를 얻었을 경우
            (if (Util.isTable(activity)) (parentHeight - getTabListMargin()) / 6.5 else (parentHeight - getTabListMargin()) / 5.5).toInt()
        } else { // 부모 높이를 얻기 전에 실행되었을 경우
            val displaySize = Util.getScreenSize(activity)
            val iHeightPercent = Util.getFloat(activity, "promotion_news_tab_item_height_percent")
            (displaySize.y * iHeightPercent).toInt()
        }
    }

    override fun onBindViewHolder(holder: TabItemHolder, position: Int) {
        val displaySize = Util.getScreenSize(activity)
        val holderLayoutParams = holder.layout.layoutParams as ViewGroup.MarginLayoutParams

        val isPortrait = Util.isPortrait(activity)
        if (!isPortrait)
            holderLayoutParams.height = getHolderHeightInLandScape(holder)

        val icon = mItemList[position].icon
        holder.onIconUrl = icon?.onLightDark ?: ""
        holder.offIconUrl = if (Configuration.hiveTheme == HiveTheme.HiveLight) icon?.offLight ?: "" else icon?.offDark ?: ""
        holder.name.text = mItemList[position].title

        try {
            val id = mItemList[position].id.toString()
            val clickedItem = clickedTimeList.optJSONObject(id)

            val clickedTime = clickedItem?.optLong("click_time") ?: 0L

            if (mItemList[position].lastBannerUpdated > clickedTime)
                holder.badge.visibility = View.VISIBLE
            else
                holder.badge.visibility = View.INVISIBLE
        } catch (e: Exception) {
            Logger.w("Set News Badge error: ${e.message}")
        }

        holder.offItem()

        if (Util.isPortrait(activity)) {
            val textSize =
                (Util.getFloat(activity, "promotion_news_tab_item_text_size_percent") * displaySize.x) / activity.resources.displayMetrics.scaledDensity
            holder.name.textSize = textSize
            val lastItemIndex = mItemList.size - 1
            val marginPx = (Util.getFloat(activity, "promotion_news_tab_list_margin") * displaySize.x).toInt()
            if (position == 0) holderLayoutParams.setMargins(
                marginPx,
                0,
                0,
                0
            ) else if (position == lastItemIndex) holderLayoutParams.setMargins(0, 0, marginPx, 0)
            else holderLayoutParams.setMargins(0, 0, 0, 0)
        } else {
            val textSize =
                (Util.getFloat(activity, "promotion_news_tab_item_text_size_percent") * displaySize.y) / activity.resources.displayMetrics.scaledDensity
            val textMinSize =
                (Util.getFloat(activity, "promotion_news_tab_item_text_min_size_percent") * displaySize.y) / activity.resources.displayMetrics.scaledDensity
            runCatching {
                TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(holder.name, textMinSize.toInt(), textSize.toInt(), 1, 2)
            }.onFailure {
                Logger.w("TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration() onFailure")
            }

            val fLineSpacing = Util.getFloat(activity, "promotion_news_tab_item_text_spacing_percent")
            holder.name.setLineSpacing(0f, fLineSpacing)
            val lastItemIndex = mItemList.size - 1
            val marginPx = (Util.getFloat(activity, "promotion_news_tab_list_margin") * displaySize.y).toInt()
            if (position == 0) holderLayoutParams.setMargins(
                0,
                marginPx,
                0,
                0
            ) else if (position == lastItemIndex) holderLayoutParams.setMargins(0, 0, 0, marginPx)
            else holderLayoutParams.setMargins(0, 0, 0, 0)
        }

        if (isSelectedItem == position) {
            setSelectedItemHolder(holder, position)
        }
    }

    override fun getItemCount() = mItemList.size

    inner class TabItemHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        internal var onIconUrl = ""
        internal var offIconUrl = ""
        internal val layout: ConstraintLayout = itemView.findViewById(R.id.tabItem_layout)
        internal val background: AppCompatImageView = itemView.findViewById(R.id.tabItem_background)
        internal val overlay_background: AppCompatImageView = itemView.findViewById(R.id.tabItem_overlay_background)
        internal val icon: AppCompatImageView = itemView.findViewById(R.id.tabItem_icon)
        internal val badge: AppCompatImageView = itemView.findViewById(R.id.tabItem_badge)
        internal val name: AppCompatTextView = itemView.findViewById(R.id.tabItem_textView)
        internal var textViewLayout: ConstraintLayout? = null

        fun onItem() {
            try {
                background.visibility = View.VISIBLE
                overlay_background.visibility = View.INVISIBLE
                name.setTextColor(activity.resources.getColor(R.color.colorWhite))

                Glide.with(activity).load(onIconUrl).into(icon)
                if (Util.isPortrait(activity)) {
                    textViewLayout?.visibility = View.VISIBLE
                }
            } catch (e: Exception) {
                Logger.w("[NewsV2TabRecyclerViewAdapter] onItem() \ne: ${e.message}")
            }
        }

        fun offItem() {
            try {
                background.visibility = View.INVISIBLE
                overlay_background.visibility = View.VISIBLE

                val typedArray = activity.theme.obtainStyledAttributes(R.styleable.NewsColorStyle)
                val newsOffColor: Int = typedArray.getColor(R.styleable.NewsColorStyle_newsOffColor, Color.BLACK)
                name.setTextColor(newsOffColor)

                Glide.with(activity).load(offIconUrl).into(icon)
                if (Util.isPortrait(activity)) {
                    textViewLayout?.visibility = View.GONE
                }
            } catch (e: Exception) {
                Logger.w("[NewsV2TabRecyclerViewAdapter] offItem() \ne: ${e.message}")
            }
        }

        init {
            if (Util.isPortrait(activity)) {
                textViewLayout = itemView.findViewById<View>(R.id.tabItem_textView_layout) as ConstraintLayout
            }

            background.setTouchEffect(Color.argb(66, 0, 0, 0))

            val lightColor = if (Configuration.hiveTheme == HiveTheme.HiveLight) Color.argb(41, 0, 0, 0) else Color.argb(41, 255, 255, 255)
            overlay_background.setTouchEffect(
                lightColor,
                mode = PorterDuff.Mode.OVERLAY
            ) { view ->
                val position = absoluteAdapterPosition
                if (position != RecyclerView.NO_POSITION) {
                    if (itemClickListener != null) {
                        isSelectedItem = position
                        setSelectedItemHolder(this, position)
                        itemClickListener?.onItemClick(view, position)
                    }
                }
            }
        }
    }

    private fun setSelectedItemHolder(holder: TabItemHolder?, position: Int) {
        selectedItemHolder?.apply {
            offItem()

            badge.visibility = View.INVISIBLE
        }

        val id = mItemList[position].id.toString()
        val clickedTime = mItemList[position].lastBannerUpdated
        val typeWebview = if (mItemList[position].promotionType == "fixed_notice") "notice" else "news"
        val clickedItem = JSONObject()
        try {
            clickedItem.put(HiveKeys.KEY_click_time, clickedTime)
            clickedItem.put(HiveKeys.KEY_type_webview, typeWebview)
            clickedTimeList.put(id, clickedItem)
        } catch (e: Exception) {
            Logger.w("[NewsV2TabRecyclerViewAdapter] Failed put to json object (e: ${e.message}")
        }

        selectedItemHolder = holder
        selectedItemHolder?.onItem()
    }
}
