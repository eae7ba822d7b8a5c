package com.galvivo.promotion.ui.news

import org.json.JSONObject

/** the news screen's menus (tabs), from the server's navigation */
class Navigation(json: JSONObject) {
    val menuList: ArrayList<Menu> = ArrayList<Menu>().apply {
        json.optJSONArray("menu_list")?.let { array ->
            for (i in 0 until array.length()) array.optJSONObject(i)?.let { add(Menu(it)) }
        }
    }
    /** the icon of banners with a gift for the player */
    val giftBoxIconUrl: String = json.optString("gift_box_icon_url")

    class Menu(json: JSONObject) {
        val id: Int = json.optInt("id")
        val title: String = json.optString("title")
        val icon: Icon? = json.optJSONObject("icon")?.let { Icon(it) }
        /** when the menu's banners last changed, in seconds */
        val lastBannerUpdated: Long = json.optLong("last_banner_updated")
        /** e.g. fixed_notice for the notice menu */
        val promotionType: String = json.optString("promotion_type")
    }

    /** the tab icon selected (either theme) and unselected in the light and the dark theme */
    class Icon(json: JSONObject) {
        val onLightDark: String = json.optString("on_light_dark")
        val offLight: String = json.optString("off_light")
        val offDark: String = json.optString("off_dark")
    }
}
