package com.galvivo.promotion

import com.galvivo.Promotion
import com.galvivo.base.Android
import com.galvivo.core.Configuration
import com.galvivo.core.HiveKeys
import com.galvivo.core.Logger
import com.galvivo.core.Platform
import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.core.put
import com.galvivo.protocol.Protocol
import com.galvivo.protocol.UrlManager
import com.galvivo.protocol.promotionv2.Badge
import com.galvivo.protocol.promotionv2.Init
import com.galvivo.protocol.promotionv2.NewsLogClickBanner
import com.galvivo.protocol.promotionv2.PromotionV2
import com.galvivo.protocol.promotionv2.Review
import com.galvivo.protocol.promotionv2.VideoClose
import com.galvivo.protocol.promotionv2.VideoEnd
import com.galvivo.protocol.promotionv2.newsv2.BannerList
import com.galvivo.protocol.promotionv2.newsv2.Navigation
import com.galvivo.standalone.HiveLifecycle
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

/**
 * The promotion server's requests (UrlManager.PromotionV2): each carries the base post data the
 * promotion web pages get too, and hands its answer to the caller's callback on a network thread.
 */
object PromotionNetwork {

    private var additionalInfo = ""

    fun getAdditionalInfo(): String = additionalInfo

    fun setAdditionalInfo(info: String) {
        additionalInfo = info
    }

    /** [json] with what every promotion request and page is told of the game, the device and the player */
    fun putPromotionBasePostData(json: JSONObject): JSONObject {
        val account = HiveLifecycle.account
        json.put(HiveKeys.KEY_appid, Configuration.appId)
        json.put(HiveKeys.KEY_did, account.did ?: "")
        json.put(HiveKeys.KEY_vid, account.vid ?: "")
        json.put(HiveKeys.KEY_uid, account.uid ?: "")
        json.put(HiveKeys.KEY_vid_type, account.vidType ?: "")
        json.put(HiveKeys.KEY_game_language, Configuration.gameLanguage)
        json.put(HiveKeys.KEY_language, Platform.getLanguage() ?: "")
        json.put(HiveKeys.KEY_hive_country, Configuration.hiveCountry)
        json.put(HiveKeys.KEY_device_country, Platform.getCountry() ?: "")
        json.put(HiveKeys.KEY_server_id, Configuration.serverId)
        json.put(HiveKeys.KEY_sdk_version, Configuration.sdkVersion)
        json.put(HiveKeys.KEY_app_version, Android.appVersion)
        json.put(HiveKeys.KEY_os, Platform.platform)
        json.put(HiveKeys.KEY_hive_theme, Configuration.hiveTheme.lowerCaseValue)
        json.put(HiveKeys.KEY_age_gate_u13, Configuration.ageGateU13)
        json.put(HiveKeys.KEY_additionalinfo, additionalInfo)
        return json
    }

    private fun Protocol<*>.setBaseParams() {
        val base = putPromotionBasePostData(JSONObject())
        base.keys().forEach { setParam(it, base.get(it)) }
    }

    /**
     * The views of [promotionWebviewType] (and of the content key [body]) the server would show;
     * [callback] gets the request, the number of views and the views.
     */
    fun init(
        body: String?,
        promotionWebviewType: Promotion.PromotionWebviewType,
        bForce: Boolean,
        bSilent: Boolean = false,
        parameterJson: JSONObject? = null,
        callback: (Init, Int, ArrayList<WebViewInfo>) -> Unit
    ) {
        Protocol<Init>().apply {
            setBaseParams()
            setParam(HiveKeys.KEY_type_webview, promotionWebviewType.value)
            setParam(HiveKeys.KEY_content_key, body ?: "")
            setParam(HiveKeys.KEY_forced, if (bForce) "on" else "off")
            setParam("silent", bSilent)
            setParam("dont_show_pid_list", PromotionDialog.getDontShowAgainPidListFromType(promotionWebviewType.value, body))
            setParam("pid_open_info", PromotionDialog.getPidOpenInfo())
            parameterJson?.let { json -> json.keys().forEach { setParam(it, json.get(it)) } }
        }.request { init ->
            val webViewInfoList = ArrayList<WebViewInfo>()
            init.response.webview?.let { array ->
                for (i in 0 until array.length()) {
                    array.optJSONObject(i)?.let { webViewInfoList.add(WebViewInfo(it)) }
                }
            }
            if (!bSilent || init.response.isSuccess) Logger.d("[PromotionNetwork] init(${promotionWebviewType.value}) : ${init.response}")
            callback(init, init.response.count, webViewInfoList)
        }
    }

    fun review(callback: (Review) -> Unit) {
        Protocol<Review>().apply { setBaseParams() }.request(callback)
    }

    fun reviewClick(userSelected: String, callback: (Api) -> Unit) = api(UrlManager.PromotionV2.reviewClick, callback) {
        setParam(HiveKeys.KEY_buttontype, userSelected)
    }

    fun moreGames(callback: (Api) -> Unit) = api(UrlManager.PromotionV2.moreGames, callback)

    fun moreGamesClick(userSelected: String, callback: (Api) -> Unit) = api(UrlManager.PromotionV2.moreGamesClick, callback) {
        setParam(HiveKeys.KEY_buttontype, userSelected)
    }

    fun badge(callback: (Badge) -> Unit) {
        Protocol<Badge>().apply {
            setBaseParams()
            setParam("requested", PromotionBadgeManager.getContentsRequests())
        }.request(callback)
    }

    fun banner(campaignType: String, bannerType: String, callback: (Api) -> Unit) = api(UrlManager.PromotionV2.banner, callback) {
        setParam("type_camp", campaignType)
        setParam("type_banner", bannerType)
    }

    fun uaUser(inviteUserInfo: String?, callback: (Api) -> Unit) = api(UrlManager.PromotionV2.uaUser, callback) {
        setParam(HiveKeys.KEY_invite, inviteUserInfo ?: "")
    }

    fun uaSenderInfo(callback: (Api) -> Unit) = api(UrlManager.PromotionV2.uaSenderInfo, callback)

    internal fun videoEnd(pid: Int, callback: (VideoEnd) -> Unit) {
        Protocol<VideoEnd>().apply {
            setBaseParams()
            setParam(HiveKeys.KEY_pid, pid)
        }.request(callback)
    }

    internal fun videoClose(pid: Int, finishType: String, errorCode: String, playtime: Int, callback: (VideoClose) -> Unit) {
        Protocol<VideoClose>().apply {
            setBaseParams()
            setParam(HiveKeys.KEY_pid, pid)
            setParam(HiveKeys.KEY_type_video_close, finishType)
            setParam(HiveKeys.KEY_message, errorCode)
            setParam(HiveKeys.KEY_runtime, playtime)
        }.request(callback)
    }

    /** the news screen's menus */
    internal suspend fun navigation(): Navigation = withContext(Dispatchers.IO) {
        Protocol<Navigation>().apply { setBaseParams() }.request()
    }

    /** the banners of a news menu */
    internal suspend fun bannerList(promotionType: String, bannerType: String): BannerList = withContext(Dispatchers.IO) {
        Protocol<BannerList>().apply {
            setBaseParams()
            setParam("promotion_type", promotionType)
            setParam("banner_type", bannerType)
        }.request()
    }

    /** reports the download (install) of the game, once per version or per player */
    internal suspend fun cpi(authType: String, account: HiveLifecycle.HiveAccount?, isAgreementDetermineBaseAccount: Boolean): Api = withContext(Dispatchers.IO) {
        Protocol { Api(UrlManager.PromotionV2.cpi) }.apply {
            setBaseParams()
            setParam("auth_type", authType)
            setParam("player_base", isAgreementDetermineBaseAccount)
            account?.let { setParam(HiveKeys.KEY_player_id, it.accountId ?: "") }
            setParam("deferred_deeplink", PromotionImpl.getDeferredDeeplinkInfo())
        }.request()
    }

    fun login(isAgreementDetermineBaseAccount: Boolean) = api(UrlManager.PromotionV2.login, {
        Logger.d("[PromotionNetwork] login : ${it.response}")
    }) {
        setParam("player_base", isAgreementDetermineBaseAccount)
    }

    fun increaseCount(supportType: IncreaseCountSupportType) = api(UrlManager.PromotionV2.increaseCount, {
        Logger.d("[PromotionNetwork] increaseCount : ${it.response}")
    }) {
        setParam("support_type", supportType.value)
    }

    fun newsLogClickAPI(webViewInfo: WebViewInfo, callback: (NewsLogClickBanner) -> Unit) {
        Protocol<NewsLogClickBanner>().apply {
            setBaseParams()
            setViewParams(webViewInfo)
        }.request(callback)
    }

    fun newsLogOpenAPI(webViewInfo: WebViewInfo, callback: (Api) -> Unit) = api(UrlManager.PromotionV2.newsLogOpenBanner, callback) {
        setViewParams(webViewInfo)
    }

    private fun Protocol<*>.setViewParams(webViewInfo: WebViewInfo) {
        setParam(HiveKeys.KEY_pid, webViewInfo.pid)
        setParam(HiveKeys.KEY_content_key, webViewInfo.contentKey)
        setParam(HiveKeys.KEY_type_webview, webViewInfo.typeWebView)
    }

    private fun api(url: String, callback: (Api) -> Unit, params: Protocol<Api>.() -> Unit = {}) {
        Protocol { Api(url) }.apply {
            setBaseParams()
            params()
        }.request(callback)
    }

    /** a promotion server request whose answer is read as it comes (result_code, result_message and the content) */
    class Api(private val url: String) : PromotionV2() {
        lateinit var response: PromotionV2Response
            private set

        override fun toCoreRequest(): Request {
            coreRequest.url = url
            return super.toCoreRequest()
        }

        override fun toResponse(coreResponse: Response) {
            super.toResponse(coreResponse)
            response = PromotionV2Response(coreResponse)
        }
    }

    /** a promotion view as the server describes it */
    class WebViewInfo(val originJson: JSONObject) {
        val url: String = originJson.optString("url")
        val contentKey: String = originJson.optString("content_key")
        val pid: Int = originJson.optInt("pid")
        val typeWebView: String = originJson.optString("type_webview")
        /** the offerwall's state: 1 open to the player, 0 closed */
        val state: Int = originJson.optInt("state")
        val appearance: Appearance? = originJson.optJSONObject("appearance")?.let { Appearance(it) }

        class Appearance(json: JSONObject) {
            val type: String = json.optString("type")
        }

        override fun toString(): String = originJson.toString()
    }

    /** a menu of the news screen */
    class Menu(json: JSONObject) {
        val id: Int = json.optInt("id")
        val contents: Contents? = json.optJSONObject("contents")?.let { Contents(it) }
        val promotionType: String = json.optString("promotion_type")
        val bannerType: String = json.optString("banner_type")

        /** where the menu's contents are drawn (native or web) and what they are (banner ...) */
        class Contents(json: JSONObject) {
            val area: String = json.optString("area")
            val accept: String = json.optString("accept")
        }

        override fun toString(): String = "Menu(id=$id, promotionType=$promotionType, bannerType=$bannerType)"
    }

    class IncreaseCountSupportType(val value: String)
}
