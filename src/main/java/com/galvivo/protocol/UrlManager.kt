/*
 * Resolves server addresses for the protocol layer and rewrites request URLs to mirror hosts. Each
 * nested object implements Server, and each property getter joins the decoded base address for the
 * current zone with a fixed path. That base address is read by reflection from a companion
 * `<Name>HexUrl` object and turned into text by hexToStr. getMirrorUrl reads the JSON stored by
 * setMirrorUrl, falling back to MirrorDomain's address, and sets Configuration.mirrorUrlDirect
 * when it rewrites a URL. Every getter recomputes on each access, so a change to
 * Configuration.zone or Configuration.company applies to the next URL built.
 */
package com.galvivo.protocol

import com.galvivo.core.Configuration
import com.galvivo.core.Logger
import com.galvivo.core.configuration.HiveZoneType
import java.net.URL
import kotlin.reflect.KProperty1
import kotlin.reflect.full.memberProperties
import org.json.JSONObject

object UrlManager {
    /**
     * Stores the whole host-to-mirror map as a JSON string; once set, it takes priority over
     * MirrorDomain's default in getMirrorUrl.
     */
    fun setMirrorUrl(mirrorServerDomains: JSONObject) { Configuration.mirrorUrl = mirrorServerDomains.toString() }

    /**
     * Returns a mirror URL for inputUrl, or null when no mirror map is available, no key matches,
     * or the URL or JSON fails to parse.
     */
    fun getMirrorUrl(inputUrl: String): String? {
        // A stored map wins; otherwise the map text is the decoded MirrorDomain address, which is
        // "" when its lookup fails.
        val mirrorServerDomains = Configuration.mirrorUrl ?: MirrorDomain.defaultMirrorDomain

        if (mirrorServerDomains.isBlank()) return null

        return try {
            val json = JSONObject(mirrorServerDomains)
            val inputUrlObj = URL(inputUrl)
            val targetKey = inputUrlObj.host + inputUrlObj.path
            var replacedUrl: String? = null

            for (key in json.keys()) {
                if (key == targetKey) {
                    val protocol = inputUrlObj.protocol
                    val mirrorDomain = json.getString(key)
                    replacedUrl = "$protocol://$mirrorDomain"
                    // This side effect happens only on a match; when nothing matches, the flag
                    // keeps its previous value.
                    Configuration.mirrorUrlDirect = true
                    break
                }
            }
            replacedUrl
        } catch (e: Exception) {
            Logger.protocolLog("[UrlManager] getMirrorUrl(inputUrl: $inputUrl) \ne: ${e.message}", Logger.LogType.Warning)
            null
        }
    }

    /**
     * Gives each implementing object a base address chosen by Configuration.zone, decoded from
     * hex.
     */
    interface Server {
        // Reads the hex-encoded address for the current zone from the matching <Name>HexUrl object and decodes it
        fun getServer(): String = kotlin.runCatching {
            // The lookup depends on naming: Provision resolves to
            // com.galvivo.protocol.ProvisionHexUrl. Renaming an object without renaming its HexUrl
            // counterpart makes every URL start with "".
            val className = "com.galvivo.protocol.${this::class.simpleName}HexUrl"
            val clazz = Class.forName(className)
            // objectInstance is null unless the class is a Kotlin object. In that case serverPath
            // falls back to "".
            val objectInstance = clazz.kotlin.objectInstance
            // Each zone reads the property of the same lowercase name, one of real, sandbox, test
            // or dev. A missing property makes `first` throw, and the runCatching below turns that
            // into "".
            val serverPath: String = objectInstance?.let { protocol ->
                val serverProtocol: String? = when(Configuration.zone) {
                    HiveZoneType.REAL -> getProperty<String?>(protocol, "real")
                    HiveZoneType.SANDBOX -> getProperty<String?>(protocol, "sandbox")
                    HiveZoneType.TEST -> getProperty<String?>(protocol, "test")
                    HiveZoneType.DEV -> getProperty<String?>(protocol, "dev")
                }
                // A null value for the zone becomes "". Decoding "" returns "", so URLs then start
                // with their bare path, such as "/provision/get-agreement".
                serverProtocol ?: ""
            } ?: ""
            // Any exception here, including a class-not-found or a decode error, is logged at
            // debug level, and the method returns "" instead of throwing.
            hexToStr(serverPath)
        }.onFailure { exception -> Logger.d("Failed UrlManager.Server.getServer()\nThrowable: ${exception.message}")}.getOrDefault("")

        /**
         * The cast is unchecked, so a property whose value is not R fails only where the caller
         * uses the value.
         */
        @Suppress("UNCHECKED_CAST")
        fun <R> getProperty(instance: Any, propertyName: String): R {
            // Throws NoSuchElementException when no member has that name; getServer relies on its
            // runCatching to absorb it.
            val property = instance::class.memberProperties.first { it.name == propertyName } as KProperty1<Any, *>
            return property.get(instance) as R
        }

        /**
         * Turns each pair of hex digits into one character. For example, "4142" gives 0x41 and
         * 0x42, so the result is "AB".
         */
        fun hexToStr(hex: String): String {
            val sb = java.lang.StringBuilder("")
            // An odd-length input makes the last substring run past the end and throw; inside
            // getServer that throw becomes "". Empty input returns "".
            for (i in hex.indices step 2) {
                val substring = hex.substring(i, i + 2)
                // toInt(16) throws NumberFormatException on a non-hex pair, and each value becomes
                // a single UTF-16 char.
                sb.append(substring.toInt(16).toChar())
            }
            return sb.toString()
        }
    }

    /* URL 관련 객체 목록 */
    // MirrorUrl
    object MirrorDomain : Server {
        // mirror url
        val defaultMirrorDomain get() = getServer()
    }

    // ----------------------------------- 클라이언트
    // Provision
    object Provision : Server {
        /**
         * Each getter calls getServer on every access, so every read repeats the reflective lookup
         * and the decode.
         */
        val getAgreement get() = "${getServer()}/provision/get-agreement"
        val agreementDetermineBasePlayer get() = "${getServer()}/provision/agreement-determine-base-player"

        val metadataInitInteraction get() = "${getServer()}/provision/metadata-init-interaction"
        val integration get() = "${getServer()}/provision/integration"

        val getInfo get() = "${getServer()}/provision/get-info"
        val addDownload get() = "${getServer()}/provision/add-download"
        val addSetInfo get() = "${getServer()}/provision/addset-info"
        val noticePopupSettleBill get() = "${getServer()}/provision/notice-popup-settle-bill"
        /**
         * This entry uses the configuration prefix rather than provision while sharing the
         * Provision base address.
         */
        val verifyRemoteLogging get() = "${getServer()}/configuration/verifyRemoteLogging"

        val getMaintenance get() = "${getServer()}/provision/get-maintenance"
        val getBlockedCountry get() = "${getServer()}/provision/get-blocked-country"
    }

    // DataStore
    object DataStore : Server {
        /**
         * getUserKey and getDataKey extend the get path, so a prefix match on "/users/get" would
         * also match them.
         */
        val get get() = "${getServer()}/users/get"
        val insert get() = "${getServer()}/users/insert"
        val getUserKey get() = "${getServer()}/users/get/userkey"
        val getDataKey get() = "${getServer()}/users/get/datakey"
    }

    // Membership
    object Membership : Server {
        /**
         * Membership paths sit under several different prefixes on the same base address.
         */
        val login get() = "${getServer()}/main/login"
        val getGdpr get() = "${getServer()}/server/policy/get-gdpr"
        val getId get() = "${getServer()}/api/token/get-id"
        val getSession get() = "${getServer()}/api/player/get-session"
        val getView get() = "${getServer()}/login/gdpr/get-view"
    }

    // LoginCenter
    object LoginCenter : Server {
        /**
         * login here differs from Membership.login only through the base address and prefix, since
         * each object decodes its own HexUrl.
         */
        val preLogin get() = "${getServer()}/api/preLogin"
        val getVid get() = "${getServer()}/api/getVid"
        val guestLogin get() = "${getServer()}/api/guestLogin"
        val login get() = "${getServer()}/api/login"
        val logout get() = "${getServer()}/api/logout"
        val update get() = "${getServer()}/api/update"
        val signOut get() = "${getServer()}/api/signOut"
        val getUid get() = "${getServer()}/api/getUid"
        val oauthToken get() = "${getServer()}/api/oauth/token"
    }

    // AuthV4
    object AuthV4 : Server {
        /**
         * The Sign and Device groups below all share this one base address, separated only by path
         * prefix.
         */
        val blacklist get() = "${getServer()}/blacklist"
        val getIdpUid get() = "${getServer()}/player/get-idpuid"
        val getPolicy get() = "${getServer()}/player/get-policy"
        val idp get() = "${getServer()}/idp"
        val isGamerId get() = "${getServer()}/player/is-gamerid"
        val viewIdp get() = "${getServer()}/view/idp"
        val viewSelectIdp get() = "${getServer()}/view/selectidp"
        val getToken get() = "${getServer()}/token/get-token"
        val getUid get() = "${getServer()}/token/get-uid"

        val playerDelete get() = "${getServer()}/player/delete"
        val oauthToken get() = "${getServer()}/oauth/token"

        // Sign url
        val authIdpToken get() = "${getServer()}/auth/idp-token"
        val authIdp get() = "${getServer()}/auth/idp"
        val connect get() = "${getServer()}/auth/connect"
        val disconnect get() = "${getServer()}/auth/disconnect"
        val selectIdp get() = "${getServer()}/auth/selectidp"
        val signIn get() = "${getServer()}/auth/signin"
        val signInIdp get() = "${getServer()}/auth/signinidp"
        val signInPlayer get() = "${getServer()}/auth/signinplayer"
        val signOut get() = "${getServer()}/auth/signout"

        // Sign(custom)
        val customAuthSignInIdp get() = "${getServer()}/customauth/signinidp"
        val customAuthConnect get() = "${getServer()}/customauth/connect"

        // Account url
        val smsSend get() = "${getServer()}/sms/send"
        val smsVerify get() = "${getServer()}/sms/verify"

        // Device url
        val deviceSetUser get() = "${getServer()}/device/set-user"
        val deviceModifyUser get() = "${getServer()}/device/modify-user"
        val deviceDeleteUser get() = "${getServer()}/device/delete-user"
        val deviceAdd get() = "${getServer()}/device/add"
        val deviceDelete get() = "${getServer()}/device/delete"
        val deviceGet get() = "${getServer()}/device/get"
        val deviceGetSeq get() = "${getServer()}/device/get-seq"
        val deviceModify get() = "${getServer()}/device/modify"
    }

    // IapV4 api
    object IapV4 : Server {
        /**
         * All seven call-style getters resolve to the identical URL, so choosing one over another
         * does not change the address.
         */
        val market get() = "${getServer()}/api_v4/call"
        val product get() = "${getServer()}/api_v4/call"
        val purchase get() = "${getServer()}/api_v4/call"
        val restorePurchase get() = "${getServer()}/api_v4/call"
        val prePurchase get() = "${getServer()}/api_v4/call"
        val postPurchase get() = "${getServer()}/api_v4/call"
        val finalizePurchase get() = "${getServer()}/api_v4/call"
        val signature get() = "${getServer()}/api_v4/signature/vivo"
        val refundInfo get() = "${getServer()}/api_v4/refund/info"
    }

    /**
     * A separate object gives repayment verification its own HexUrl lookup and therefore its own
     * base address per zone.
     */
    object IapV4Verify : Server{
        val verifyRepayment get() = "${getServer()}/api_v4/verify_repayment"
    }

    // IapV2 api
    object IapV2 : Server {
        /**
         * Each of these five properties returns the same api/call URL.
         */
        val market get() = "${getServer()}/api/call"
        val shop get() = "${getServer()}/api/call"
        val shopBadge get() = "${getServer()}/api/call"
        val purchase get() = "${getServer()}/api/call"
        val purchaseCheck get() = "${getServer()}/api/call"
    }

    // IapV1 api
    object IapV1 : Server {
        /**
         * Paths end in .c2s, and check maps to check2.
         */
        val init get() = "${getServer()}/common/billing/init.c2s"
        val check get() = "${getServer()}/common/billing/check2.c2s"
        val verify get() = "${getServer()}/common/billing/verify.c2s"
        val log get() = "${getServer()}/common/billing/log.c2s"
    }

    // Lebi api
    object LebiApiV2 : Server {
        /**
         * All five getters return the same module/api URL.
         */
        val initialize get() = "${getServer()}/module/api"
        val purchase get() = "${getServer()}/module/api"
        val balance get() = "${getServer()}/module/api"
        val restore get() = "${getServer()}/module/api"
        val verifyOrder get() = "${getServer()}/module/api"
    }

    // Lebi api (old)
    object LebiApiV1 : Server {
        /**
         * All three return the same BillRequest2.c2s URL.
         */
        val init get() = "${getServer()}/module/BillRequest2.c2s"
        val balance get() = "${getServer()}/module/BillRequest2.c2s"
        val buyItem get() = "${getServer()}/module/BillRequest2.c2s"
    }

    // 레비 충전 처리를 위한 web
    object LebiWeb : Server {
        /**
         * Builds the charge page URL from the LebiWebHexUrl base address.
         */
        val charge get() = "${getServer()}/cn/login/BillLogin.jsp"
    }

    // Profile Api 요청
    object ProfileApi : Server {
        val profileGetUser get() = "${getServer()}/profile/get-user"
        val getPlayer get() = "${getServer()}/v4/profile/get-player"
        val upload get() = "${getServer()}/v4/profile/upload"
        val uploadFile get() = "${getServer()}/v4/profile/upload-file"
    }

    // Profile Web View
    object ProfileWeb : Server {
        val view get() = "${getServer()}/v4/view/profile/information"
    }

    // CS 요청
    object CustomerCenter : Server {
        /**
         * Returns the base address with only a trailing slash.
         */
        val inquiry get() = "${getServer()}/"
    }

    // withHive! web
    object WithHive : Server {
        /**
         * A non-blank company is inserted as a path segment: company "c" gives "<base>/c/ask", and
         * a blank company gives "<base>/ask".
         */
        val customerAsk get() = "${getServer()}${if (Configuration.company.isNotBlank()) "/${Configuration.company}" else ""}/ask"
    }

    // Auth CP api
    object AuthCP : Server {
        val authIdpToken get() = "${getServer()}/auth/idp-token"
        val authIdp get() = "${getServer()}/auth/idp"
    }

    // ActiveUser 전용 api
    object ActiveUser : Server {
        /**
         * Every property here returns the same gateway.php URL.
         */
        val getConfig get() = "${getServer()}/gateway.php"
        val getWhiteListDomainByActiveUser get() = "${getServer()}/gateway.php"

        val getNotice get() = "${getServer()}/gateway.php"
        val sessionLog get() = "${getServer()}/gateway.php"
        val agreement get() = "${getServer()}/gateway.php"
        val download get() = "${getServer()}/gateway.php"
        val getAgreement get() = "${getServer()}/gateway.php"
        val getDid get() = "${getServer()}/gateway.php"
        val updateDid get() = "${getServer()}/gateway.php"
        val referrer get() = "${getServer()}/gateway.php"
    }

    // ActiveCCU 전용 api
    object ActiveCcu : Server {
        /**
         * ActiveCcu and StandByCcu share the ccu3 path but resolve different HexUrl objects, so
         * their base addresses can differ.
         */
        val ccu get() = "${getServer()}/ccu3"
    }

    // StandBy CCU 전용 api
    object StandByCcu : Server {
        val ccu get() = "${getServer()}/ccu3"
    }

    // Analytics api
    object Analytics : Server {
        val analyticsLog get() = "${getServer()}/v1/recv"
    }

    // Fcm
    object Fcm : Server {
        /**
         * Returns the decoded value itself with no path appended.
         */
        val apiKey get() = getServer()
    }

    // User engagement (coupon)
    object UserEngagement : Server {
        val consumeCoupon get() = "${getServer()}/ci/coupon/coupon_use/submit"
    }


    // ----------------------------------- 서버
    // Mercury
    object Mercury : Server{
        val checkUid get() = "${getServer()}/api/checkUid"
        val init get() = "${getServer()}/init"
        val badge get() = "${getServer()}/init/badge"
        val notice get() = "${getServer()}/notice"
        val moreGames get() = "${getServer()}/api/moregames"
        val eventBanner get() = "${getServer()}/api/eventbanner"

        val customBoard get() = "${getServer()}/custom_board"
        val main get() = "${getServer()}/mercury_new"
        val review get() = "${getServer()}/api/review"
        val reviewLogging get() = "${getServer()}/logging/review"
        val moreGamesLogging get() = "${getServer()}/logging/moregames"
        val fullBanner get() = "${getServer()}/mercury_new/fullbanner"
        val videoEnd get() = "${getServer()}/video/end"
        val videoClose get() = "${getServer()}/video/close"
    }

    // Promotion V2
    object PromotionV2 : Server {
        val init get() = "${getServer()}/api/init"
        val review get() = "${getServer()}/api/review"
        val banner get() = "${getServer()}/api/banner"
        val companion get() = "${getServer()}/api/get/companion"
        val moreGames get() = "${getServer()}/api/moregames"
        val moreGamesClick get() = "${getServer()}/api/moregames/click"
        val reviewClick get() = "${getServer()}/api/review/click"
        val badge get() = "${getServer()}/api/getbadge"
        val login get() = "${getServer()}/api/login"
        val navigation get() = "${getServer()}/api/dashboard/nav"
        val bannerList get() = "${getServer()}/api/banner/list"
        val cpi get() = "${getServer()}/api/cpi"
        val cpa get() = "${getServer()}/api/cpa"
        val increaseCount get() = "${getServer()}/api/invoice/increase_count"

        val news get() = "${getServer()}/news"
        val newsNotice get() = "${getServer()}/news/notice"
        val newsSpot get() = "${getServer()}/news/soit"
        val newsBanner get() = "${getServer()}/news/banner"
        val direct get() = "${getServer()}/news/direct"
        val newsLogOpenBanner get() = "${getServer()}/news/log_open/banner_image"
        val newsLogClickBanner get() = "${getServer()}/news/log_click/banner_image"
        val customView get() = "${getServer()}/custom/view"
        val custemBoard get() = "${getServer()}/custom/board"
        val offerwall get() = "${getServer()}/offerwall"
        val uaUser get() = "${getServer()}/ua/user"
        val uaSenderInfo get() = "${getServer()}/ua/getSenderVid"
        val videoEnd get() = "${getServer()}/video/end"
        val videoClose get() = "${getServer()}/video/close"
    }

    // Offerwall
    object Offerwall : Server {
        val init get() = "${getServer()}/api/init"
        val reward get() = "${getServer()}/api/reward"
        val web get() = "${getServer()}/"
    }

    object MatchMaking : Server {
        /**
         * Every matchmaking entry resolves to client/matchmakings, except getGroupInfoByGroupCode,
         * which uses client/groups.
         */
        val requestMatchMaking get() = "${getServer()}/client/matchmakings"
        val getMatchingStatus get() = "${getServer()}/client/matchmakings"
        val deleteMatching get() = "${getServer()}/client/matchmakings"

        val createGroup get() = "${getServer()}/client/matchmakings"
        val joinGroup get() = "${getServer()}/client/matchmakings"
        val leaveGroup get() = "${getServer()}/client/matchmakings"
        val kickGroupUser get() = "${getServer()}/client/matchmakings"
        val getGroupInfoByUser get() = "${getServer()}/client/matchmakings"
        val getGroupInfoByGroupCode get() = "${getServer()}/client/groups"
        val updateGroupUser get() = "${getServer()}/client/matchmakings"
        val requestGroupMatching get() = "${getServer()}/client/matchmakings"
        val deleteGroupMatching get() = "${getServer()}/client/matchmakings"
    }

    // Alert Alarm
    object PushV4 : Server {
        val opens get() = "${getServer()}/push/opens"
        val tokens get() = "${getServer()}/push/2/tokens"
        val senderId get() = "${getServer()}/push/apps/google/senderId"
        val agreement get() = "${getServer()}/push/agreement"
        val agreementInfo get() = "${getServer()}/push/agreement/info"

        val fcmInfo get() = "${getServer()}/push/apps/fcm/info"
    }

    // Alert Alarm
    object Push : Server {
        val confirm get() = "${getServer()}/api/confirm.php"
        val sender get() = "${getServer()}/api/sender.php"
        val tokenReg get() = "${getServer()}/api/token_reg.php"
        val tokenUnreg get() = "${getServer()}/api/token_unreg.php"

        val agreeV1Get get() = "${getServer()}/api/agree/v1/get.php"
        val agreeV1Set get() = "${getServer()}/api/agree/v1/set.php"
    }

    // China verification api
    object ChinaApi : Server {
        val chinaVerifyPhone get() = "${getServer()}/v4/china_verify_phone"
        val chinaVerifyPhoneConfirm get() = "${getServer()}/v4/china_verify_phone_confirm"
        val chinaVerifyPhoneSendCode get() = "${getServer()}/v4/china_verify_phone_send_code"
        val chinaVerifyRealName get() = "${getServer()}/v4/china_verify_realname"
    }

    // China market callback url
    object ChinaMarketCallbackUrl : Server {
        val xiaomi get() = "${getServer()}/xiaomi"
        val oppo get() = "${getServer()}/oppo"
        val vivo get() = "${getServer()}/vivo"
        val tencent get() = "${getServer()}/tencent"
    }

    // Adult Confirm
    object AdultConfirm : Server {
        val adultCheck get() = "${getServer()}/api/call"
        val adultConfirm get() = "${getServer()}/"
    }

    // Chatbot
    object Chatbot : Server {
        val chat get() = "${getServer()}/chat/cs"
    }

    // Time Zone
    object TimeZone : Server {
        val getCountryCodeByIp get() = "${getServer()}/public/api/getCountryCodeByIp"
    }

    // ----------------------------------- 약관
    // 디바이스 약관
    object Terms : Server{
        /**
         * Like Fcm.apiKey, this returns the decoded address unchanged.
         */
        val deviceManagement get() = getServer()
    }

    // ----------------------------------- HiveChat
    object HiveChat : Server {
        val user get() = "${getServer()}/client/v1"
        val channel get() = "${getServer()}/client/v1/games"
    }

    // ----------------------------------- CommunityWeb
    object CommunityWeb : Server {
        val view get() = "${getServer()}/login_webview"
    }

    // ----------------------------------- HiveStore
    object HiveStore : Server {
        val getCheckUrl get() = "${getServer()}/payment/order/get_check_url"
        val paymentOrder get() = "${getServer()}/payment/order"
    }

    // ----------------------------------- Social
    object SocialFriendApi : Server {
        @Deprecated("GCPSDK-294")
        val addressBookSync get() = "${getServer()}/api/addressbook/addressbooksync"
        @Deprecated("GCPSDK-294")
        val addressBookSyncCount get() = "${getServer()}/api/addressbook/addressbooksynccount"

        val friendsAll get() = "${getServer()}/api/friends"
        val friendsInGame get() = "${getServer()}/api/friends/game"
        val friendsOutGame get() = "${getServer()}/api/friends/other"

        val friendsAllV2 get() = "${getServer()}/api/v2/friends"
        val friendsInGameV2 get() = "${getServer()}/api/v2/friends/game"
        val friendsOutGameV2 get() = "${getServer()}/api/v2/friends/other"

        val friendsInvite get() = "${getServer()}/api/message/get_invitations"
        val messageNotiCount get() = "${getServer()}/api/message/noticount"
        val messageWrite get() = "${getServer()}/api/message/write"

        val friendsInfo get() = "${getServer()}/api/friends/info"
        val friendsRequest get() = "${getServer()}/api/friends/request"
        val friendsRejectRequest get() = "${getServer()}/api/friends/reject_request"
        val friendsRequestList get() = "${getServer()}/api/friends/request_list"
        val friendsReceiveList get() = "${getServer()}/api/v2/friends/receive_list"
        val friendsFacebookRequest get() = "${getServer()}/api/friends/facebook"
    }

    object SocialFriendWeb : Server {
        val message get() = "${getServer()}/message"
    }

    object SocialApi : Server {
        val user get() = "${getServer()}/user"
        val userMe get() = "${getServer()}/user/me"
        val userMeNotifications get() = "${getServer()}/user/me/notifications"
        val userModify get() = "${getServer()}/user/modify_info"
        val users get() = "${getServer()}/users"
        val userV2 get() = "${getServer()}/v2/user"
        val userMeV2 get() = "${getServer()}/v2/user/me"
        val usersV2 get() = "${getServer()}/v2/users"
        val deviceUsePGS get() = "${getServer()}/device/use_pgs"

        // login
        val deviceRegistered get() = "${getServer()}/device/registered"
        val guest get() = "${getServer()}/guest/create"
        val guestKey get() = "${getServer()}/guest/key"
        val guestGenereate get() = "${getServer()}/guest/generate"
        val guestAuth get() = "${getServer()}/guest/auth"
        val guestLogin get() = "${getServer()}/guest/login"
        val guestStatusSaveData get() = "${getServer()}/guest/status_savedata"

        // connect pgs, savedata
        val socialConnect get() = "${getServer()}/social/connect"
        val acaLoginPlayGamesService get() = "${getServer()}/aca_login_play_games_service"
        val acaLoginPlayGamesServiceSet get() = "${getServer()}/aca_login_play_games_service_set"
        val acaUserQuitRequest get() = "${getServer()}/aca_user_quit_request"
        val acaGetAuthToken get() = "${getServer()}/aca_get_auth_token"
        val wallWrite get() = "${getServer()}/wall/write"

        /**
         * Returns the base address with a trailing slash.
         */
        val undefinedRequest get() = "${getServer()}/"
    }

    object SocialWeb : Server {
        // login
        val login get() = "${getServer()}/auth"
        val logout get() = "${getServer()}/auth/logout_proc"
        val loginByPGS get() = "${getServer()}/pgs/signup"
        val guestAcquire get() = "${getServer()}/guest"
        val guestBind get() = "${getServer()}/guest/bind"

        val game get() = "${getServer()}/game"
        val inquiry get() = "${getServer()}/inquiry"
        val home get() = "${getServer()}/home"
        val profile get() = "${getServer()}/profile"
        val editProfilePicture get() = "${getServer()}/edit/profile/picture"
        val editFacebook get() = "${getServer()}/edit/facebook"

        /**
         * Same shape as SocialApi.undefinedRequest, but built from SocialWeb's own base address.
         */
        val undefinedRequest get() = "${getServer()}/"
    }

    object SocialOtherApi : Server {
        val saveDataDownload get() = "${getServer()}/savedata/download"
        val saveDataUpload get() = "${getServer()}/savedata/upload"
        val saveDataDelete get() = "${getServer()}/savedata/delete"
        val uploadImage get() = "${getServer()}/upload/image_with_json"

        /**
         * Returns the SocialOtherApi base address followed by a slash.
         */
        val undefinedRequest get() = "${getServer()}/"
    }
}
