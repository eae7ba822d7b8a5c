package com.galvivo

import com.galvivo.base.DataModel
import com.galvivo.core.StringUtil
import com.galvivo.logger.LoggerImpl
import com.galvivo.module.HiveModuleManager
import com.galvivo.module.interfaces.HivePromotion
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Promotion을 담당하는 상태 및 인터페이스가 있습니다.
 *
 */
object Promotion {
    /**
     * Each of these constants has a matching promotionKey literal in PromotionBadgeTarget. Keep
     * both in step.
     */
    private const val TIME_REQUESTED_CUSTOMBOARD = "promotion.time_requested_customboard"
    private const val TIME_REQUESTED_CUSTOMVIEW = "promotion.time_requested_customview"
    private const val TIME_REQUESTED_NEWS = "promotion.time_requested_new"
    private const val TIME_REQUESTED_NOTICE = "promotion.time_requested_notice"

    /**
     * simpleName gives "Promotion". It tags every call and return log line written by this object.
     */
    @JvmStatic val TAG: String = Promotion::class.java.simpleName

    /**
     * Looked up once, when the object is first initialised. The safe cast gives null when no
     * module is registered or it has another type. Every method below then takes its fallback path
     * instead of throwing.
     */
    private val hivePromotion = HiveModuleManager.getHiveModule(HivePromotion::class.java.name) as? HivePromotion

    /**
     * SDK로부터 들어온 uri를 처리하는 함수입니다.
     * @param uri 외부에서 들어온 uri 값을 넣습니다.
     * @return 처리하였는지 여부를 반환합니다.
     */
    @JvmStatic
    fun processURI(uri: String): Boolean {
        // uri is passed as a format argument, so a '%' inside it is printed as is.
        LoggerImpl.apiCalledLog(TAG, String.format("uri = %s", uri))
        // A missing module returns false, the same value as a uri that was not handled, so callers
        // cannot tell the two apart.
        val result = hivePromotion?.processUri(uri) ?: false
        LoggerImpl.apiReturnLog(TAG, "return : ${result}")
        return result
    }

    /**
     * 훅(HOOK)을 호출하는 함수입니다.
     * @param promotionType 프로모션 타입
     * @param isForced 강제호출여부, 프로모션이나 이벤트의 디스플레이 레벨에 상관없이 호출하는 여부
     * @param listener 프로모션 뷰 리스너를 넘깁니다.
     */
    @JvmStatic
    fun showPromotion(promotionType: PromotionViewType, isForced: Boolean, listener: PromotionViewListener) {
        LoggerImpl.apiCalledLog(TAG, String.format("listener = %s", listener))
        // When hivePromotion is null, the listener is called at once, inside this call, with code
        // -13 (CommonLibraryMissing) and CLOSED. Callers waiting for a close event are therefore
        // not left hanging. The same fallback is repeated in each listener-based method below.
        hivePromotion?.showPromotion(promotionType, isForced, null, listener) ?: run {
            listener.onPromotionView(ResultAPI(-13, ResultAPI.Code.CommonLibraryMissing, "HivePromotion"), PromotionViewResultType.CLOSED)
        }
        LoggerImpl.apiReturnLog(TAG, "")
    }

    /**
     * 뉴스 웹뷰를 호출하는 함수입니다.
     * @param menu 웹뷰에서 이동할 메뉴 (ex. 공지사항 -> notice, 소식 -> news)
     * @param giftPidList 특정 선물 페이지로 바로 이동 하고 싶을 경우 선물의 pid가 포함된 리스트 전달
     * @param listener 프로모션 뷰 리스너를 넘깁니다.
     */
    @JvmStatic
    fun showNews(menu: String, giftPidList: ArrayList<Int>? = null, listener: PromotionViewListener) {
        LoggerImpl.apiCalledLog(TAG, String.format("menu = $menu, listener = %s", listener))
        hivePromotion?.showNews(menu, giftPidList, listener) ?: run {
            listener.onPromotionView(ResultAPI(-13, ResultAPI.Code.CommonLibraryMissing, "HivePromotion"), PromotionViewResultType.CLOSED)
        }
        LoggerImpl.apiReturnLog(TAG, "")
    }

    /**
     * 자체 웹뷰를 호출하는 함수입니다.
     * @param promotionCustomType 원하는 웹뷰 타입
     * @param contentsKey 웹뷰 로드할때 사용되는 키
     * @param listener 프로모션 뷰 리스너를 넘깁니다.
     */
    @JvmStatic
    fun showCustomContents(promotionCustomType: PromotionCustomType, contentsKey: String, listener: PromotionViewListener) {
        LoggerImpl.apiCalledLog(TAG, String.format("listener = %s", listener))
        // The third argument true is the only difference from showCustomContentsOnGameWindow.
        hivePromotion?.showCustomContents(promotionCustomType, contentsKey, true, listener) ?: run {
            listener.onPromotionView(ResultAPI(-13, ResultAPI.Code.CommonLibraryMissing, "HivePromotion"), PromotionViewResultType.CLOSED)
        }
        LoggerImpl.apiReturnLog(TAG, "")
    }

    /**
     * 자체 웹뷰를 게임 화면 위에 호출하는 함수입니다.
     * @param promotionCustomType 원하는 웹뷰 타입
     * @param contentsKey 웹뷰 로드할때 사용되는 키
     * @param listener 프로모션 뷰 리스너를 넘깁니다.
     */
    @JvmStatic
    fun showCustomContentsOnGameWindow(promotionCustomType: PromotionCustomType, contentsKey: String, listener: PromotionViewListener) {
        LoggerImpl.apiCalledLog(TAG, String.format("listener = %s", listener))
        // Passes false where showCustomContents passes true. Nothing else differs between the two
        // methods.
        hivePromotion?.showCustomContents(promotionCustomType, contentsKey, false, listener) ?: run {
            listener.onPromotionView(ResultAPI(-13, ResultAPI.Code.CommonLibraryMissing, "HivePromotion"), PromotionViewResultType.CLOSED)
        }
        LoggerImpl.apiReturnLog(TAG, "")
    }

     /**
      * 우동 상태를 받아옵니다.
      */
    @JvmStatic
    val offerwallState: OfferwallState
        get() {
            LoggerImpl.apiCalledLog(TAG, "")
            // A missing module is reported as UNKNOWN, not DISABLED.
            val result = hivePromotion?.getOfferwallState() ?: OfferwallState.UNKNOWN
            LoggerImpl.apiReturnLog(TAG, result.value)
            return result
        }

    /**
     * 우동을 호출하는 함수입니다.
     * @param listener 프로모션 뷰 리스너를 넘깁니다.
     */
    @JvmStatic
    fun showOfferwall(listener: PromotionViewListener) {
        LoggerImpl.apiCalledLog(TAG, String.format("listener = %s", listener))
        hivePromotion?.showOfferwall(listener) ?: run {
            listener.onPromotionView(ResultAPI(-13, ResultAPI.Code.CommonLibraryMissing, "HivePromotion"), PromotionViewResultType.CLOSED)
        }
        LoggerImpl.apiReturnLog(TAG, "")
    }

    /**
     * 네이티브 리뷰를 호출하는 함수입니다.
     */
    @JvmStatic
    fun showNativeReview() {
        LoggerImpl.apiCalledLog(TAG, "")
        // There is no listener to notify, so a missing module is only logged as a warning.
        hivePromotion?.showNativeReview() ?: run {
            LoggerImpl.w("Promotion Library Missing.")
        }
        LoggerImpl.apiReturnLog(TAG, "")
    }

    /**
     * 리뷰 웹뷰를 호출하는 함수입니다.
     * @param listener 프로모션 뷰 리스너를 넘깁니다.
     */
    @JvmStatic
    fun showReview(listener: PromotionViewListener) {
        LoggerImpl.apiCalledLog(TAG, "")
        hivePromotion?.showReview(listener) ?: run {
            listener.onPromotionView(ResultAPI(-13, ResultAPI.Code.CommonLibraryMissing, "HivePromotion"), PromotionViewResultType.CLOSED)
        }

        LoggerImpl.apiReturnLog(TAG, "")
    }

    /**
     * 프리액시트 호출 함수
     * @param listener 프로모션 뷰 리스너를 넘깁니다.
     */
    @JvmStatic
    fun showExit(listener: PromotionViewListener) {
        LoggerImpl.apiCalledLog(TAG, String.format("listener = %s", listener))
        hivePromotion?.showExit(listener) ?: run {
            listener.onPromotionView(ResultAPI(-13, ResultAPI.Code.CommonLibraryMissing, "HivePromotion"), PromotionViewResultType.CLOSED)
        }
        LoggerImpl.apiReturnLog(TAG, "")
    }

    /**
     * 주어진 배너의 정보를 받아오는 함수입니다.
     * @param promotionCustomType 원하는 컨템츠타입
     * @param contentKey 웹뷰 로드할때 사용되는 키
     * @param listener 프로모션 뷰 정보 리스너를 넘깁니다.
     */
    @JvmStatic
    fun getViewInfo(promotionCustomType: PromotionCustomType, contentKey: String, listener: PromotionViewInfoListener) {
        LoggerImpl.apiCalledLog(TAG, String.format("listener = %s", listener))
        hivePromotion?.getViewInfo(promotionCustomType, contentKey, listener) ?: run {
            // Info listeners receive null in place of the list when the module is missing.
            // Implementations must handle a null list together with the error result.
            listener.onReceiveInfo(ResultAPI(-13, ResultAPI.Code.CommonLibraryMissing, "HivePromotion"), null)
        }
        LoggerImpl.apiReturnLog(TAG, "")
    }

    /**
     * 레드닷 정보 호출 함수
     * @param listener 프로모션 정보의 리스너를 넘깁니다.
     */
    @JvmStatic
    fun getBadgeInfo(listener: PromotionBadgeInfoListener) {
        LoggerImpl.apiCalledLog(TAG, String.format("listener = %s", listener))
        hivePromotion?.getBadgeInfo(listener) ?: run {
            // Same fallback: the badge listener gets the -13 result and a null list.
            listener.onReceiveInfo(ResultAPI(-13, ResultAPI.Code.CommonLibraryMissing, "HivePromotion"), null)
        }
        LoggerImpl.apiReturnLog(TAG, "")
    }

    /**
     * 배너 정보를 호출하는 함수입니다.
     * @param campaignType 이벤트, 공지사항, 전체 타입
     * @param bannerType 배너의 종류타입 (대, 소, 롤링)
     * @param listener 프로모션 정보의 리스너를 넘깁니다.
     */
    @JvmStatic
    fun getBannerInfo(campaignType: PromotionCampaignType, bannerType: PromotionBannerType, listener: PromotionBannerInfoListener) {
        LoggerImpl.apiCalledLog(TAG, String.format("listener = %s", listener))
        hivePromotion?.getBannerInfo(campaignType, bannerType, listener) ?: run {
            listener.onReceiveInfo(ResultAPI(-13, ResultAPI.Code.CommonLibraryMissing, "HivePromotion"), null)
        }
        LoggerImpl.apiReturnLog(TAG, "")
    }

    /**
     * 배너정보를 String으로 전달하는 함수입니다.
     * @param campaignType 이벤트, 공지사항, 전체 타입
     * @param bannerType 배너의 종류타입 (대, 소, 롤링)
     * @param listener 프로모션 정보의 리스너를 넘깁니다.
     */
    @JvmStatic
    fun getBannerInfoString(campaignType: String, bannerType: String, listener: PromotionBannerInfoListener) {
        LoggerImpl.apiCalledLog(TAG, String.format("listener = %s", listener))
        hivePromotion?.getBannerInfoString(campaignType, bannerType, listener) ?: run {
            listener.onReceiveInfo(ResultAPI(-13, ResultAPI.Code.CommonLibraryMissing, "HivePromotion"), null)
        }
        LoggerImpl.apiReturnLog(TAG, "")
    }

    /**
     * 친구 추천 데이터를 받아오는 함수입니다.
     * @param  listener 친구 추천 데이터를 받는 리스너
     */
    @JvmStatic
    fun getAppInvitationData(listener: AppInvitationDataListener) {
        LoggerImpl.apiCalledLog(TAG, String.format("listener = %s", listener))
        hivePromotion?.getAppInvitationData(listener) ?: run {
            // The data listener gets null data along with the -13 result when the module is
            // missing.
            listener.onAppInvitationData(ResultAPI(-13, ResultAPI.Code.CommonLibraryMissing, "HivePromotion"), null)
        }
        LoggerImpl.apiReturnLog(TAG, "")
    }

    /**
     * 친구 추천 보내는 사람 정보를 받아오는 함수입니다.
     * @param  listener 친구 추천 보내는 사람 정보를 받는 리스너
     */
    @JvmStatic
    fun getAppInvitationSenderInfo(listener: AppInvitationSenderInfoListener) {
        LoggerImpl.apiCalledLog(TAG, String.format("listener = %s", listener))
        hivePromotion?.getAppInvitationSenderInfo(listener) ?: run {
            listener.onAppInvitationSenderInfo(ResultAPI(-13, ResultAPI.Code.CommonLibraryMissing, "HivePromotion"), null)
        }
        LoggerImpl.apiReturnLog(TAG, "")
    }
    /**
     * 친구 추천 서버에서 받아온 공유 정보를 기반으로 json을 전달하는 함수입니다.
     * @param  inviteMessage 카카오톡 메세지 또는 플러그 커스텀메세지 preview
     * @param  inviteLink 카카오톡 메세지에서 전달할 링크 webLink
     * @param  listener 공유에 대한 결과를 전달받는 리스너
     */
    @JvmStatic
    fun showUAShare(inviteMessage: String, inviteLink: String, listener: PromotionShareListener) {
        LoggerImpl.apiCalledLog(TAG, String.format("listener = %s", listener))
        // This entry point always passes true as the third argument.
        hivePromotion?.showUAShare(inviteMessage, inviteLink, true, listener) ?: run {
            listener.onPromotionShare(ResultAPI(-13, ResultAPI.Code.CommonLibraryMissing, "HivePromotion"))
        }
        LoggerImpl.apiReturnLog(TAG, "")
    }

    /**
     * 클라이언트에서 서버로 보낼 추가 정보를 설정하는 함수입니다.
     * 특정한 키워드를 넣었을때, 서버의 설정에 따라 다룰 로직이 달라집니다.
     * 키워드가 여러개라면 구분자 Json 형식으로 넣어주시면됩니다.
     * {
     *   "key":"value"
     * }
     * @param  additionalInfo 추가로 설정할 정보들을 넣는 바구니
     */
    @JvmStatic
    fun setAdditionalInfo(additionalInfo: String) {
        // Only an empty message is logged; the additionalInfo value itself never reaches the call
        // log.
        LoggerImpl.apiCalledLog(TAG, String.format(""))
        // No listener exists for this call, so a missing module is only logged and the info is
        // dropped.
        hivePromotion?.setAdditionalInfo(additionalInfo) ?: run {
            LoggerImpl.w("Promotion Library Missing.")
        }
        LoggerImpl.apiReturnLog(TAG, "")
    }

    /**
     * 프로모션 라이브러리의 엔젯먼트 활성, 비활성 입니다.
     * @param  bReady 프로모션 라이브러리의 엔젯먼트 이벤트를 처리 가능한지 조건
     */
    @JvmStatic
    fun setEngagementReady(bReady: Boolean): ResultAPI {
        LoggerImpl.apiCalledLog(TAG, String.format("bReady = %s", bReady))
        // There is no listener here. A missing module is reported through the returned ResultAPI
        // with code -13, and callers must check it.
        val result = hivePromotion?.setEngagementReady(bReady) ?:
        ResultAPI(-13, ResultAPI.Code.CommonLibraryMissing, "HivePromotion")
        LoggerImpl.apiReturnLog(TAG, "result : $result")
        return result
    }

    /**
     * 프로모션 라이브러리의 엔젯먼트를 전달받는 리스너입니다.
     * EngagementEventType 에는 엔젯먼트와 관련한 액션이 담겨져 있습니다.
     * EngagementEventState 에는 엔젯먼트 액션에 대한 상태값이 담겨있습니다.
     * @param  listener 엔젯먼트 이벤트 처리를 위해 리스너를 등록합니다.
     */
    @JvmStatic
    fun setEngagementListener(listener: EngagementListener) {
        LoggerImpl.apiCalledLog(TAG, String.format("listener = %s", listener))
        // A missing module only logs a warning. The listener is never registered or called in that
        // case.
        hivePromotion?.setEngagementListener(listener) ?: run {
            LoggerImpl.w("Promotion Library Missing.")
        }
    }

    /**
     * 프로모션 라이브러리에 등록된 데이터를 업데이트합니다.
     */
    @JvmStatic
    fun updatePromotionData() {
        LoggerImpl.apiCalledLog(TAG, "")
        // A missing module leaves nothing to update, and only a warning is logged.
        hivePromotion?.updatePromotionData() ?: run {
            LoggerImpl.w("Promotion Library Missing.")
        }
        LoggerImpl.apiReturnLog(TAG, "")
    }

    /*******************************************************************************************************************************
     * Type
     *******************************************************************************************************************************/

    /**
     * 프로모션 타입입니다.
     * * BANNERLEGACY : 기존에 처리되던 배너 처리
     * * BANNER : 고도화 배너 처리
     * * NEWS : 뉴스 정보
     * * NOTICE : 노피스 정보
     */
    enum class PromotionViewType(val value: String) {
        BANNERLEGACY("bannerlegacy"),
        BANNER("banner"),
        NEWS("news"),
        NOTICE("notice");

        companion object {
            /**
             * Exact, case-sensitive match on value, returning null for anything else. For example,
             * "banner" gives BANNER while "Banner" or " banner" gives null.
             */
            fun get(value: String): PromotionViewType? {
                for (type in PromotionViewType.values()) {
                    if (value == type.value) return type
                }
                return null
            }
        }
    }

    /**
     * 캠페인 타입입니다.
     * * EVENT : 이벤트 캠페인
     * * NOTICE : 노티스 캠페인
     * * ALL : 모든 캠페인
     * * CROSS : 크로스 캠페인
     */
    enum class PromotionCampaignType(val value: String) {
        EVENT("event"),
        NOTICE("notice"),
        ALL("all"),
        CROSS("cross");

        companion object {
            /**
             * Same exact-match rule as PromotionViewType.get: unknown or differently cased strings
             * give null.
             */
            fun get(value: String): PromotionCampaignType? {
                for (type in PromotionCampaignType.values()) {
                    if (value == type.value) return type
                }
                return null
            }
        }
    }

    /**
     * 커스텀 컨텐츠 타입입니다.
     */
    enum class PromotionCustomType(val value: String) {
        VIEW("view"),
        BOARD("board"),
        SPOT("spot"),
        DIRECT("direct");

        companion object {
            /**
             * Same exact-match rule. Callers must handle null for strings outside "view", "board",
             * "spot" and "direct".
             */
            fun get(value: String): PromotionCustomType? {
                for (type in PromotionCustomType.values()) {
                    if (value == type.value) return type
                }
                return null
            }
        }
    }

    /**
     * 배너 타입입니다.
     * * GREAT : 대
     * * SMALL : 소
     * * ROLLING : 롤링
     */
    enum class PromotionBannerType(val value: String) {
        GREAT("great"),
        SMALL("small"),
        ROLLING("rolling");

        companion object {
            /**
             * Same exact-match rule: only "great", "small" and "rolling" map to a type.
             */
            fun get(value: String): PromotionBannerType? {
                for (type in PromotionBannerType.values()) {
                    if (value == type.value) return type
                }
                return null
            }
        }
    }

    /**
     * 우동 상태 타입입니다.
     * * ENABLED : 허용 된 상태
     * * DISABLED : 차단 된 상태
     * * UNKNOWN : 알수없음
     */
    enum class OfferwallState(val value: String) {
        ENABLED("enabled"),
        DISABLED("disabled"),
        /**
         * Unlike the other enums, this one has no get lookup. value is only written to the call
         * log in offerwallState.
         */
        UNKNOWN("unknown")
    }

    /**
     * 뷰 타입입니다.
     * * 뷰 종료에 따라 개발 UI 변경 요소가 포함 될 수 있으므로 상태값에 대해서 앱개발과 협의 요망
     * * OPENED : 호출을 성공하였거나, 이미 열려있는 상태
     * * CLOSED : 호출을 실패하였거나, 닫힌 상태
     * * START_PLAYBACK : 영상 재생 시작
     * * FINISH_PLAYBACK : 영상 재생 종료
     * * NEED_TO_EXIT : 배지등의 처리 이후 종료 필요 상태
     * * GOBACK : 뒤로 가기
     */
    enum class PromotionViewResultType {
        /**
         * These carry no value string. Listeners receive the constant itself.
         */
        OPENED,
        CLOSED,
        START_PLAYBACK,
        FINISH_PLAYBACK,
        NEED_TO_EXIT,
        GOBACK
    }

    /**
     * 웹뷰 타입입니다.
     * * ALL : 모든 웹뷰
     * * NEWS : 뉴스용 웹뷰
     * * NOTICE : 노티스용 웹뷰
     * * BANNER : 배너용 웹뷰
     * * SPOT : 특정화면 웹뷰
     * * CUSTOM_BOARD : 게시판 보기용 웹뷰
     * * CUSTOM_VIEW : 원하는 화면 보기용 웹뷰
     * * OFFERWALL : 우동 화면 보기용 웹뷰
     * * UA : 친구 추천 웹뷰
     * * DIRECT : 바로 구글스토어 접속을 위한 웹뷰
     * * COMPANION : 컴패니언용 웹뷰
     * * BANNER_DETAIL : 배너에서 전달되어온 자체웹뷰를 보여줄때 필요한 웹뷰
     */
    enum class PromotionWebviewType(val value: String) {
        ALL("all"),
        NEWS("news"),
        NOTICE("notice"),
        BANNER("banner"),
        SPOT("spot"),
        CUSTOM_BOARD("custom_board"),
        CUSTOM_VIEW("custom_view"),
        OFFERWALL("offerwall"),
        UA("ua"),
        DIRECT("direct"),
        COMPANION("companion"),
        BANNER_DETAIL("banner_detail");


        companion object {
            /**
             * Same exact-match rule. Note that "all" and "banner" also occur as values in other
             * enums, so the enum chosen decides the result.
             */
            fun get(value: String): PromotionWebviewType? {
                for (type in PromotionWebviewType.values()) {
                    if (value == type.value) return type
                }
                return null
            }
        }
    }


    /*******************************************************************************************************************************
     * Data
     *******************************************************************************************************************************/
    /**
     * 뷰에 대한 정보를 담는 클래스입니다.
     * * url : 웹뷰를 로딩하기 위한 url
     * * postString : API를 통해서 전달되어진 HTTP Post 요청일경우, JSON String으로 Body 부분을 가지고 있습니다. (기존의 배너 처리의 경우에만 확인이 필요한 데이터)
     */
    class PromotionViewInfo(var url: String , var postString: String): DataModel()

    /**
     * 레드닷 정보에 대한 클래스입니다.
     * * target : 레드닷 타깃
     * * contentsKey : 레드닷 컨텐츠 키
     * * badgeType : 레드닷 타입
     */
    class PromotionBadge(var target: PromotionBadgeTarget, var contentsKey: String, var badgeType: String): DataModel()

    /***
     * 레드닷 타깃과 프로모션 타입 타깃 설정
     */
    enum class PromotionBadgeTarget (val value: String, val promotionKey: String) {
        /**
         * These keys equal TIME_REQUESTED_NEWS, TIME_REQUESTED_NOTICE, TIME_REQUESTED_CUSTOMVIEW
         * and TIME_REQUESTED_CUSTOMBOARD, in that order. They must change together with those
         * constants.
         */
        NEWS("news", "promotion.time_requested_new"),
        NOTICE("notice", "promotion.time_requested_notice"),
        CUSTOMVIEW("customview", "promotion.time_requested_customview"),
        CUSTOMBOARD("customboard", "promotion.time_requested_customboard")
    }

    /**
     * 배너 정보에 대한 클래스입니다.
     * * pid : 배너의 PID
     * * imageUrl : 배너 이미지 URL
     * * linkUrl : 배너 링크 URL
     * * displayStartDate : 표시 시작 시간
     * * displayEndDate : 표시 끝 시간
     * * utcStartDate : 표시 시작 시간
     * * utcEndDate : 표시 끝 시간
     * * typeLink : 배너 링크 타입
     * * typeBanner : 배너 타입
     * * typeCampaign : 배너 캠페인 타입
     * * interworkData : 배너 연동 정보
     * * originBannerJsonObj 웹으로부터 전달받은 배너 json 원본 객체
     */
    class PromotionBanner: DataModel {
        var pid = 0
        var imageUrl = ""
        var linkUrl = ""
        var displayStartDate = ""
        var displayEndDate = ""
        var utcStartDate: Long = 0
        var utcEndDate: Long = 0
        var typeLink = ""
        var typeBanner = ""
        var typeCampaign = ""
        var interworkData = ""

        /**
         * 배너의 remote json 원본 객체
         */
        var originBannerJsonObj: JSONObject? = null

        /**
         * 생성자
         */
        constructor(): super()

        /**
         * bannerJsonObj 파라미터 사용 생성자
         * @param bannerJsonObj 배너 json 객체
         */
        constructor(bannerJsonObj: JSONObject): super() {
            // Missing keys give defaults: pid becomes 0, and the optString fields become "".
            pid = bannerJsonObj.optInt("pid", 0)
            imageUrl = bannerJsonObj.optString("image")
            linkUrl = bannerJsonObj.optString("link")
            displayStartDate = bannerJsonObj.optString("start_date")
            displayEndDate = bannerJsonObj.optString("end_date")
            // optLong yields 0 when "start_unixtimestamp" is absent or not numeric, so 0 is
            // treated as "not found" and "start_unixtimstamp" is read instead. A real timestamp of
            // 0 also falls through to the second key, and if both are missing the field stays 0.
            utcStartDate = bannerJsonObj.optLong("start_unixtimestamp").let {
                if (it != 0L) it
                else {
                    bannerJsonObj.optLong("start_unixtimstamp")
                }
            }
            // Same two-key lookup as the start time: "end_unixtimestamp" first, then
            // "end_unixtimstamp" only when the first yields 0.
            utcEndDate = bannerJsonObj.optLong("end_unixtimestamp").let {
                if (it != 0L) it
                else {
                    bannerJsonObj.optLong("end_unixtimstamp")
                }
            }
            typeLink = bannerJsonObj.optString("type_link")
            typeBanner = bannerJsonObj.optString("type_banner")
            typeCampaign = bannerJsonObj.optString("type_camp")
            interworkData = bannerJsonObj.optString("interwork_data")
            // Keeps a reference to the same JSONObject that was passed in, not a copy. Later
            // changes to that object show through originBannerJsonObj.
            originBannerJsonObj = bannerJsonObj
        }
    }

    /**
     * 친구 추천 정보에 대한 클래스입니다.
     * * inviteCommonLink : 일반 공유형 링크입니다.
     * * inviteHivemsgLink : 카카오톡 및 플러그의 hive 톡 공유용 링크입니다.
     * * inviteFacebookLink : 페이스북 공유용 링크입니다.
     * * inviteMessage : 기본 SNS 공유를 위한 메시지입니다.
     * * qrCode : QR코드를 보여주기 위한 byte array 입니다. 없을 경우 null입니다.
     * * eachCampaignList : 개별 캠페인에 대한 리스트입니다. 각 캠페인은 고유의 캠페인 아이디를 백엔드에서 처리해야합니다.
     * * stageCampaignList : 스테이지 캠페인에 대한 리스트입니다. 각 캠페인은 고유의 캠페인 아이디를 백엔드에서 처리 해야합니다.
     */
    class AppInvitationData {
        var inviteCommonLink: String
        var inviteHivemsgLink: String
        var inviteFacebookLink: String
        var inviteMessage: String
        var qrcode: ByteArray?
        var eachCampaignList: ArrayList<AppInvitationCampaign>
        var stageCampaignList: ArrayList<AppInvitationCampaignStage>

        constructor(
            inviteCommonlink: String,
            inviteHivemsgLink: String,
            inviteFacebookLink: String,
            inviteMessage: String,
            qrcode: ByteArray,
            eachCampaignList: ArrayList<AppInvitationCampaign>,
            stageCampaignList: ArrayList<AppInvitationCampaignStage>
        ) {
            // This constructor requires a non-null qrcode, even though the property itself may
            // hold null.
            this.qrcode = qrcode
            this.inviteCommonLink = inviteCommonlink
            this.inviteHivemsgLink = inviteHivemsgLink
            this.inviteFacebookLink = inviteFacebookLink
            this.inviteMessage = inviteMessage
            this.eachCampaignList = eachCampaignList
            this.stageCampaignList = stageCampaignList
        }

        constructor(jsonUaDataInfo: String) {
            // Blank or whitespace-only input throws before any parsing. Malformed JSON throws from
            // the JSONObject constructor on the next line.
            if (jsonUaDataInfo.isBlank()) throw  JSONException("jsonCampaignInfo is null")
            val uaJsonObj = JSONObject(jsonUaDataInfo)
            // "invite_link" must be an object. When it is absent or of another type, construction
            // fails with JSONException rather than leaving the links empty.
            val linkJsonObj  = uaJsonObj.optJSONObject("invite_link") ?: throw JSONException("Invalid invite_link")
            inviteMessage = uaJsonObj.optString("invite_message")
            // The hex text under "qrcode" becomes bytes here. toJson turns it back with
            // toHexString.
            qrcode = StringUtil.toHexByteArray(linkJsonObj.optString("qrcode"))
            inviteCommonLink = linkJsonObj.optString("common")
            inviteHivemsgLink = linkJsonObj.optString("hivemsg")
            inviteFacebookLink = linkJsonObj.optString("facebook")

            // Both campaign lists are read from "campaigns", so it is required in the same way as
            // "invite_link".
            val campaignJsonObject = uaJsonObj.optJSONObject("campaigns") ?: throw JSONException("Invalid campaigns")
            eachCampaignList = createCampaignList(campaignJsonObject.optJSONArray("each"))
            stageCampaignList = createCampaignStageList(campaignJsonObject.optJSONArray("stage"))
        }

        internal fun createCampaignList(jsonArray: JSONArray?): ArrayList<AppInvitationCampaign> {
            // A missing "each" array throws, while an empty array gives an empty list.
            if (jsonArray == null) throw JSONException("Invalid campaign list")
            var campaignList = ArrayList<AppInvitationCampaign>()
            val arrayLen = jsonArray.length()
            for (i in 0 until arrayLen) {
                // getJSONObject throws JSONException for any element that is not an object. Each
                // element is turned back into a string because the campaign constructors only
                // accept a JSON string.
                var jsonCampaignObject = jsonArray.getJSONObject(i).toString()
                campaignList.add(AppInvitationCampaign(jsonCampaignObject))
            }
            return campaignList
        }

        internal fun createCampaignStageList(jsonArray: JSONArray?): ArrayList<AppInvitationCampaignStage> {
            // Same rule as for "each": a missing "stage" array throws, and an empty one gives an
            // empty list.
            if (jsonArray == null) throw JSONException("Invalid campaign stage list")
            var campaignList = ArrayList<AppInvitationCampaignStage>()
            val arrayLen = jsonArray.length()
            for (i in 0 until arrayLen) {
                var jsonCampaignObject = jsonArray.getJSONObject(i).toString()
                campaignList.add(AppInvitationCampaignStage(jsonCampaignObject))
            }
            return campaignList
        }

        /**
         * AppInvitationData를 JSON 형태로 변경하는 함수입니다.
         * @return JSONObject 형태의 AppInvitationData
         */
        fun toJson(): JSONObject {
            // The keys written here are camelCase and differ from the snake_case keys the string
            // constructor reads, so this output cannot be passed back into
            // AppInvitationData(String). Any exception is printed and the object built so far is
            // returned, so callers may get a partial result.
            val json = JSONObject()
            try {
                json.put("inviteMessage", this.inviteMessage)
                json.put("inviteCommonLink", this.inviteCommonLink)
                json.put("inviteHivemsgLink", this.inviteHivemsgLink)
                json.put("inviteFacebookLink", this.inviteFacebookLink)
                // org.json drops a key when put is given null. So "qrcode" is absent from the
                // output when qrcode is null, rather than present with a null value.
                json.put("qrcode", this.qrcode?.let { StringUtil.toHexString(it) })
                val eachCampJsonArray = JSONArray()
                if (this.eachCampaignList.size > 0) {
                    for (eachCamp in this.eachCampaignList) {
                        eachCampJsonArray.put(eachCamp.toJson())
                    }
                }
                json.put("eachCampaignList", eachCampJsonArray)
                val stageCampJsonArray = JSONArray()
                if (this.stageCampaignList.size > 0) {
                    for (stageCamp in this.stageCampaignList) {
                        stageCampJsonArray.put(stageCamp.toJson())
                    }
                }
                json.put("stageCampaignList", stageCampJsonArray)
            } catch (e: JSONException) {
                e.printStackTrace()
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return json
        }

        override fun toString(): String {
            // The string form is the prefix, then the toJson output, then a trailing newline. For
            // example: "AppInvitationData {...}\n".
            val sb = StringBuffer("AppInvitationData ")
            sb.append(this.toJson().toString())
                .append("\n")
            return sb.toString()
        }
    }

    /**
     * 친추 단일 캠페인에 대한 정보를 담는 클래스입니다.
     * * title : 캠페인의 제목입니다.
     * * description : 캠페인의 설명입니다.
     * * imageUrl : 캠페인에 표시할 이미지URL입니다.
     * * order : 캠페인 표시 순서입니다.
     * * item : 보상 아이템에 대한 JSON 객체입니다.
     * * count : 사용자가 추천 받은 인원 수입니다.
     * * limit : 추천 받을 수 있는 최대 인원 수입니다. 이를 초과할 경우 보상을 받을 수 없습니다.
     * * campaignId : 캠페인 고유의 아이디입니다.
     */
    open class AppInvitationCampaign {
        var title: String
        var description: String
        var imageUrl: String
        var order: Int
        var item: JSONObject?
        var count: Int
        var limit: Int
        var campaignId: String

        constructor(title: String,
                    description: String,
                    imageUrl: String,
                    order: Int,
                    item: JSONObject,
                    count: Int,
                    limit: Int,
                    campaignId: String) {
            this.title = title
            this.description = description
            this.imageUrl = imageUrl
            this.order = order
            this.item = item
            this.count = count
            this.limit = limit
            this.campaignId = campaignId
        }

        constructor(jsonCampaignInfo: String) {
            if (jsonCampaignInfo.isBlank()) throw  JSONException("jsonCampaignInfo is blank")
            val campaignJsonObj = JSONObject(jsonCampaignInfo)
            title = campaignJsonObj.optString("title")
            description = campaignJsonObj.optString("description")
            imageUrl = campaignJsonObj.optString("img")
            // optInt gives 0 for a missing or non-numeric "order", "count" or "limit".
            // optJSONObject gives null for a missing "item".
            order = campaignJsonObj.optInt("order")
            item = campaignJsonObj.optJSONObject("item")
            count = campaignJsonObj.optInt("count")
            limit = campaignJsonObj.optInt("limit")
            campaignId = campaignJsonObj.optString("campaign_id")
        }

        /**
         * AppInvitationCampaign 정보를 JSON 형태로 변경하는 함수입니다.
         * @return JSONObject 형태의 AppInvitationCampaign
         */
        open fun toJson(): JSONObject {
            val json = JSONObject()
            try {
                json.put("title", this.title)
                json.put("description", this.description)
                json.put("imageUrl", this.imageUrl)
                json.put("order", this.order)
                // A null item leaves the "item" key out of the output for the same reason.
                json.put("item", this.item)
                json.put("count", this.count)
                json.put("limit", this.limit)
                json.put("campaignId", this.campaignId)
            } catch (e: JSONException) {
                e.printStackTrace()
            }
            return json
        }

        override fun toString(): String {
            // Same layout as the other toString methods: "Campaign " followed by the JSON and a
            // newline.
            val sb = StringBuffer("Campaign ")
            sb.append(this.toJson().toString())
                .append("\n")
            return sb.toString()
        }
    }

    class AppInvitationCampaignStage: AppInvitationCampaign {
        var goalCount: Int
        var goalTotal: Int

        constructor(title: String, description: String, imageUrl: String, order: Int, item: JSONObject,
                    count: Int, limit: Int, campaignId: String, goalCount: Int, goalTotal: Int): super(title, description, imageUrl, order, item, count, limit, campaignId) {
            this.goalCount = goalCount
            this.goalTotal = goalTotal
        }

        /**
         * super(jsonCampaignInfo) runs first, so a blank string throws there before "goal" is
         * looked at.
         */
        constructor(jsonCampaignInfo: String): super(jsonCampaignInfo) {
            // The base constructor has already parsed this same string. It is parsed a second time
            // here to read "goal". Unlike the base fields, which fall back to defaults,
            // getJSONObject and getInt throw JSONException when "goal", "count" or "total" is
            // missing or not numeric. So one stage campaign without a complete goal fails the
            // whole AppInvitationData parse.
            val goalJson = JSONObject(jsonCampaignInfo).getJSONObject("goal")
            goalCount = goalJson.getInt("count")
            goalTotal = goalJson.getInt("total")
        }

        /**
         * AppInvitationCampaignStage 정보를 JSON 형태로 변경하는 함수입니다. goalCount와 goalTotal을 추가합니다.
         * @return JSONObject 형태의 AppInvitationCampaignStage
         */
        override fun toJson(): JSONObject {
            // Starts from the base campaign fields and adds the two goal values. If a put fails,
            // the base fields are still returned without the goal keys.
            val json = super.toJson()
            try {
                json.put("goalCount", this.goalCount)
                json.put("goalTotal", this.goalTotal)
            } catch (e: JSONException) {
                e.printStackTrace()
            }
            return json
        }
    }

    /**
     * AppInvitationData를 전달해주는 리스너입니다.
     */
    interface AppInvitationDataListener {
        fun onAppInvitationData(result: ResultAPI, appInvitationData: AppInvitationData?)
    }

    /**
     * 친구 추천 보내는 사람 정보에 대한 클래스입니다.
     * * resultStatus : 응답 코드입니다.
     * * senderVid : 친구 추천을 보낸 사람 vid
     */
    class AppInvitationSenderInfo(var resultStatus: Int, var senderVid: String) {
        /**
         * Used when there is no sender. senderVid becomes "", and toJson still writes the key.
         */
        constructor(resultStatus: Int): this(resultStatus, "")

        /**
         * AppInvitationSenderInfo를 JSON 형태로 변경하는 함수입니다.
         * @return JSONObject 형태의 AppInvitationSenderInfo
         */
        fun toJson(): JSONObject {
            val json = JSONObject()
            try {
                json.put("resultStatus", this.resultStatus)
                json.put("senderVid", this.senderVid)
            } catch (e: JSONException) {
                e.printStackTrace()
            }
            return json
        }

        override fun toString(): String {
            val sb = StringBuffer("AppInvitationSenderInfo ")
            sb.append(this.toJson().toString())
                .append("\n")
            return sb.toString()
        }
    }

    /**
     * AppInvitation 보내는 사람 정보를 전달해주는 리스너입니다.
     */
    interface AppInvitationSenderInfoListener {
        fun onAppInvitationSenderInfo(result: ResultAPI, appInvitationSenderInfo: AppInvitationSenderInfo?)
    }

    /**
     * 프로모션 뷰들을 Promotion으로 처리하였는데, 그때 발생된 이벤트를 전달해주기 위한 리스너 설명입니다.
     * * result : 자세한 에러코드가 들어있습니다.
     * * promotionEventType : 발생된 이벤트 타입이 들어있습니다.
     */
    interface PromotionViewListener {
        fun onPromotionView(result: ResultAPI, promotionEventType: PromotionViewResultType)
    }

    /**
     * 프로모션 뷰 정보를 전달해주는 리스너 설명입니다.
     * * result : 자세한 에러코드가 들어있습니다.
     * * viewInfo : 현재 promotion view의 정보를 전달해줍니다.
     */
    interface PromotionViewInfoListener {
        fun onReceiveInfo(result: ResultAPI, viewInfo: ArrayList<PromotionViewInfo>?)
    }

    /**
     *웹에서 전달받은 url 정보입니다.
     * @property result : webviewUrl 과 관련된 API 정보가 들어있습니다.
     * @property viewData : viewData에 관련된 JSON 정보가 들어있습니다.
     */
    interface PromotionViewInfoWithJSONListener {
        fun onReceiveInfo(result: ResultAPI, viewData: JSONObject?)
    }

    /**
     * 레드닷 정보를 전달해주는 리스너 설명입니다.
     * * result : 자세한 에러코드가 들어있습니다.
     * * badgeInfoList : 현재 promotion badge 정보를 전달해줍니다.
     */
    interface PromotionBadgeInfoListener {
        fun onReceiveInfo(result: ResultAPI, badgeInfoList: ArrayList<PromotionBadge>?)
    }

    /**
     * 배너 정보를 전달해주는 리스너 설명입니다.
     * * result : 자세한 에러코드가 들어있습니다.
     * * bannerInfoList : 현재 배너 정보를 전달해줍니다.
     */
    interface PromotionBannerInfoListener {
        fun onReceiveInfo(result: ResultAPI, bannerInfoList: ArrayList<PromotionBanner>?)
    }

    /**
     * UA 데이터 gui 쪽으로 전달하기위한 리스너
     */
    interface PromotionShareListener {
        fun onPromotionShare(result: ResultAPI)
    }

    /**
     * 현재 엔젯먼트 상태의 실태 값이 담기는 구간입니다.
     * * BEGIN : 이벤트가 시작되기 위해 초기단계입니다. 고객이 미션을 시작하기 위한 시작입니다.
     * * FINISH : 초기단계에서 필요한 모든 값을 마련하고 이벤트를 진행할 수 있는 상태입니다.
     * * START : 엔젯먼트 이벤트를 처리합니다. (필요시 데이터 전달)
     * * END : 엔젯먼트 이벤트 처리가 완료되었습니다.(필요시 데이터 전달)
     */
    enum class EngagementEventState(val value: String) {
        BEGIN("engagement_begin"),
        FINISH("engagement_finish"),
        START("engagement_start"),
        /**
         * The trailing comma after the last constant is allowed by Kotlin. Adding a constant after
         * it needs no other edit.
         */
        END("engagement_end"),
    }

    /**
     * 프로모션 라이브러리의 엔젯먼트를 전달받는 리스너 설명입니다.
     * * result : 자세한 에러코드가 들어있습니다.
     * * engagementEventType : 발생된 엔젯먼트 이벤트 타입이 들어있습니다.
     * * engagementEventState : 발생된 엔젯먼트 이벤트 값이 들어있습니다.
     * * param : 발생된 엔젯먼트 이벤트에 대한 추가 정보가 전달 됩니다.
     */
    interface EngagementListener {
        fun onEngagement(result: ResultAPI, engagementEventType: EngagementEventType, engagementEventState: EngagementEventState, param: JSONObject)
    }

    /**
     * 엔젯먼트 타입입니다.
     * 프로모션 모듈의 액션 분류입니다.
     * *  캠페인은 크로스 매니저에서 진행되는 캠페인과 메세지는 queueMessage의 queue로 받는 메세지를 의미합니다.
     */
    enum class EngagementEventType(val value: String) {
        EVENT_TYPE("engagement"),                     /* 엔젯먼트 이벤트 타입 */

        PROMOTION_VIEW("engagement_promotion_view"),       /* 프로모션 뷰 관련 */
        OFFERWALL_VIEW("engagement_offerwall_view"),       /* 우동 관련 */
        USERACQUISTION("engagement_useracquistion"),       /* 친추 관련 */
        COUPON("engagement_coupon"),
        AUTH_LOGIN_VIEW("engagement_login"),               /* 로그인 관련 */

        SOCIAL_INQUIRY_VIEW("engagement_social_inquiry"),
        SOCIAL_MYINQUIRY_VIEW("engagement_social_myinquiry"),
        SOCIAL_PROFILE_VIEW("engagement_social_profile"),

        EVENT("engagement_event"),
        IAP_UPDATED("engagement_iapupdated"),
        IAP_PURCHASE("engagement_iappurchase"),
        IAP_PROMOTE("engagement_iappromote"),
        COMPANION("engagement_companion"),
        COMMUNITY_VIEW("engagement_community_view"),
        APPUPDATE_DOWNLOADED("engagement_appupdate_downloaded")
    }
}
