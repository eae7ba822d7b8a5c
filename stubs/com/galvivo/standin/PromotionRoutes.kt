/*
 * Stand-in for the promotion server (UrlManager.PromotionV2, group /promotionv2): its campaigns,
 * news menus and custom contents are this file's own data; what a player is shown follows what the
 * client sends (webview type, content key, force, "don't show again" lists, when contents were last
 * opened, the game language). It keeps in memory the clicks, the review and exit choices and who
 * invited whom, and serves the pages and images the promotion views load.
 */
package com.galvivo.standin

import com.galvivo.standin.StandInServer.Answer
import com.galvivo.standin.StandInServer.Call
import com.galvivo.standin.StandInServer.Envelope
import java.io.ByteArrayOutputStream
import java.net.URLEncoder
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger
import java.util.zip.CRC32
import java.util.zip.Deflater
import org.json.JSONArray
import org.json.JSONObject

internal object PromotionRoutes {
    private const val GROUP = "/promotionv2"
    private val base = "http://localhost:${StandInServer.PORT}$GROUP"

    /** a campaign: [web] banners are pages, the others images */
    private class Campaign(val pid: Int, val typeCamp: String, val typeBanner: String, val title: String, val web: Boolean, val badge: String?)

    private val campaigns = listOf(
        Campaign(101, "event", "great", "Spring festival: double rewards", web = false, badge = "shutdown"),
        Campaign(102, "notice", "small", "Maintenance on Thursday", web = true, badge = null),
        Campaign(103, "cross", "rolling", "Try our new puzzle game", web = true, badge = "gift"),
    )

    /** custom contents by type and key: title, and when they last changed (seconds) */
    private class Content(val title: String, val updated: Long)

    private val contents = mapOf(
        "custom_view" to mapOf("100001" to Content("Season pass", 1_700_000_300)),
        "custom_board" to mapOf("200001" to Content("Community board", 1_700_000_600)),
        "spot" to mapOf("ad" to Content("Featured game", 1_700_000_100)),
        "direct" to mapOf("300001" to Content("Store page", 1_700_000_100)),
    )

    /** the news menus: id, title, promotion type, banner type, native banner list or web page, last change */
    private val menus = listOf(
        JSONObject().put("id", 1).put("title", "Events").put("promotion_type", "event").put("banner_type", "great")
            .put("contents", JSONObject().put("area", "native").put("accept", "banner")).put("last_banner_updated", 1_700_000_500L),
        JSONObject().put("id", 2).put("title", "Notices").put("promotion_type", "fixed_notice").put("banner_type", "small")
            .put("contents", JSONObject().put("area", "web").put("accept", "page")).put("last_banner_updated", 1_700_000_200L),
    )

    private val clicks = AtomicInteger()
    /** player: the review choice / exit choice they made last */
    private val reviewChoice = ConcurrentHashMap<String, String>()
    private val exitChoice = ConcurrentHashMap<String, String>()
    /** invited player: the inviting player */
    private val invitedBy = ConcurrentHashMap<String, String>()
    private val companions = ConcurrentHashMap<String, JSONObject>()

    fun register() {
        route("/api/init", ::init)
        route("/api/getbadge", ::badge)
        route("/api/banner") { ok().put("banner", JSONArray(campaignsFor(it.body.optString("type_camp"), it.body.optString("type_banner")).map(::bannerInfo))) }
        route("/api/review", ::review)
        route("/api/review/click") { reviewChoice[player(it)] = it.body.optString("buttontype"); ok() }
        route("/api/moregames") {
            ok().put("title", "Leave Lost Centuria?").put("message", "More of our games: " + campaigns.filter { c -> c.typeCamp == "cross" }.joinToString { c -> c.title })
        }
        route("/api/moregames/click") { exitChoice[player(it)] = it.body.optString("buttontype"); ok() }
        route("/api/dashboard/nav") {
            JSONObject().put("errors", JSONArray()).put("result", JSONObject().put("menu_list", JSONArray(menus.map(::menuWithIcons)))
                .put("gift_box_icon_url", "$base/images/gift.png"))
        }
        route("/api/banner/list") { call ->
            val list = campaignsFor(call.body.optString("promotion_type"), call.body.optString("banner_type")).map(::newsBanner)
            ok().put("banner", JSONArray(list)).put("count", list.size)
        }
        route("/news/log_click/banner_image") { ok().put("id", clicks.incrementAndGet().toString()).put("tail", "${it.body.optInt("pid")}-${player(it)}") }
        route("/news/log_open/banner_image") { ok() }
        route("/ua/user", ::uaUser)
        route("/ua/getSenderVid") { call -> invitedBy[player(call)]?.let { ok().put("sender_vid", it) } ?: JSONObject().put("result_code", 404).put("result_message", "not invited") }
        listOf("/api/cpi", "/api/login", "/api/invoice/increase_count", "/video/end", "/video/close").forEach { path -> route(path) { ok() } }
        // the pages and images the views load
        page("/news") { call -> "News of ${menuTitle(call.body.optInt("menu_id"))}" to campaignsFor("event", "").joinToString("") { "<p>${it.title}</p>" } }
        page("/news/notice") { _ -> "Notices" to campaignsFor("notice", "").joinToString("") { "<p>${it.title}</p>" } }
        page("/news/banner/*") { call -> campaignOf(call).let { it?.title.orEmpty() to "<p>${it?.title.orEmpty()}</p>" } }
        for ((type, path) in listOf("custom_view" to "/custom/view", "custom_board" to "/custom/board", "spot" to "/news/soit", "direct" to "/news/direct")) {
            page(path) { call -> contents[type]?.get(call.body.optString("content_key"))?.title.orEmpty() to "" }
        }
        page("/offerwall") { _ -> "Offerwall" to "<p>Install a game, get 100 gems.</p>" }
        StandInServer.route("$GROUP/images/*", Envelope.PLAIN) { Answer(JSONObject(), headers = mapOf("Content-Type" to "image/png"), raw = png(it.path.hashCode())) }
    }

    private fun route(path: String, handler: (Call) -> JSONObject) =
        StandInServer.route("$GROUP$path", Envelope.PLAIN) { Answer(handler(it)) }

    private fun page(path: String, content: (Call) -> Pair<String, String>) = StandInServer.route("$GROUP$path", Envelope.PLAIN) { call ->
        val (title, body) = content(call)
        val html = "<html><head><title>$title</title></head><body><h1>$title</h1>$body<a href=\"hivepromotion://close\">Close</a></body></html>"
        Answer(JSONObject(), headers = mapOf("Content-Type" to "text/html; charset=utf-8"), raw = html.toByteArray())
    }

    private fun ok() = JSONObject().put("result_code", 200).put("result_message", "success")

    private fun player(call: Call) = call.body.optString("vid").ifBlank { call.body.optString("did") }

    private fun strings(array: JSONArray?) = (0 until (array?.length() ?: 0)).map { array!!.optString(it) }.toSet()

    private fun campaignsFor(typeCamp: String, typeBanner: String) = campaigns.filter {
        (typeCamp.isBlank() || typeCamp == "all" || it.typeCamp == typeCamp) && (typeBanner.isBlank() || it.typeBanner == typeBanner)
    }

    private fun campaignOf(call: Call) = call.path.substringAfterLast('/').toIntOrNull()?.let { pid -> campaigns.firstOrNull { it.pid == pid } }

    private fun menuTitle(id: Int) = menus.firstOrNull { it.optInt("id") == id }?.optString("title").orEmpty()

    private fun menuWithIcons(menu: JSONObject) = JSONObject(menu.toString()).put("icon", JSONObject()
        .put("on_light_dark", "$base/images/menu${menu.optInt("id")}_on.png")
        .put("off_light", "$base/images/menu${menu.optInt("id")}_off_light.png")
        .put("off_dark", "$base/images/menu${menu.optInt("id")}_off_dark.png"))

    private fun bannerInfo(c: Campaign) = JSONObject().put("pid", c.pid).put("image", "$base/images/banner${c.pid}.png")
        .put("link", "$base/news/banner/${c.pid}").put("type_link", "webview").put("type_banner", c.typeBanner).put("type_camp", c.typeCamp)
        .put("start_unixtimestamp", 1_700_000_000L).put("end_unixtimestamp", 1_900_000_000L)

    private fun newsBanner(c: Campaign) = JSONObject().put("pid", c.pid).put("image", "$base/images/banner${c.pid}.png")
        .put("type_webview", "news").put("banner_detail", JSONObject().put("banner_link", windowOpen("frame", "$base/news/banner/${c.pid}")))
        .apply { c.badge?.let { put("badge", JSONObject().put("type", it).put("title", if (it == "gift") "Gift" else "2 days left")) } }

    private fun windowOpen(type: String, url: String) = "hivepromotion://windowopen?type=$type&url=${URLEncoder.encode(url, "UTF-8")}"

    /** the views of a webview type the player is shown now: those not put off with "don't show again", unless forced */
    private fun init(call: Call): JSONObject {
        val body = call.body
        val type = body.optString("type_webview")
        val forced = body.optString("forced") == "on"
        val dontShow = strings(body.optJSONArray("dont_show_pid_list"))
        val views = when (type) {
            "banner_detail", "banner" -> campaigns.filter { it.typeCamp != "notice" && (type == "banner_detail" || it.web) }.map { c ->
                JSONObject().put("pid", c.pid).put("type_webview", "banner").put("style", "banner").put("type_camp", c.typeCamp)
                    .put("url", "$base/news/banner/${c.pid}").put("port_image_width", 640).put("port_image_height", 800)
                    .put("land_image_width", 800).put("land_image_height", 640)
                    .put("web_banner", JSONObject().put("use", if (c.web) 1 else 0))
                    .put("banner_detail", JSONObject().put("image_url", "$base/images/banner${c.pid}.png")
                        .put("banner_link", windowOpen("external", "$base/news/banner/${c.pid}"))
                        .put("event_period", JSONObject().put("visiable", "y").put("message", "Ends in").put("time", "2 days")))
            }.filter { forced || it.optInt("pid").toString() !in dontShow }
            "offerwall" -> listOf(JSONObject().put("pid", 1).put("type_webview", "offerwall").put("style", "fullscreen").put("url", "$base/offerwall").put("state", 1))
            "news", "notice" -> listOf(JSONObject().put("pid", 0).put("type_webview", type).put("style", "frame").put("url", if (type == "news") "$base/news" else "$base/news/notice"))
            "companion" -> {
                companions[player(call)] = body
                emptyList()
            }
            else -> {
                val key = body.optString("content_key")
                val content = contents[type]?.get(key)
                val pid = 1000 + (contents[type]?.keys?.indexOf(key) ?: 0)
                if (content == null || (!forced && pid.toString() in dontShow)) emptyList() else listOf(JSONObject()
                    .put("pid", pid).put("type_webview", type).put("content_key", key)
                    .put("url", "$base" + mapOf("custom_view" to "/custom/view", "custom_board" to "/custom/board", "spot" to "/news/soit", "direct" to "/news/direct")[type])
                    .put("appearance", JSONObject().put("type", if (type == "custom_board") "frame" else "fullscreen")
                        .put("navbar_color", "#FF1F1F1F").put("frame_color", "#FFFFFFFF").put("navbar_button_inactive_color", "#FF5F5F5F")))
            }
        }
        return ok().put("webview", JSONArray(views)).put("count", views.size)
            .put("image_list", JSONArray(views.mapNotNull { it.optJSONObject("banner_detail")?.optString("image_url") }))
            .put("activate_cross_pid_list", JSONArray(campaigns.filter { it.typeCamp == "cross" }.map { it.pid.toString() }))
            .put("dont_show_again_period", 3).put("use_cutout", 0)
    }

    /** a red dot on each content changed since the player last opened it */
    private fun badge(call: Call): JSONObject {
        val requested = call.body.optJSONObject("requested") ?: JSONObject()
        fun opened(target: String, key: String) = requested.optJSONObject(target)?.optLong(key) ?: 0L
        val badges = JSONArray()
        for (menu in menus) {
            val target = if (menu.optString("promotion_type") == "fixed_notice") "notice" else "news"
            val key = menu.optInt("id").toString()
            if (opened(target, key) < menu.optLong("last_banner_updated")) badges.put(JSONObject().put("target", target).put("contentsKey", key).put("badgeType", "new"))
        }
        for ((type, target) in listOf("custom_view" to "customview", "custom_board" to "customboard")) {
            contents[type]?.forEach { (key, content) ->
                if (opened(target, key) < content.updated) badges.put(JSONObject().put("target", target).put("contentsKey", key).put("badgeType", "new"))
            }
        }
        return ok().put("badge", badges)
    }

    /** asks until the player went to the store; the custom popup where it is written in the game's language, else the store's */
    private fun review(call: Call): JSONObject {
        val state = if (reviewChoice[player(call)] == "review") 0 else 1
        val language = call.body.optString("game_language")
        val answer = ok().put("state", state).put("url", "market://details?id=${call.body.optString("appid")}")
            .put("label_title", "Enjoying Lost Centuria?").put("label_msg", "Tell others what you think in the store.")
        if (language == "en") {
            answer.put("use_custom_review", 1).put("custom_review", JSONObject()
                .put("title", "Enjoying Lost Centuria?").put("msg", "A review helps us a lot.")
                .put("port_image", "$base/images/review_port.png").put("land_image", "$base/images/review_land.png")
                .put("image_alignment_right", 0)
                .put("custom_button_msg", "Send feedback").put("custom_button_url", "$base/news/notice")
                .put("review_button_msg", "Review").put("review_button_url", "market://details?id=${call.body.optString("appid")}"))
        } else {
            answer.put("use_custom_review", 0)
        }
        return answer
    }

    /** the player's invitation links; registers the inviter when [invite] names one */
    private fun uaUser(call: Call): JSONObject {
        val me = player(call)
        val inviter = call.body.optString("invite").substringAfter("code=", "")
        if (inviter.isNotBlank() && inviter != me) invitedBy.putIfAbsent(me, inviter)
        val invited = invitedBy.count { it.value == me }
        val link = "$base/ua/invite?code=${URLEncoder.encode(me, "UTF-8")}"
        val campaign = JSONObject().put("title", "Invite friends").put("description", "Gems for each friend who joins")
            .put("img", "$base/images/ua.png").put("order", 1).put("item", JSONObject().put("gem", 100))
            .put("count", invited).put("limit", 10).put("campaign_id", "ua-each-1")
        val stage = JSONObject(campaign.toString()).put("campaign_id", "ua-stage-1").put("goal", JSONObject().put("count", invited).put("total", 5))
        return ok().put("invite_message", "Join me in Lost Centuria!")
            .put("invite_link", JSONObject().put("common", link).put("hivemsg", "$link&st=hivemsg").put("facebook", "$link&st=facebook")
                .put("qrcode", link.toByteArray().joinToString("") { "%02x".format(it) }))
            .put("campaigns", JSONObject().put("each", JSONArray().put(campaign)).put("stage", JSONArray().put(stage)))
    }

    /** a 4x4 image of one colour */
    private fun png(seed: Int): ByteArray {
        fun chunk(out: ByteArrayOutputStream, type: String, data: ByteArray) {
            val crc = CRC32().apply { update(type.toByteArray()); update(data) }
            out.write(java.nio.ByteBuffer.allocate(4).putInt(data.size).array())
            out.write(type.toByteArray()); out.write(data)
            out.write(java.nio.ByteBuffer.allocate(4).putInt(crc.value.toInt()).array())
        }
        val row = byteArrayOf(0) + ByteArray(12) { i -> (seed shr (8 * (i % 3))).toByte() }
        val deflater = Deflater().apply { setInput(ByteArray(0).plus((0 until 4).flatMap { row.toList() })); finish() }
        val compressed = ByteArray(256).let { it.copyOf(deflater.deflate(it)) }
        return ByteArrayOutputStream().apply {
            write(byteArrayOf(0x89.toByte(), 'P'.code.toByte(), 'N'.code.toByte(), 'G'.code.toByte(), 13, 10, 26, 10))
            chunk(this, "IHDR", java.nio.ByteBuffer.allocate(13).putInt(4).putInt(4).put(8).put(2).put(0).put(0).put(0).array())
            chunk(this, "IDAT", compressed)
            chunk(this, "IEND", ByteArray(0))
        }.toByteArray()
    }
}
