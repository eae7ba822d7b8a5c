package com.galvivo.promotion.ui.news

import android.content.Intent
import android.content.pm.ActivityInfo
import android.net.Uri
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.view.View
import android.webkit.WebChromeClient
import android.widget.FrameLayout
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.galvivo.base.Property
import com.galvivo.core.Scheme
import com.galvivo.core.startActivityCatching
import com.galvivo.promotion.PromotionImpl
import com.galvivo.promotion.R
import com.galvivo.protocol.UrlManager
import com.galvivo.ui.Resource
import java.net.URLDecoder
import java.util.concurrent.ConcurrentHashMap
import org.json.JSONObject

/**
 * The news screen: a tab per menu of the navigation; a banner menu lists its banners (those whose
 * image is on disk), any other menu is the news page of that menu. Pages a scheme opens
 * (windowopen) lie over it until they are closed.
 */
class NewsV2Activity : FragmentActivity() {

    lateinit var data: Data
        private set
    private lateinit var content: FrameLayout
    private lateinit var overlay: FrameLayout
    private var clickedTimeList = JSONObject()

    override fun onCreate(savedInstanceState: Bundle?) {
        Resource.getHiveStyleId(this, "Promotion").takeIf { it != 0 }?.let { setTheme(it) }
        super.onCreate(savedInstanceState)
        instance = this
        data = intent.getBundleExtra("bundle")?.getParcelable("data") ?: Data(true, "news", null, true)
        requestedOrientation = if (data.isPortrait) ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT else ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
        setContentView(R.layout.promotion_news_v2)
        content = findViewById(R.id.news_content)
        overlay = findViewById(R.id.news_overlay)

        val menus = navigation?.menuList ?: ArrayList()
        if (menus.isEmpty()) {
            finish()
            return
        }
        clickedTimeList = runCatching { JSONObject(Property.INSTANCE.getValue(CLICKED_TIME, "")) }.getOrDefault(JSONObject())
        val wantNotice = data.type == "notice"
        val index = menus.indexOfFirst { it.id.toString() == data.menu || it.promotionType == data.menu }.takeIf { it >= 0 }
            ?: menus.indexOfFirst { (it.promotionType == "fixed_notice") == wantNotice }.coerceAtLeast(0)

        findViewById<RecyclerView>(R.id.news_tab_list).apply {
            layoutManager = LinearLayoutManager(this@NewsV2Activity, if (data.isPortrait) RecyclerView.HORIZONTAL else RecyclerView.VERTICAL, false)
            adapter = NewsV2TabRecyclerViewAdapter(this@NewsV2Activity, menus, index, clickedTimeList).apply {
                setOnItemClickListener(object : NewsV2TabRecyclerViewAdapter.OnItemClickListener {
                    override fun onItemClick(v: View?, position: Int) = showMenu(menus[position])
                })
            }
        }
        showMenu(menus[index])
    }

    private fun showMenu(menu: Navigation.Menu) {
        onMenuListener?.onMenuSelected(menu)
        content.removeAllViews()
        val banners = bannerLists[menu.id]
        if (banners != null) {
            content.addView(RecyclerView(this).apply {
                layoutManager = LinearLayoutManager(this@NewsV2Activity)
                adapter = NewsV2BannerRecyclerViewAdapter(this@NewsV2Activity, banners.bannerList).apply {
                    setOnItemClickListener(object : NewsV2BannerRecyclerViewAdapter.OnItemClickListener {
                        override fun onItemClick(v: View?, position: Int) {
                            onViewListener?.onBannerClicked(banners.bannerList[position])
                        }
                    })
                }
            })
        } else {
            val url = if (menu.promotionType == "fixed_notice") UrlManager.PromotionV2.newsNotice else UrlManager.PromotionV2.news
            content.addView(NewsV2FrameView(this, data.forced, url, JSONObject(basePostData.toString()).put("menu_id", menu.id), false))
        }
    }

    /** opens what a windowopen scheme names: a page over the news (frame or fullscreen), or the browser (external) */
    fun addView(scheme: Scheme) {
        val url = scheme.parameter["url"]?.let { URLDecoder.decode(it, "UTF-8") } ?: ""
        when (scheme.parameter["type"]) {
            "external" -> startActivityCatching(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
            "fullscreen" -> overlay.addView(NewsV2FullScreenView(this, url, basePostData, true))
            else -> overlay.addView(NewsV2FrameView(this, true, url, basePostData, true))
        }
    }

    /** the offerwall, over the news */
    fun showOfferwall(): Boolean {
        PromotionImpl.showOfferwall(null)
        return true
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        val top = overlay.getChildAt(overlay.childCount - 1) as? NewsV2View
        if (top != null) top.onBackPressed() else super.onBackPressed()
    }

    override fun onDestroy() {
        super.onDestroy()
        Property.INSTANCE.setValue(CLICKED_TIME, clickedTimeList.toString())
        Property.INSTANCE.writeProperties()
        if (instance === this) instance = null
        if (isFinishing) onButtonClickedListener?.onClose()
    }

    /** "don't show today" of the news (or notice) of [type] */
    interface OnForceListener {
        fun onClickedForceButton(type: String)
    }

    /** the news screen closed */
    interface OnButtonClickedListener {
        fun onClose()
    }

    interface OnMenuListener {
        fun onMenuSelected(menu: Navigation.Menu)
    }

    interface OnViewListener {
        fun onBannerClicked(banner: BannerList.Banner)
    }

    /** how the screen opens: [forced] (no "don't show today"), news or notice, the menu to open first, the game's orientation */
    class Data(val forced: Boolean, val type: String, val menu: String?, val isPortrait: Boolean) : Parcelable {
        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeInt(if (forced) 1 else 0)
            dest.writeString(type)
            dest.writeString(menu)
            dest.writeInt(if (isPortrait) 1 else 0)
        }

        override fun describeContents(): Int = 0

        companion object {
            @JvmField
            val CREATOR = object : Parcelable.Creator<Data> {
                override fun createFromParcel(source: Parcel) =
                    Data(source.readInt() == 1, source.readString() ?: "news", source.readString(), source.readInt() == 1)

                override fun newArray(size: Int): Array<Data?> = arrayOfNulls(size)
            }
        }
    }

    companion object {
        private const val CLICKED_TIME = "promotion.news_clicked_time"
        private var instance: NewsV2Activity? = null

        var navigation: Navigation? = null
        var basePostData = JSONObject()
        var onForceListener: OnForceListener? = null
        var onButtonClickedListener: OnButtonClickedListener? = null
        var onMenuListener: OnMenuListener? = null
        var onViewListener: OnViewListener? = null
        var giftPidList: ArrayList<Int>? = null
        var schemeEventFunc: ((Scheme) -> Boolean)? = null
        var promotionWebChromeClient: WebChromeClient? = null
        /** pid: image of the news banners whose image is on disk */
        val downloadBannerList: MutableMap<Int, String> = ConcurrentHashMap()
        /** menu id: its banners */
        val bannerLists: MutableMap<Int, BannerList> = ConcurrentHashMap()

        fun isShow(): Boolean = instance != null

        fun getInstance(): NewsV2Activity? = instance
    }
}
