package com.galvivo.promotion.ui.news

import org.json.JSONObject

/** the banners of a news menu */
class BannerList(json: JSONObject) {
    val bannerList: ArrayList<Banner> = ArrayList<Banner>().apply {
        json.optJSONArray("banner")?.let { array ->
            for (i in 0 until array.length()) array.optJSONObject(i)?.let { add(Banner(it)) }
        }
    }

    class Banner(val originJson: JSONObject) {
        val pid: Int = originJson.optInt("pid")
        val image: String = originJson.optString("image")
        val badge: Badge? = originJson.optJSONObject("badge")?.let { Badge(it) }
    }

    /** a label on the banner: shutdown (time running out) or gift */
    class Badge(json: JSONObject) {
        val type: String = json.optString("type")
        val title: String = json.optString("title")
    }
}
