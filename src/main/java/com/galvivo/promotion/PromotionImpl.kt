/*
 * Serves as the process-wide entry point of the promotion feature: public calls check SDK setup
 * and the "already showing" flags, map the caller's view or custom type to a web view request
 * type, and pass it to PromotionNetwork with a callback object that reports back through the
 * caller's listener. News and notice screens skip that request. They start NewsV2Activity straight
 * from the navigation and banner data that requestNavigation and requestBannerList store in
 * NewsV2Activity's static fields, so that data must be loaded first. Shared flags
 * (mShowingPromotion, mShowingReview, runningUpdate, waitingUpdate, waitingShow) stop a second
 * show or update from starting while one is in progress. Scheme URLs raised by promotion web
 * content come back through processPromotionScheme and are routed to the news UI, the current
 * PromotionDialog, the share screen or user engagement. Images are preloaded into Glide's disk
 * cache ahead of display.
 */
package com.galvivo.promotion

import android.app.Activity
import android.content.Intent
import android.content.res.Configuration
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.galvivo.HiveActivity
import com.galvivo.Promotion
import com.galvivo.ResultAPI
import com.galvivo.analytics.AnalyticsImpl
import com.galvivo.base.Android
import com.galvivo.base.HivePicture
import com.galvivo.base.Property
import com.galvivo.configuration.ConfigurationImpl
import com.galvivo.core.HiveCoreInitializer
import com.galvivo.core.HiveKeys
import com.galvivo.core.Scheme
import com.galvivo.core.put
import com.galvivo.core.startActivityCatching
import com.galvivo.core.startActivityForResultCatching
import com.galvivo.logger.LoggerImpl
import com.galvivo.module.HiveModuleManager
import com.galvivo.module.ModuleCheckName
import com.galvivo.module.interfaces.HivePromotion
import com.galvivo.module.interfaces.HiveUserEngagement
import com.galvivo.promotion.ui.PromotionView
import com.galvivo.promotion.ui.customreview.CustomReview
import com.galvivo.promotion.ui.customreview.PromotionCustomReview
import com.galvivo.promotion.ui.news.BannerList
import com.galvivo.promotion.ui.news.Navigation
import com.galvivo.promotion.ui.news.NewsV2Activity
import com.galvivo.protocol.promotionv2.Init
import com.galvivo.protocol.promotionv2.Review
import com.galvivo.standalone.HiveLifecycle
import com.galvivo.ui.HiveUiActivity
import com.galvivo.ui.Util
import com.galvivo.userengagement.DeferredDeeplinkActivity
import java.net.URLDecoder
import java.util.ArrayList
import java.util.Calendar
import java.util.HashMap
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicReference
import kotlin.coroutines.resume
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * As a Kotlin object, all fields below are single process-wide instances, so every flag is shared
 * by all callers and all screens of the promotion flow.
 */
object PromotionImpl : HivePromotion {

    /**
     * A missing property yields the default "", which falls into the else branch, as does any
     * value other than "0" or "1", giving UNKNOWN.
     */
    override fun getOfferwallState(): Promotion.OfferwallState{
        return when(Property.INSTANCE.getValue("promotion.offerwall_state", "")){
            "0" -> Promotion.OfferwallState.DISABLED
            "1" -> Promotion.OfferwallState.ENABLED
            else -> Promotion.OfferwallState.UNKNOWN
        }
    }

    override fun getAdditionalInfo(): String {
        return PromotionNetwork.getAdditionalInfo()
    }


    private const val PROMOTION_DIALOG_FINISH_DELAY = 100L
    /**
     * The dialog that the scheme handlers, onActivityResult and onConfigurationChanged act on.
     * Every use goes through a safe call, so while it is null those steps do nothing at all.
     */
    @JvmField
    internal var mPromotionDialog: PromotionDialog? = null

    /**
     * needDialogClosed forwards to mPromotionDialogListener; nothing else in this object reads
     * either listener.
     */
    var mPromotionDialogListener: PromotionDialog.PromotionDialogListener? = null
    var mPromotionDialogOfferwallListener: PromotionDialog.PromotionDialogListener? = null

    /**
     * requestLogin sends the login request only when both progressedCpi and progressedLogin are
     * true, so whichever flag becomes true last must be followed by a requestLogin call.
     */
    @JvmField
    internal var progressedCpi: Boolean = false
    internal var progressedLogin = false

    /**
     * Atomic, so that the compareAndSet in internalShowPromotion lets exactly one news or notice
     * show claim the screen. The other entry points only read it to refuse early.
     */
    @JvmField
    internal var mShowingPromotion = AtomicBoolean(false)
    @JvmField
    internal var mShowingOfferwall = false
    @JvmField
    internal var mShowingExit = false
    /**
     * A plain Boolean checked and then set by both review paths. A second review request while it
     * is true gets -3 PromotionAlreadyShowing instead of a second screen.
     */
    @JvmField
    internal var mShowingReview = false

    /**
     * Request code given to startActivityForResultCatching for the video player; onActivityResult
     * only handles results that carry this same code.
     */
    val YOUTUBE_VIDEO_PLAY_REQUEST = 41116

    /**
     * True while an update coroutine runs. It is claimed with compareAndSet in
     * updatePromotionData, so at most one update is started at a time, and showPromotion queues
     * its work instead of showing while it is set.
     */
    @JvmField
    internal var runningUpdate = AtomicBoolean(false)

    /**
     * Set on every updatePromotionData call, even one made while an update is already running, so
     * that such a request is still recorded.
     */
    @JvmField
    internal var waitingUpdate = AtomicBoolean(false)

    /**
     * Holds at most one deferred show. compareAndSet(null, …) in showPromotion fills it only when
     * empty, so a second show made during the same update is refused.
     */
    @JvmField
    internal var waitingShow = AtomicReference<Runnable?>(null)

    /**
     * Resolved once, on first use. When the user engagement module is absent this is null, and
     * every caller below falls back to a default (false, a CommonUnknown result or no action).
     */
    private val userEngagement: HiveUserEngagement? by lazy(PromotionImplUserEngagementClosure2)

    /**
     * Runs when the object is first touched, so PromotionLifecycle is created before any public
     * call of this object does its work.
     */
    init {
        PromotionLifecycle()
    }

    /**
     * Checks the saved-today state first, then fires two forced init requests: the offerwall one,
     * and a silent banner-detail one. Neither waits for the other.
     */
    fun initialize() {
        PromotionDialog.checkSavedToday()

        PromotionNetwork.init(
            body = null,
            promotionWebviewType = Promotion.PromotionWebviewType.OFFERWALL,
            bForce = true,
            callback = PromotionImplInitializeClosure)

        PromotionNetwork.init(
            body = null,
            promotionWebviewType = Promotion.PromotionWebviewType.BANNER_DETAIL,
            bForce = true,
            bSilent = true,
            callback = PromotionImplInitializeClosure2)
    }

    /**
     * Preloads a batch of image URLs into the disk cache. Each load gets a listener sharing the
     * same counters, so the batch's progress and failures can be counted together.
     */
    internal fun loadImageOnDiskCacheAndSendLog(jsonArray: JSONArray) {
        // An empty array only logs a warning; no listener is created, so nothing further happens
        // for that batch.
        if (jsonArray.length() == 0) {
            LoggerImpl.w("[Promotion::loadImageOnDiskCacheAndSendLog] array is empty.")
            return
        }

        // nanoTime is monotonic, so the elapsed time measured from it is not affected by
        // wall-clock changes during the batch.
        val startTime = System.nanoTime()

        // Atomics because every load's listener updates the same counters, and they may report in
        // any order.
        val fails = AtomicInteger(0)
        val total = jsonArray.length()
        val current = AtomicInteger(0)
        for (i in 0 until total) {
            val url = jsonArray.optString(i)
            // skipMemoryCache plus DiskCacheStrategy.DATA keeps only the downloaded source bytes
            // on disk. preload() fetches without a target view, so later displays of the same URL
            // read from disk.
            Glide.with(HiveActivity.getRecentActivity())
                .load(url)
                .skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.DATA)
                .listener(
                    PromotionImplLoadImageOnDiskCacheAndSendLogClosure(
                        url,
                        fails,
                        total,
                        startTime,
                        current
                    )
                )
                .preload()
        }
    }

    private fun loadImageOnDiskCache(url: String) {
        // Blank URLs, e.g. a menu icon variant with no address, are skipped with a warning rather
        // than handed to Glide.
        if (url.isBlank()){
            LoggerImpl.w("[Promotion::loadImageOnDiskCache] url is empty.")
            return
        }

        Glide.with(HiveActivity.getRecentActivity())
            .load(url)
            .skipMemoryCache(true)
            .diskCacheStrategy(DiskCacheStrategy.DATA)
            .listener(PromotionImplLoadImageOnDiskCacheClosure(url))
            .preload()
    }

    /**
     * Public overload without a gift list; passing null makes news shows build the list from the
     * additional info.
     */
    override fun showPromotion(promotionViewType: Promotion.PromotionViewType, isForced: Boolean, menu: String?, listener: Promotion.PromotionViewListener?) {
        showPromotion(promotionViewType, isForced, menu, null, listener)
    }

    /**
     * News opened this way is always forced, so the "don't show today" check in
     * internalShowPromotion never hides it.
     */
    override fun showNews(menu: String, giftPidList: ArrayList<Int>?, listener: Promotion.PromotionViewListener ) {
        showPromotion(Promotion.PromotionViewType.NEWS, true, menu, giftPidList, listener)
    }

    /**
     * Entry for all banner, news and notice shows. While an update is running the request is
     * parked in waitingShow instead of being shown now; otherwise it runs at once.
     */
    internal fun showPromotion(
        promotionViewType: Promotion.PromotionViewType,
        isForced: Boolean,
        menu: String?,
        giftPidList: ArrayList<Int>? = null,
        listener: Promotion.PromotionViewListener?
    ) {
        if (runningUpdate.get()) {
            // Succeeds only when no show is parked yet. The Runnable captures all arguments, so
            // the parked show later runs with the values from this call.
            if (!waitingShow.compareAndSet(null, Runnable { // queues showPromotion()
                internalShowPromotion(promotionViewType, isForced, menu, giftPidList, listener)
            })) {
                // A second show during the same update is answered right away with -3 and CLOSED;
                // the first parked show is kept.
                val errorMsg = "Promotion.showPromotion(PromotionViewType: ${promotionViewType.name}) has already been called during update data."
                LoggerImpl.i(errorMsg)
                val resultAPI = ResultAPI(-3, ResultAPI.Code.PromotionAlreadyShowing, errorMsg)
                listener?.onPromotionView(
                    resultAPI,
                    Promotion.PromotionViewResultType.CLOSED
                )
            }

        } else {
            internalShowPromotion(promotionViewType, isForced, menu, giftPidList, listener)
        }
    }

    /**
     * Checks setup and the showing flag, then either starts NewsV2Activity directly (news, notice)
     * or asks PromotionNetwork for the banner content, which ShowPromotionCallback then shows.
     */
    private fun internalShowPromotion(promotionViewType: Promotion.PromotionViewType,
                                      isForced: Boolean,
                                      menu: String?,
                                      giftPidList: ArrayList<Int>? = null,
                                      listener: Promotion.PromotionViewListener?
    ) {
        // Captured up front so that callback logs name the public method the caller used rather
        // than this helper.
        val parentMethodName = LoggerImpl.getCallMethodName(2)

        // The two early exits report CLOSED with -7 (not set up) or -3 (already showing) and skip
        // the funnel log at the end.
        if (!HiveLifecycle.isSdkSetup()) {
            listener?.onPromotionView(ResultAPI(-7, ResultAPI.Code.PromotionNotInitialized, ""),
                Promotion.PromotionViewResultType.CLOSED)
            return
        } else if (mShowingPromotion.get()) {
            LoggerImpl.w("[Promotion::showPromotion] already in progress")
            val resultAPI = ResultAPI(
                -3, ResultAPI.Code.PromotionAlreadyShowing, "[Promotion::showPromotion] already in progress")
            listener?.onPromotionView(
                resultAPI,
                Promotion.PromotionViewResultType.CLOSED
            )
            return
        }

        // Banner types never use the force flag (forcedFinal = false), while news and notice keep
        // the caller's isForced. For example, BANNER with isForced true still sends bForce = true
        // in the request but passes false to the callback.
        val webviewType: Promotion.PromotionWebviewType
        val forcedFinal: Boolean
        when (promotionViewType) {
            Promotion.PromotionViewType.BANNER -> {
                webviewType = Promotion.PromotionWebviewType.BANNER_DETAIL
                forcedFinal = false
            }

            Promotion.PromotionViewType.BANNERLEGACY -> {
                webviewType = Promotion.PromotionWebviewType.BANNER
                forcedFinal = false
            }

            Promotion.PromotionViewType.NEWS -> {
                webviewType = Promotion.PromotionWebviewType.NEWS
                forcedFinal = isForced
            }

            Promotion.PromotionViewType.NOTICE -> {
                webviewType = Promotion.PromotionWebviewType.NOTICE
                forcedFinal = isForced
            }
        }

        when (promotionViewType) {
            Promotion.PromotionViewType.NEWS, Promotion.PromotionViewType.NOTICE -> {
                // News and notice need the navigation loaded by requestNavigation. Without it the
                // show fails with -5 and never reaches the network.
                if (NewsV2Activity.navigation == null) {
                    LoggerImpl.i("[Promotion] Navigation data is not set")
                    listener?.onPromotionView(
                        ResultAPI(
                            -5, ResultAPI.Code.PromotionInvalidResponseData
                        ), Promotion.PromotionViewResultType.CLOSED
                    )
                    return
                } else if (NewsV2Activity.navigation?.menuList?.size == 0) {
                    LoggerImpl.i("[Promotion] Navigation's menu list is empty")
                    listener?.onPromotionView(ResultAPI(-6, ResultAPI.Code.PromotionShowDialogFail),
                        Promotion.PromotionViewResultType.CLOSED
                    )
                    return
                }

                val today = todayYearMonthDate
                // An unforced show is suppressed when the stored force time equals today's value.
                // Both come from todayYearMonthDate, so only an exact match on the same day
                // counts. The caller still gets a success result with CLOSED.
                if (!isForced && today == getForceTime(promotionViewType)) {
                    LoggerImpl.i("[Promotion] News ui is closed. because force button is checked")
                    listener?.onPromotionView(
                        ResultAPI(),
                        Promotion.PromotionViewResultType.CLOSED
                    )
                    return
                }

                // The atomic claim that makes a concurrent second news or notice show fail with
                // -3. The flag stays true after a successful launch; only a failed start clears it
                // here.
                if (mShowingPromotion.compareAndSet(false, true)) {
                    LoggerImpl.i("Call Promotion.showPromotion(PromotionViewType: ${promotionViewType.name})")
                } else {
                    val errorMsg = "Already call Promotion.showPromotion(PromotionViewType: ${promotionViewType.name})"
                    LoggerImpl.i(errorMsg)
                    val resultAPI = ResultAPI(-3, ResultAPI.Code.PromotionAlreadyShowing, errorMsg)
                    listener?.onPromotionView(
                        resultAPI,
                        Promotion.PromotionViewResultType.CLOSED
                    )
                    return
                }

                // Static fields of NewsV2Activity act as the hand-off to the activity, so they are
                // all filled before the intent is started.
                NewsV2Activity.basePostData = PromotionNetwork.putPromotionBasePostData(JSONObject())

                NewsV2Activity.onForceListener = PromotionImplInternalShowPromotionClosure2(promotionViewType)
                // The listener is wrapped in an AtomicReference so the button-click closure can
                // share and replace or clear it after the first use.
                val listenerRef = AtomicReference<Promotion.PromotionViewListener?>(listener)
                NewsV2Activity.onButtonClickedListener = PromotionImplInternalShowPromotionClosure3(listenerRef)
                NewsV2Activity.onMenuListener = PromotionImplInternalShowPromotionClosure4()
                NewsV2Activity.onViewListener = PromotionImplInternalShowPromotionClosure5()
                // Without a caller list, the ids come from the "complete" array of the additional
                // info. For example, {"complete":[3,7]} gives [3, 7]. Invalid JSON leaves the list
                // empty, because the exception is swallowed.
                NewsV2Activity.giftPidList = giftPidList
                    ?: ArrayList<Int>().apply {
                        try {
                            JSONObject(PromotionNetwork.getAdditionalInfo()).optJSONArray("complete")?.let {
                                for (i in 0 until it.length()) {
                                    add(it.optInt(i))
                                }
                            }
                        } catch (t: Throwable) {}
                    }
                NewsV2Activity.schemeEventFunc = PromotionImplInternalShowPromotionOnCreateClosure11x1x1
                NewsV2Activity.promotionWebChromeClient = PromotionWebChromeClient()

                // Built from the most recent activity. The Parcelable Data carries forcedFinal,
                // "notice" or "news", the requested menu and the orientation at launch time.
                val intent = Intent(HiveActivity.getRecentActivity(), NewsV2Activity::class.java)

                val menuOrType = if (promotionViewType == Promotion.PromotionViewType.NOTICE) "notice" else "news"
                val isPortrait = Util.isPortrait(HiveActivity.getRecentActivity())
                intent.putExtra("bundle",
                    Bundle().apply {
                        putParcelable("data",
                            NewsV2Activity.Data(
                                forcedFinal,
                                menuOrType,
                                menu,
                                isPortrait
                            )
                        )
                    })
                // The news screen opens without a transition animation.
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
                // A failed start, e.g. when no activity can be resolved, resets mShowingPromotion
                // so that later shows are not blocked, then reports -8 CLOSED. Success reports
                // OPENED as soon as the activity is started.
                val failed = runCatching {
                    HiveActivity.getRecentActivity().startActivity(intent)
                }.isFailure
                if (failed){
                    mShowingPromotion.set(false)
                    listener?.onPromotionView(
                        ResultAPI(-8, ResultAPI.Code.PromotionShowDialogFail),
                        Promotion.PromotionViewResultType.CLOSED
                    )

                } else {
                    listener?.onPromotionView(
                        ResultAPI(),
                        Promotion.PromotionViewResultType.OPENED
                    )
                }
            } else -> {
                // Banner types go through the network init; ShowPromotionCallback receives the
                // caller name, listener, forcedFinal and webview type to show the result.
                PromotionNetwork.init(
                    body = null,
                    promotionWebviewType = webviewType,
                    bForce = isForced,
                    callback = ShowPromotionCallback(parentMethodName, listener, forcedFinal, webviewType))
            }
        }

        // Sent for every path that passes the early checks, including a news launch that failed.
        AnalyticsImpl.sendUserEntryFunnelsLogs(AnalyticsImpl.FunnelsTrack.PROMOTION_BANNER)
    }

    /**
     * Same checks as showPromotion, but keyed by a content key. The request always uses bForce =
     * true, and the callback is told whether to use HiveUiActivity.
     */
    override fun showCustomContents(promotionCustomType: Promotion.PromotionCustomType, contentKey: String?, isHiveUiActivity: Boolean, listener: Promotion.PromotionViewListener?) {
        val parentMethodName = LoggerImpl.getCallMethodName(2)
        if (!HiveLifecycle.isSdkSetup()) {
            listener?.onPromotionView(ResultAPI(-7, ResultAPI.Code.PromotionNotInitialized, ""), Promotion.PromotionViewResultType.CLOSED)
            return
        } else if (contentKey.isNullOrBlank()){
            LoggerImpl.w("[Promotion::showCustomContents] request failed : content_key is empty")
            return
        } else if (mShowingPromotion.get()) {
            LoggerImpl.w("[Promotion::showCustomContents] already in progress")
            val resultAPI = ResultAPI(
                -3, ResultAPI.Code.PromotionAlreadyShowing, "[Promotion::showCustomContents] already in progress")
            listener?.onPromotionView(resultAPI, Promotion.PromotionViewResultType.CLOSED)
            return
        }

        // Only VIEW and BOARD record the content request with PromotionBadgeManager before
        // sending, so DIRECT and SPOT requests leave badge state untouched.
        val webviewType = when(promotionCustomType) {
            Promotion.PromotionCustomType.DIRECT -> Promotion.PromotionWebviewType.DIRECT
            Promotion.PromotionCustomType.VIEW -> {
                PromotionBadgeManager.memorizeContentsRequest(Promotion.PromotionBadgeTarget.CUSTOMVIEW, contentKey)
                Promotion.PromotionWebviewType.CUSTOM_VIEW
            }
            Promotion.PromotionCustomType.BOARD -> {
                PromotionBadgeManager.memorizeContentsRequest(Promotion.PromotionBadgeTarget.CUSTOMBOARD, contentKey)
                Promotion.PromotionWebviewType.CUSTOM_BOARD
            }
            Promotion.PromotionCustomType.SPOT -> Promotion.PromotionWebviewType.SPOT
        }

        PromotionNetwork.init(
            body = contentKey,
            promotionWebviewType = webviewType,
            bForce = true,
            callback = PromotionShowCustomContentsCallback(parentMethodName, listener, isHiveUiActivity, promotionCustomType, contentKey))
    }

    /**
     * Unlike the other show methods, this one does not check mShowingPromotion; only the setup
     * check can refuse it before the forced offerwall request.
     */
    override fun showOfferwall(listener: Promotion.PromotionViewListener?) {
        val parentMethodName = LoggerImpl.getCallMethodName(2)

        if (!HiveLifecycle.isSdkSetup()) {
            listener?.onPromotionView(ResultAPI(-7, ResultAPI.Code.PromotionNotInitialized, ""),
                Promotion.PromotionViewResultType.CLOSED)
            return
        }

        PromotionNetwork.init(
            body = null,
            promotionWebviewType = Promotion.PromotionWebviewType.OFFERWALL,
            bForce = true,
            callback = PromotionImplShowOfferwallClosure(parentMethodName, listener))
    }

    /**
     * Fetches the review configuration first; the closure receives the response together with the
     * caller name and listener.
     */
    override fun showReview(listener: Promotion.PromotionViewListener?) {
        val parentMethodName = LoggerImpl.getCallMethodName(2)

        if (!HiveLifecycle.isSdkSetup()) {
            listener?.onPromotionView(ResultAPI(-7, ResultAPI.Code.PromotionNotInitialized, ""), Promotion.PromotionViewResultType.CLOSED)
            return
        }

        PromotionNetwork.review(PromotionImplShowReviewClosure(parentMethodName, listener))
    }

    /**
     * Chooses the review screen from the response. Any state other than 1 counts as "don't show"
     * and is reported as a success result carrying "CLOSE" and CLOSED.
     */
    internal fun internalShowReview(review: Review, listener: Promotion.PromotionViewListener? = null){
        LoggerImpl.i("[Promotion] Call internalShowReview")

        val parentMethodName = LoggerImpl.getCallMethodName(2)

        val state = review.response.state
        if (state != 1){
            LoggerImpl.w("[Promotion::showReview] response state is not 1(true)")
            val result = ResultAPI(ResultAPI.Code.Success, "CLOSE")
            LoggerImpl.apiCallbackLog(Promotion.TAG, parentMethodName, result.toString())
            listener?.onPromotionView(result, Promotion.PromotionViewResultType.CLOSED)
            return
        }

        // useCustomReview 0 selects the legacy screen; any other value selects the custom one.
        if (review.response.useCustomReview == 0) {
            // Legacy App Review
            showHiveLegacyReview(review, listener)
        } else {
            // Custom App Review
            showHiveCustomReview(review, listener)
        }
    }

    private fun showHiveLegacyReview(review: Review, listener: Promotion.PromotionViewListener? = null){
        val parentMethodName = LoggerImpl.getCallMethodName(2)

        // The legacy screen needs a URL, title and message. If any is blank the call fails with -8
        // and the whole review is put in the result message.
        if (review.response.url.isBlank()
            || review.response.labelTitle.isBlank()
            || review.response.labelMsg.isBlank()) {

            LoggerImpl.w("[Promotion::showReview] response data error")
            val result = ResultAPI(-8, ResultAPI.Code.PromotionInvalidResponseData, review.toString())
            LoggerImpl.apiCallbackLog(Promotion.TAG, parentMethodName, result.toString())
            listener?.onPromotionView(result, Promotion.PromotionViewResultType.CLOSED)
            return
        }

        if (mShowingReview) {
            val msg = "Duplicated Call of : $parentMethodName"
            val result = ResultAPI(-3, ResultAPI.Code.PromotionAlreadyShowing, msg)
            listener?.onPromotionView(result, Promotion.PromotionViewResultType.CLOSED)
            return
        }

        // Set before launching, so a second request arriving before the screen opens is already
        // refused with -3.
        mShowingReview = true
        // The extra selects the "Promotion" style of HiveUiActivity. The closure builds the review
        // UI once the activity is available.
        val intent = Intent().putExtra("hive_ui_activity_child_style", "Promotion")

        HiveUiActivity.launch(HiveActivity.getRecentActivity(), intent,
            PromotionImplShowHiveLegacyReviewClosure(review, parentMethodName, listener))
    }

    private fun showHiveCustomReview(review: Review, listener: Promotion.PromotionViewListener? = null){
        val customReview = review.response.customReview
        // A custom review needs its block and a review button URL. Missing either gives -8; other
        // fields may still be null and are passed as they are.
        if (customReview == null || customReview.reviewButtonUrl == null) {
            LoggerImpl.w("[Promotion::showReview] showHiveCustomReview response data error")
            val result = ResultAPI(-8, ResultAPI.Code.PromotionInvalidResponseData, review.toString())
            listener?.onPromotionView(result, Promotion.PromotionViewResultType.CLOSED)
            return
        }

        if (mShowingReview) {
            val parentMethodName = LoggerImpl.getCallMethodName(2)
            val msg = "Duplicated Call of : $parentMethodName"
            val result = ResultAPI(-3, ResultAPI.Code.PromotionAlreadyShowing, msg)
            listener?.onPromotionView(result, Promotion.PromotionViewResultType.CLOSED)
            return
        }

        // Same duplicate guard as the legacy path; the flag is set before the dialog is built.
        mShowingReview = true
        val custom = CustomReview(
            customReview.title,
            customReview.msg,
            customReview.portImage,
            customReview.landImage,
            customReview.imageAlignmentRight == 1,
            customReview.customButtonMsg,
            customReview.customButtonUrl,
            customReview.reviewButtonMsg,
            customReview.reviewButtonUrl)

        // The dialog is bound to the most recent activity; its result closure gets both the raw
        // and the converted review for reporting and logging.
        val promotionCustomReview = PromotionCustomReview(HiveActivity.getRecentActivity(), custom)
        promotionCustomReview.show(PromotionImplShowHiveCustomReviewClosure1x1(listener, review, customReview, custom))
    }

    /**
     * Has no listener; it only requests the review configuration when the SDK is set up, and
     * PromotionImplShowNativeReviewClosure handles the response.
     */
    override fun showNativeReview() {
        LoggerImpl.i("[Promotion] Call showNativeReview")
        if (!HiveLifecycle.isSdkSetup()) {
            LoggerImpl.d("[Promotion::showNativeReview] is not initialize")
            return
        }

        PromotionNetwork.review(PromotionImplShowNativeReviewClosure)
    }

    /**
     * Sends the user's choice from a review screen to the server; the closure only receives the
     * response.
     */
    internal fun logReview(userSelected: String) {
        PromotionNetwork.reviewClick(userSelected, PromotionImplLogReviewClosure)
    }

    /**
     * No setup check here; the more-games request is always sent, and its closure reports to the
     * listener.
     */
    override fun showExit(listener: Promotion.PromotionViewListener?) {
        val parentMethodName = LoggerImpl.getCallMethodName(2)

        PromotionNetwork.moreGames(PromotionImplShowExitClosure(parentMethodName, listener))
    }

    internal fun logExit(userSelected: String) {
        PromotionNetwork.moreGamesClick(userSelected, PromotionImplLogExitClosure)
    }

    /**
     * Reports that a video played to the end for the given promotion id.
     */
    private fun logVideoEnd(pid: Int) {
        PromotionNetwork.videoEnd(pid, PromotionImplLogVideoEndClosure)
    }

    /**
     * Reports an early close. finishType is "button" for a user cancel and "forced" otherwise;
     * playtime is in whole seconds.
     */
    private fun logVideoClose(pid: Int, finishType: String, errorCode: String, playtime: Int) {
        PromotionNetwork.videoClose(
            pid,
            finishType,
            errorCode,
            playtime,
            PromotionImplLogVideoCloseClosure
        )
    }

    /**
     * Returns the view data without showing anything. The custom type maps to the same webview
     * types as showCustomContents, but the badge manager is not touched.
     */
    override fun getViewInfo(promotionCustomType: Promotion.PromotionCustomType, contentKey: String, listener: Promotion.PromotionViewInfoListener?) {
        val parentMethodName = LoggerImpl.getCallMethodName(2)
        if (!HiveLifecycle.isSdkSetup()) {
            listener?.onReceiveInfo(ResultAPI(-7, ResultAPI.Code.PromotionNotInitialized, ""), null)
            return
        }

        val webviewType = when(promotionCustomType){
            Promotion.PromotionCustomType.DIRECT -> Promotion.PromotionWebviewType.DIRECT
            Promotion.PromotionCustomType.VIEW -> Promotion.PromotionWebviewType.CUSTOM_VIEW
            Promotion.PromotionCustomType.BOARD -> Promotion.PromotionWebviewType.CUSTOM_BOARD
            Promotion.PromotionCustomType.SPOT -> Promotion.PromotionWebviewType.SPOT
        }

        PromotionNetwork.init(body = contentKey,
            promotionWebviewType = webviewType,
            bForce = true,
            callback = ViewInfoCallback(parentMethodName, listener))
    }

    /**
     * Like getViewInfo, but the closure combines the response into the JSON built by
     * combineViewInfoForMercury and tags it with mercuryViewID. Banner types are not forced here,
     * unlike showPromotion: the caller's isForced is passed as is.
     */
    fun getViewInfoWithViewTypeForMercury(mercuryViewID: Int, promotionViewType: Promotion.PromotionViewType, isForced: Boolean, listener: Promotion.PromotionViewInfoWithJSONListener?) {
        if (!HiveLifecycle.isSdkSetup()) {
            listener?.onReceiveInfo(ResultAPI(-7, ResultAPI.Code.PromotionNotInitialized, ""), null)
            return
        }

        val webviewType = when(promotionViewType) {
            Promotion.PromotionViewType.BANNER -> Promotion.PromotionWebviewType.BANNER_DETAIL
            Promotion.PromotionViewType.BANNERLEGACY -> Promotion.PromotionWebviewType.BANNER
            Promotion.PromotionViewType.NEWS -> Promotion.PromotionWebviewType.NEWS
            Promotion.PromotionViewType.NOTICE -> Promotion.PromotionWebviewType.NOTICE
        }

        PromotionNetwork.init(body = null,
            promotionWebviewType = webviewType,
            bForce = isForced,
            callback = PromotionImplGetViewInfoWithViewTypeForMercuryClosure(listener, isForced, mercuryViewID)
        )
    }

    /**
     * Custom-type variant of the call above. It is always forced, so combineViewInfoForMercury
     * writes "on" in the post data.
     */
    fun getViewInfoWithCustomTypeForMercury(mercuryViewID: Int, promotionCustomType: Promotion.PromotionCustomType, content_key: String, listener: Promotion.PromotionViewInfoWithJSONListener?) {
        val parentMethod = LoggerImpl.getCallMethodName(2)
        if (!HiveLifecycle.isSdkSetup()) {
            listener?.onReceiveInfo(ResultAPI(-7, ResultAPI.Code.PromotionNotInitialized, ""), null)
            return
        }

        val webviewType = when(promotionCustomType) {
            Promotion.PromotionCustomType.VIEW -> Promotion.PromotionWebviewType.CUSTOM_VIEW
            Promotion.PromotionCustomType.BOARD -> Promotion.PromotionWebviewType.CUSTOM_BOARD
            Promotion.PromotionCustomType.SPOT -> Promotion.PromotionWebviewType.SPOT
            Promotion.PromotionCustomType.DIRECT -> Promotion.PromotionWebviewType.DIRECT
        }

        PromotionNetwork.init(body = content_key,
            promotionWebviewType = webviewType,
            bForce = true,
            callback = PromotionImplGetViewInfoWithViewTypeForMercuryClosure(listener, true, mercuryViewID))
    }

    /**
     * Builds {"customviewinfo":{"url","postString","origin":{webview, count, result_code,
     * result_message, use_cutout},"showtype"}}. The origin JSON of every entry goes into
     * "webview", but url and postString come from the first entry only.
     */
    internal fun combineViewInfoForMercury(isForced: Boolean, mercuryViewID: Int, init: Init, count: Int, webViewInfoList: ArrayList<PromotionNetwork.WebViewInfo>): JSONObject {
        LoggerImpl.i("[Promotion::combineViewInfoForMercury]")
        val resultJson = JSONObject()
        val viewInfoJson = JSONObject()
        val originJson = JSONObject()
        val jsonArray = JSONArray()

        webViewInfoList.forEach {
            try {
                jsonArray.put(it.originJson)
                // The has() checks keep the first values. For example, with entries A and B, url
                // and postString come from A while "webview" holds [A, B]. An empty list leaves
                // both keys out.
                if (!viewInfoJson.has("url")) viewInfoJson.put("url", it.url)
                if (!viewInfoJson.has("postString")) {
                    val promotionJson = JSONObject()
                    promotionJson.put(HiveKeys.KEY_content_key, it.contentKey)
                    promotionJson.put(HiveKeys.KEY_pid, it.pid)
                    promotionJson.put(HiveKeys.KEY_type_webview, it.typeWebView)
                    // The forced flag is sent as the strings "on" and "off", matching
                    // generatePromotionViewPostData.
                    promotionJson.put(HiveKeys.KEY_forced, if (isForced) "on" else "off")

                    val postString = PromotionNetwork.putPromotionBasePostData(JSONObject())
                    postString.put(HiveKeys.KEY_promotion, promotionJson)

                    viewInfoJson.put("postString", postString.toString())
                }
            } catch (e: Exception){
                LoggerImpl.w("[Promotion::combineViewInfoForMercury] viewInfoJson exception : $e")
            }
        }

        // Errors while assembling are logged, and the possibly partial resultJson is still
        // returned; it is never null.
        try {
            originJson.put("webview", jsonArray)
                .put("count", count)
                .put("result_code", init.response.resultCode)
                .put("result_message", init.response.resultMessage)
                .put("use_cutout", init.response.useCutout)

            viewInfoJson.put("origin", originJson)
                .put("showtype", mercuryViewID.toString())

            resultJson.put("customviewinfo", viewInfoJson)
            LoggerImpl.iL("[Promotion::combineViewInfoForMercury] resultJson : $resultJson")
            LoggerImpl.iR("[Promotion::combineViewInfoForMercury] resultJson")
        } catch (e: Exception){
            LoggerImpl.w("[Promotion::combineViewInfoForMercury] resultJson exception : $e")
        }

        return resultJson
    }

    /**
     * Fetches badge data; BadgeInfoCallback passes it to the listener with the caller name for
     * logging.
     */
    override fun getBadgeInfo(listener: Promotion.PromotionBadgeInfoListener?) {
        val parentMethodName = LoggerImpl.getCallMethodName(2)
        if (!HiveLifecycle.isSdkSetup()) {
            listener?.onReceiveInfo(ResultAPI(-7, ResultAPI.Code.PromotionNotInitialized, ""), null)
            return
        }

        PromotionNetwork.badge(BadgeInfoCallback(parentMethodName, listener))
    }

    override fun getBannerInfo(campaignType: Promotion.PromotionCampaignType, bannerType: Promotion.PromotionBannerType, listener: Promotion.PromotionBannerInfoListener?) {
        // Enum overload; it passes the enums' string values, so both entry points send the same
        // request.
        getBannerInfoString(campaignType.value, bannerType.value, listener)
    }

    override fun getBannerInfoString(campaignType: String, bannerType: String, listener: Promotion.PromotionBannerInfoListener?) {
        val parentMethodName = LoggerImpl.getCallMethodName(2)
        if (!HiveLifecycle.isSdkSetup()) {
            listener?.onReceiveInfo(ResultAPI(-7, ResultAPI.Code.PromotionNotInitialized, ""), null)
            return
        }

        PromotionNetwork.banner(campaignType, bannerType, PromotionImplGetBannerInfoStringClosure(parentMethodName, listener))
    }

    override fun getAppInvitationData(listener: Promotion.AppInvitationDataListener?) {
        getAppInvitationData(null, listener)
    }

    override fun getAppInvitationData(inviteUserInfo: String?, listener: Promotion.AppInvitationDataListener?) {
        val parentMethodName = LoggerImpl.getCallMethodName(2)

        // A null listener returns before the setup check, so no request is sent, since nothing
        // could receive the data.
        if (listener == null) {
            LoggerImpl.w("[Promotion] getAppInvitationData listener is null")
            return
        }

        if (!HiveLifecycle.isSdkSetup()) {
            listener.onAppInvitationData(ResultAPI(-7, ResultAPI.Code.PromotionNotInitialized, ""),
                null
            )
            return
        }

        // inviteUserInfo may be null; the no-argument overload always passes null.
        PromotionNetwork.uaUser(inviteUserInfo, PromotionImplGetAppInvitationDataClosure(
            parentMethodName,
            listener
        ))
    }

    override fun getAppInvitationSenderInfo(listener: Promotion.AppInvitationSenderInfoListener?) {
        val parentMethodName = LoggerImpl.getCallMethodName(2)

        // Same early return as getAppInvitationData when there is no listener.
        if (listener == null) {
            LoggerImpl.w("[Promotion::getAppInvitationSenderInfo] listener is null")
            return
        }

        if (!HiveLifecycle.isSdkSetup()) {
            LoggerImpl.w("[Promotion::getAppInvitationSenderInfo] Setup HIVE module first")
            listener.onAppInvitationSenderInfo(ResultAPI(
                -7, ResultAPI.Code.PromotionNotInitialized, ""), null)
            return
        }
        PromotionNetwork.uaSenderInfo(PromotionImplGetAppInvitationSenderInfoClosure(
            parentMethodName, listener))
    }

    /**
     * Fails with -1 only when both the message and the link are empty; if either has text, the
     * share UI is opened.
     */
    override fun showUAShare(inviteMessage: String, inviteLink: String, isIdentifier: Boolean, listener: Promotion.PromotionShareListener) {
        if (inviteMessage.isEmpty() && inviteLink.isEmpty()){
            listener.onPromotionShare(ResultAPI(-1, ResultAPI.Code.PromotionShareFailed))
            return
        }

        // Uses the "Promotion" child style of HiveUiActivity; the closure builds the share UI once
        // the activity is available.
        val intent = Intent().putExtra("hive_ui_activity_child_style", "Promotion")

        HiveUiActivity.launch(HiveActivity.getRecentActivity(), intent,
            PromotionImplShowUAShareClosure(inviteMessage, inviteLink, isIdentifier, listener))
    }

    override fun setAdditionalInfo(additionalInfo: String) {
        PromotionNetwork.setAdditionalInfo(additionalInfo)
    }

    override fun setAcquisitionAchieved() {
        // Nothing is sent while the user is signed out.
        if (HiveLifecycle.isSignOut) return

        val isCompanionSended = Property.INSTANCE.getValue("promotion.is_companion_sended")
        // A COMPANION request is sent unless the stored property value equals the marker string
        // compared here; the closure handles the response.
        if (isCompanionSended == "promotion.is_companion_sended"){
            LoggerImpl.i("[Promotion] sendCompanion log exist : skip sending..")
        } else {
            PromotionNetwork.init(
                body = null,
                promotionWebviewType = Promotion.PromotionWebviewType.COMPANION,
                bForce = true,
                callback = PromotionImplSetAcquisitionAchievedClosure)
        }
    }

    /**
     * Reloads promotion data only when the network comes back and navigation has not been loaded
     * yet, so news and notice can be shown after an offline start.
     */
    fun onNetworkAvailable(isAvailable: Boolean) {
        if (isAvailable && NewsV2Activity.navigation == null) {
            this.updatePromotionData()
        }
    }

    /**
     * Only a dialog hosted by something other than a HiveUiActivity is told about the
     * configuration change here.
     */
    fun onConfigurationChanged(activity: Activity, newConfig: Configuration) {
        if (mPromotionDialog != null) {
            if (mPromotionDialog?.activity is HiveUiActivity) {
                LoggerImpl.d("[Promotion] onConfigurationChanged() mPromotionDialog's activity is HiveUiActivity")
            } else {
                LoggerImpl.d("[Promotion] onConfigurationChanged() mPromotionDialog's activity is HiveActivity")
                if (mPromotionDialog != null) {
                    mPromotionDialog?.onConfigurationChanged()
                }
            }
        } else {
            LoggerImpl.d("[Promotion] onConfigurationChanged() mPromotionDialog is null")
        }
    }

    override fun setEngagementListener(listener: Promotion.EngagementListener) {
        // Does nothing when the user engagement module is absent; the listener is wrapped so it
        // receives the events in the promotion's own listener type.
        userEngagement?.setEngagementListener(PromotionImplSetEngagementListenerClosure(listener))
    }

    override fun setEngagementReady(bEnabled: Boolean): ResultAPI {
        // Without the user engagement module, returns a CommonUnknown result instead of throwing.
        return userEngagement?.setEngagementReady(bEnabled) ?: ResultAPI(
            ResultAPI.Code.CommonUnknown,
            "UserEngagement NOT Plugged in."
        )
    }

    override fun processUri(uri: String): Boolean {
        LoggerImpl.apiCalledLog(Promotion.TAG, uri)
        // Without the module, no URI is processed and false is returned.
        val processed = userEngagement?.processUri(uri) ?: false
        LoggerImpl.apiReturnLog(Promotion.TAG, processed.toString())
        return processed
    }

    fun consumeCoupon(couponCode: String, listener: HiveUserEngagement.CouponListener) {
        // Adds the current additional info to the coupon request; silently does nothing without
        // the module.
        userEngagement?.consumeCoupon(couponCode, getAdditionalInfo(), listener)
    }

    override fun requestDownloadInfo(authType: String, isAgreementDetermineBaseAccount: Boolean) {
        // Returns at once and runs the overload that takes the agreement flag first on the IO
        // dispatcher. The scope is not kept, so the work cannot be cancelled from here.
        CoroutineScope(Dispatchers.IO).launch { requestDownloadInfo(isAgreementDetermineBaseAccount, authType) }
    }

    fun requestLogin(){
        // The login request waits until both flags have been set; calls before that do nothing.
        if (progressedCpi && progressedLogin) {
            PromotionNetwork.login(ConfigurationImpl.isAgreementDetermineBaseAccount())
        }
    }

    /**
     * Returns true if the saved download info version is missing or differs from the current app version.
     * Returns false if it is the same as the current app version.
     */
    internal fun isUpdatedDownloadInfo(): Boolean {
        // A missing saved value counts as updated. For example, saved "120" with current code 121
        // gives true, and saved "121" gives false.
        val savedVersion = Property.INSTANCE.getValue("promotion.download_info_version") ?: return true
        return try {
            val currentVersion = Android.getAppVersionCode().toString()
            !(savedVersion == currentVersion)
        } catch (e: Exception){
            e.printStackTrace()
            true
        }
    }

    internal fun saveDownloadInfoVersion(){
        try {
            // If reading the version code fails, only the stack trace is printed; the properties
            // are still written with whatever is already held.
            Property.INSTANCE.setValue("promotion.download_info_version", Android.getAppVersionCode().toString())
        }catch (e: Exception){
            e.printStackTrace()
        }
        Property.INSTANCE.writeProperties()
    }

    /**
     * A null id returns false. The saved list is a JSON array in one property; if it can't be
     * parsed it is treated as empty.
     */
    internal fun isSentCpiPlayerId(accountId: String?): Boolean{
        accountId?:return false
        // runCatching is inline, so the return true inside the loop leaves the whole function. Any
        // other exception falls through to false.
        runCatching {
            val json = Property.INSTANCE.getValue("promotion.sent_cpi_player_id_list")
            val savedList = json?.let {
                runCatching { JSONArray(it) }
                    .onFailure { t -> LoggerImpl.w("[Promotion] is - load cpi player list failure. : $t") }
                    .getOrNull()
            } ?: JSONArray()
            for (i in 0 until savedList.length()) {
                // Elements are compared to the id with equals, so a number stored in the array
                // never matches a string id. For example, ["a1","b2"] with "b2" gives true.
                if (savedList.get(i) == accountId) {
                    return true
                }
            }
        }
        return false
    }

    /**
     * Loads the same array (an empty one if missing or unreadable), appends the id and writes the
     * properties at once.
     */
    internal fun saveSentCpiPlayerId(accountId: String?){
        accountId?:return
        runCatching {
            val json = Property.INSTANCE.getValue("promotion.sent_cpi_player_id_list")
            val savedList = json?.let {
                runCatching { JSONArray(it) }
                    .onFailure { t -> LoggerImpl.w("[Promotion] save - load cpi player list failure. : $t") }
                    .getOrNull()
            } ?: JSONArray()
            // The id is appended as given, so saving the same id twice stores it twice.
            savedList.put(accountId)

            Property.INSTANCE.setValue("promotion.sent_cpi_player_id_list", savedList.toString())
            Property.INSTANCE.writeProperties()
        }
    }

    /**
     * saveForceTime and the check in internalShowPromotion both use this getter, so only equality
     * between its values on the same day matters.
     */
    private val todayYearMonthDate: String
        get() { return "" + Calendar.getInstance().get(Calendar.YEAR) + Calendar.getInstance().get(Calendar.MONTH) + 1 + Calendar.getInstance().get(Calendar.DATE) }

    @Suppress("UNUSED_PARAMETER")
    fun onActivityResult(activity: Activity, requestCode: Int, resultCode: Int, data: Intent?) {
        LoggerImpl.d("[Promotion] onActivityResult :: requestCode :  $requestCode, resultCode : $resultCode")

        // Read before the result code is examined; they hold the pid and start time stored when
        // the video was launched from the videoplay scheme.
        val pidValue = Property.INSTANCE.getValue("promotion.video_promotion_pid")
        // Without a stored start, the default is the current time, so playtime comes out near 0.
        val startTime = Property.INSTANCE.getValue("promotion.video_promotion_start_at", System.currentTimeMillis().toString()).toLong()
        // Milliseconds are turned into whole seconds, and negative values (a start time set in the
        // future) are clamped to 0. For example, a start 12,500 ms ago gives 12.
        val playtime = ((System.currentTimeMillis() - startTime) / 1000).toInt().takeIf { it >= 0 } ?: 0

        if (resultCode == Activity.RESULT_OK) {
            // Only results for the video request code are handled; other codes are ignored.
            if (requestCode == YOUTUBE_VIDEO_PLAY_REQUEST) {
                val result = data?.getIntExtra("result", PromotionWebVideoActivity.UNDEFINED_RESULT)
                    ?: PromotionWebVideoActivity.UNDEFINED_RESULT
                val errorMessage = data?.getStringExtra("errorMessage") ?: ""
                val pidString = data?.getStringExtra("pid") ?: "0"
                val pid = pidString.toInt()

                // Each outcome sends one log and builds the result passed to the dialog: finished
                // sends the end log, a user cancel closes with "button", and a play failure closes
                // with "forced" plus the player's message. Anything else closes with "forced" and
                // "undefined".
                val resultApi: ResultAPI = when (result) {
                    PromotionWebVideoActivity.VIDEO_PLAY_FINISHED -> {
                        logVideoEnd(pid)
                        ResultAPI(0, ResultAPI.Code.PromotionFinishPlayback, "") }
                    PromotionWebVideoActivity.VIDEO_PLAY_CANCELED -> {
                        logVideoClose(pid, "button", "", playtime)
                        ResultAPI(0, ResultAPI.Code.PromotionCancelPlayback, "") }
                    PromotionWebVideoActivity.UNABLE_TO_PLAY -> {
                        logVideoClose(pid, "forced", errorMessage, playtime)
                        ResultAPI(-99, ResultAPI.Code.PromotionYTPlayerError, "unable to play") }
                    else -> {
                        logVideoClose(pid, "forced", "undefined", playtime)
                        ResultAPI(ResultAPI.Code.PromotionYTPlayerError, "unknown error") }
                }

                mPromotionDialog?.onPlaybackFinish(resultApi)
            }
        } else if (resultCode == Activity.RESULT_CANCELED) {
            if (requestCode == YOUTUBE_VIDEO_PLAY_REQUEST) {
                // A cancelled activity always reports -99 to the dialog; the close log is sent
                // only when both the intent's pid and the stored pid are present.
                val resultApi: ResultAPI = ResultAPI(-99, ResultAPI.Code.PromotionYTPlayerError, "unknown error")
                val pid = data?.getStringExtra("pid")

                if (!pid.isNullOrBlank()) {
                    val pidInt = pid.toInt()
                    if (!pidValue.isNullOrBlank()){
                        logVideoClose(pidInt, "forced", "unknown", playtime)
                    }
                }

                mPromotionDialog?.onPlaybackFinish(resultApi)
            }
        }
    }

    /**
     * Returns whether the scheme was consumed. Interwork and intent schemes always count as
     * consumed, even when validation fails inside.
     */
    fun processPromotionScheme(scheme: Scheme): Boolean {
        LoggerImpl.dL("[Promotion::schemeEvent] url : $scheme")
        LoggerImpl.dR("[Promotion::schemeEvent]")

        return when (scheme.scheme) {
            "interwork", "intent" -> {
                processInterworkScheme(scheme)
                true
            }

            "hivesocial" -> handleHiveSocialScheme(scheme)

            /* Schemes handled by the news ui or the promotion view
                - Example:
                    hivepromotion://windowopen?type=external&url=...
                    hivepromotion://offauto?type_webview=...&pid=...
                    */
            "c2smercury", "hivepromotion" -> {
                // Promotion schemes go to the news screen while it is showing; otherwise to the
                // current PromotionDialog.
                if (NewsV2Activity.isShow()) {
                    handleNewsNativeScheme(scheme)
                } else {
                    handlePromotionViewNativeScheme(scheme)
                }
            }

            else -> false
        }
    }

    /**
     * Validates the event, checks that the engagement module is ready, closes the promotion UI and
     * then hands the URL to processUri.
     */
    private fun processInterworkScheme(scheme: Scheme) {
        LoggerImpl.i("[Promotion] Call processInterworkScheme()")
        try {
            // A missing module counts as invalid and shows the error dialog. An exception only
            // logs and returns, without the dialog.
            val valid = userEngagement?.isEventValid(scheme.url) ?: false
            if (!valid) {
                LoggerImpl.d("[Promotion] UserEngagementEvent is not valid")
                showEngagementErrorDialog()
                return
            }
        } catch (e: Exception) {
            LoggerImpl.d("[Promotion] UserEngagementEvent is not valid \n error: " + e.message)
            return
        }

        // Looked up again through the module manager and checked for readiness; a module that is
        // not ready drops the URI silently.
        val module = HiveModuleManager.getHiveModule(HiveUserEngagement::class.java.name)
        val engagement = (module as? HiveUserEngagement)
        if (engagement?.isReadyToProcess() != true) {
            LoggerImpl.d("[Promotion] UserEngagement is not ready")
            return
        }

        // close current PromotionDialog
        mPromotionDialog?.closeViewAll()

        // For the offerwall APIs the news screen stays open. For any other known API it is
        // finished if present. An unknown or missing path keeps needFinish true, so the check
        // below finishes the news screen as well.
        var needFinish = true
        val host = scheme.path?.let { HiveUserEngagement.InterworkApi.getInterworkApi(it) }
        host?.let {
            when (it) {
                // Offerwall Cases (no need news ui close)
                HiveUserEngagement.InterworkApi.OFFERWALLSHOW,
                HiveUserEngagement.InterworkApi.PROMOTIONOFFERWALL -> {
                    needFinish = false
                }
                else -> {
                    NewsV2Activity.getInstance()?.let {
                        it.finish()
                        needFinish = false
                    }
                }
            }
        }

        if (needFinish) {
            NewsV2Activity.getInstance()?.let {
                it.finish()
            }
        }

        // let ui close first
        Handler(Looper.getMainLooper()).post { processUri(scheme.url) }
    }


    /**
     * Handles hosts raised by the promotion dialog's web content. Every host listed returns true
     * even when a parameter is missing; only a null or unlisted host returns false.
     */
    private fun handlePromotionViewNativeScheme(scheme: Scheme): Boolean {
        LoggerImpl.i("[Promotion] Call handlePromotionViewNativeScheme()")
        val uri = Uri.parse(scheme.url)
        val queryString = uri.query ?: ""
        val host = scheme.host

        if (host != null) {
            when (host) {
                "offauto" -> {
                    // Both values must be present; a pid that is missing or blank skips the
                    // memorize step, but the scheme is still consumed.
                    val typeWebview = scheme.parameter["type_webview"]
                    val pid = scheme.parameter["pid"]?.toInt()

                    if (!typeWebview.isNullOrBlank() && pid != null) {
                        LoggerImpl.i("[Promotion] shouldOverrideUrlLoading : host is [offauto]. query is $typeWebview & $pid")
                        return try {
                            // The off-auto parameters are stored before the view closes; false is
                            // returned only if that step or the close throws.
                            PromotionDialog.memorizeOffAutoParams(typeWebview, pid)
                            mPromotionDialog?.closeView()
                            true
                        } catch (e: Exception) {
                            e.printStackTrace()
                            false
                        }
                    }
                    return true
                }

                "goback" -> {
                    // The host string is passed on, so the dialog can tell a go-back from a plain
                    // close.
                    mPromotionDialog?.closeView(scheme.host)
                    return true
                }

                "gobrowser" -> {
                    scheme.parameter["url"]?.let { url ->
                        val intent = Intent(Intent.ACTION_VIEW)
                        intent.data = Uri.parse(url)

                        // The browser is opened from the dialog's activity, so nothing opens when
                        // no dialog is shown. close=1 also closes the dialog.
                        mPromotionDialog?.activity?.startActivityCatching(intent)
                        if (scheme.parameter["close"] == "1") {
                            mPromotionDialog?.closeView()
                        }
                    }
                    return true
                }

                "close" -> {
                    mPromotionDialog?.closeView()
                    return true
                }

                "frame" -> {
                    // A missing url parameter does nothing, but the scheme still counts as
                    // handled.
                    val url = scheme.parameter["url"]
                    url?.let {
                        mPromotionDialog?.showFrameView(it)
                    }
                    return true
                }

                "fullscreen" -> {
                    val url = scheme.parameter["url"]
                    url?.let {
                        mPromotionDialog?.showNewFullScreenView(it)
                    }
                    return true
                }

                "showOfferwall" -> {
                    // The current view is closed before the offerwall request is sent.
                    mPromotionDialog?.closeView()
                    showOfferwall(PromotionImplHandlePromotionViewNativeSchemeClosure2())
                    return true
                }

                // Parsing YouTube Play scheme:
                //     hivepromotion://videoplay/youtube/?video_id={...}&playlist={...}&autoplay={n}&loop={n}&enable_user_interaction={n}
                "videoplay" -> {
                    // Only the /youtube path is supported; any other videoplay path is logged and
                    // consumed.
                    if ("/youtube" != scheme.path) {
                        LoggerImpl.wL("[Promotion] Invalid scheme format\nScheme: $scheme")
                        LoggerImpl.wR("[Promotion] Invalid scheme format")
                        return true
                    }

                    try {
                        // The player activity needs this class at runtime; without it the scheme
                        // is consumed with a warning and no video starts.
                        Class.forName("com.gcp.androidyoutubeplayer.player.views.YouTubePlayerView")
                    } catch (t: Throwable) {
                        LoggerImpl.w("[Promotion] YouTubeAndroidWebPlayerApi.aar is not included.")
                        return true
                    }

                    // video_id wins. Otherwise the first playlist value is used, e.g.
                    // playlist=a&playlist=b gives "a". If there is none, the single-value lookup
                    // may leave it null.
                    var videoId = uri.getQueryParameter("video_id")
                    if (videoId.isNullOrBlank()) {
                        val playlist = uri.getQueryParameters("playlist")
                        if (!playlist.isNullOrEmpty() && playlist.size > 0) {
                            videoId = playlist[0]
                        } else {
                            videoId = uri.getQueryParameter("playlist")
                        }
                    }

                    // Timing and playback options are passed through as raw strings from the
                    // scheme; the full query is included too.
                    val intent = Intent(mPromotionDialog?.activity, PromotionWebVideoActivity::class.java).apply {
                        putExtra("videoId", videoId)
                        putExtra("showAfter", scheme.parameter["show_time"])
                        putExtra("hideAfter", scheme.parameter["remain_time"])
                        putExtra("queryParameter", queryString)
                        putExtra("autoplay", scheme.parameter["autoplay"])
                        putExtra("loop", scheme.parameter["loop"])
                        putExtra("enableUserInteraction", scheme.parameter["enable_user_interaction"])
                    }
                    // Started for a result with the video request code, so onActivityResult can
                    // report the outcome to the dialog.
                    mPromotionDialog?.activity?.startActivityForResultCatching(intent, YOUTUBE_VIDEO_PLAY_REQUEST)
                    mPromotionDialog?.onPlaybackStart(ResultAPI(0, ResultAPI.Code.PromotionStartPlayback, "PromotionStartPlayback"))

                    // A blank or missing pid is stored as "0". The start time stored here is what
                    // onActivityResult uses to compute playtime.
                    val videoPid = uri.getQueryParameter("pid")?.ifBlank { "0" } ?: "0"
                    Property.INSTANCE.setValue("promotion.video_promotion_pid", videoPid)
                    Property.INSTANCE.setValue("promotion.video_promotion_start_at", System.currentTimeMillis().toString())
                    Property.INSTANCE.writeProperties()

                    return true
                }

                "windowopen" -> {
                    val type = scheme.parameter["type"] ?: ""
                    when (type) {
                        "external" -> {
                            val url = scheme.parameter["url"] ?: ""
                            // The url parameter arrives URL-encoded and is decoded before opening;
                            // a blank value is passed through as it is. Types other than
                            // "external" are consumed without action.
                            val decoded = if (url.isNotBlank()) URLDecoder.decode(url, "UTF-8") else url
                            val intent = Intent(Intent.ACTION_VIEW)
                            intent.data = Uri.parse(decoded)
                            HiveActivity.getRecentActivity().startActivityCatching(intent)
                            return true
                        }
                        else -> { return true }
                    }
                }
            }
        }
        return false
    }

    /**
     * Only the "sharesns" host is handled. A url that can't be decoded or is missing becomes "",
     * so with an empty title the share fails with -1.
     */
    private fun handleHiveSocialScheme(scheme: Scheme): Boolean {
        LoggerImpl.i("[Promotion] Call handleHiveSocialScheme(host = " + scheme.host + ")")
        when (scheme.host) {
            "sharesns" -> {
                val title = scheme.parameter["title"] ?: ""
                val url = scheme.parameter["url"]?.let {
                    try {
                        URLDecoder.decode(it, Charsets.UTF_8.name())
                    } catch (e: Exception) {
                        LoggerImpl.d("[Promotion] handleHiveSocialScheme handle \"sharesns\"\n exception: " + e.message)
                        ""
                    }
                } ?: kotlin.run {
                    LoggerImpl.d("[Promotion] handleHiveSocialScheme handle url is null")
                    ""
                }
                // isIdentifier is false for shares started from a scheme.
                showUAShare(title, url, false, PromotionImplHandleHiveSocialSchemeClosure())
                return true
            }
        }
        return false
    }

    /**
     * User Engagement - Error MSG
     */
    private fun showEngagementErrorDialog() {
        val intent = Intent().putExtra("hive_ui_activity_child_style", "Promotion")
        // Uses the same "Promotion" child style as the other HiveUiActivity screens; the closure
        // builds the error message.
        HiveUiActivity.launch(HiveActivity.getRecentActivity(), intent, PromotionImplShowEngagementErrorDialogClosure())
    }

    /**
     * While news is showing, only "windowopen" is handled, by adding a view to the open news
     * screen; every other host returns false.
     */
    private fun handleNewsNativeScheme(scheme: Scheme): Boolean {
        LoggerImpl.i("[Promotion] Call handleNewsNativeScheme()")
        return when (scheme.host) {
            "windowopen" -> {
                NewsV2Activity.getInstance()?.addView(scheme)
                return true
            }
            else -> false
        }
    }

    /**
     * Converts network info to view info by rebuilding each entry from its origin JSON; the order
     * is kept.
     */
    fun convertWebViewInfoList(arrayList: ArrayList<PromotionNetwork.WebViewInfo>): ArrayList<PromotionView.WebViewInfo> {
        val webViewInfoList = ArrayList<PromotionView.WebViewInfo>()
        arrayList.forEach {
            webViewInfoList.add(PromotionView.WebViewInfo(it.originJson))
        }
        return webViewInfoList
    }

    /**
     * Builds the POST body for one promotion web view: the base post data plus a "promotion"
     * object with content key, pid, webview type and forced flag.
     */
    fun generatePromotionViewPostData(webViewInfo: PromotionView.WebViewInfo, isForced: String): String {
        val basePostData = PromotionNetwork.putPromotionBasePostData(JSONObject())
        try {
            val promotionJson = JSONObject().apply {
                    put("content_key", webViewInfo.contentKey)
                    put("pid", webViewInfo.pid)
                    put("type_webview", webViewInfo.typeWebView)
                    // Any value other than "on" or "off" is sent as "off", e.g. "yes" becomes
                    // "off".
                    if (isForced != "on" && isForced != "off")  put("forced", "off")
                    else put("forced", isForced)
            }
            basePostData.put(HiveKeys.KEY_promotion, promotionJson)
        } catch (e: JSONException){
            e.printStackTrace()
        }

        // With the user engagement module, its event parameters are added to the body; without it
        // the base JSON is used unchanged.
        return userEngagement?.appendEventQueryParameters(basePostData)?.toString()
            ?: basePostData.toString()
    }

    override fun updatePromotionData() {
        // Set before the claim, so a call made during a running update still leaves the flag set,
        // while only the first caller starts a coroutine.
        waitingUpdate.set(true)
        if (runningUpdate.compareAndSet(false, true)) {
            CoroutineScope(Dispatchers.Default).launch(block = PromotionImplUpdatePromotionDataClosure())
        }
    }

    /**
     * Loads the news navigation. On failure it only logs each key and value of the error objects;
     * on success it stores the navigation, preloads icons, runs the menu closure and then loads
     * banner lists in order.
     */
    internal suspend fun requestNavigation() {
        val navigation = PromotionNetwork.navigation()
        if (navigation.response.isFailure()) {
            val msg = StringBuilder("[requestNavigation response] isFailure errors =\n")
            val errors = navigation.response.errors
            errors?.let {
                for (i in 0 until it.length()) {
                    it.optJSONObject(i)?.let { jsonObject ->
                        jsonObject.keys().forEach { error ->
                            msg.append("{$error, ${jsonObject.opt(error)}}\n")
                        }
                    }
                }
            }
            LoggerImpl.d(Promotion.TAG, msg.toString())

        } else {
            navigation.response.resultObject?.let { jsonObject ->
                try {
                    // Stored before the later steps, so the navigation stays set even if parsing
                    // the menu list or loading banners throws afterwards.
                    val newsNavigation = Navigation(jsonObject)
                    NewsV2Activity.navigation = newsNavigation
                    preLoadImageNavigation(newsNavigation)
                    val menuList: ArrayList<PromotionNetwork.Menu> = ArrayList()
                    jsonObject.optJSONArray("menu_list")?.let {
                        for (i in 0 until it.length()) {
                            menuList.add(PromotionNetwork.Menu(it.getJSONObject(i)))
                        }
                    }

                    // Runs the menu closure on the Default dispatcher and waits for it before the
                    // banner lists are requested.
                    withContext(Dispatchers.Default, PromotionImplRequestNavigationClosure3x2(menuList))
                    requestBannerList(menuList)
                } catch (e: Exception){
                    e.printStackTrace()
                }
            }
        }
    }

    /**
     * Warms the gift box icon and three icon variants per menu; blank URLs are skipped by
     * loadImageOnDiskCache.
     */
    private fun preLoadImageNavigation(navigation: Navigation){
        loadImageOnDiskCache(navigation.giftBoxIconUrl)
        navigation.menuList.forEach { menu ->
            menu.icon?.let {
                loadImageOnDiskCache(it.offDark)
                loadImageOnDiskCache(it.offLight)
                loadImageOnDiskCache(it.onLightDark)
            }
        }
    }

    private suspend fun requestBannerList(menuList: ArrayList<PromotionNetwork.Menu>) {
        // An empty menu list returns before the clear, so the previous download list is kept.
        if (menuList.isEmpty()) {
            LoggerImpl.d("[Promotion::requestBannerList] menuList is empty")
            return
        }

        // Only the download list is cleared; bannerLists keeps earlier entries and replaces only
        // the menu ids loaded again.
        NewsV2Activity.downloadBannerList.clear()

        menuList.forEach { menu ->
            menu.contents?.let {
                // Only native menus that accept banners get a banner list request; other menus are
                // skipped.
                if (it.area == "native" && it.accept == "banner") {
                    LoggerImpl.d("[Promotion::requestBannerList] Request bannerList menu data: $menu")
                    // A suspending call, so banner lists are fetched one menu at a time in menu
                    // order.
                    val bannerList = PromotionNetwork.bannerList(menu.promotionType, menu.bannerType)
                    LoggerImpl.d("[Promotion] requestBannerList response ${menu.id}")

                    val banner = BannerList(bannerList.response.contentJSONObject)
                    NewsV2Activity.bannerLists.put(menu.id, banner)

                    // Waits until this list's images have been handled before the next menu is
                    // requested.
                    preLoadImageBannerList(banner)
                }

            }
        }
    }

    /**
     * Preloads banner images into the disk cache; resumes with false when there is no banner.
     */
    internal suspend fun preLoadImageBannerList(bannerList: BannerList): Boolean = suspendCancellableCoroutine { continuation ->
        val total = bannerList.bannerList.size
        // Every load's listener shares the counter, total and continuation; an empty list resumes
        // with false right away, and no loads start.
        val current = AtomicInteger(0)
        if (total == 0 && continuation.isActive){
            continuation.resume(false)
        }

        bannerList.bannerList.forEach { banner ->
            Glide.with(HiveActivity.getRecentActivity())
                .load(banner.image)
                .skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.DATA)
                .listener(PromotionImplPreLoadImageBannerListClosure2x1x1(banner, current, total, continuation))
                .preload()
        }
    }

    /**
     * Stores today's value under "offauto" plus the key; a key of "news" writes the value that
     * getForceTime(NEWS) reads back.
     */
    fun saveForceTime(key: String) {
        val today = todayYearMonthDate
        Property.INSTANCE.setValue("offauto$key", today)
        LoggerImpl.i("[Promotion] saveForceTime key: offauto$key, value: $today")
        Property.INSTANCE.writeProperties()
    }

    fun getForceTime(type: Promotion.PromotionViewType): String {
        // Banner types map to "", so they read the bare "offauto" key.
        val category: String = when (type) {
            Promotion.PromotionViewType.NEWS -> "news"
            Promotion.PromotionViewType.NOTICE -> "notice"
            else -> ""
        }
        return Property.INSTANCE.getValue("offauto$category", "").also {
            LoggerImpl.i("[Promotion] getForceTime value: $it")
        }
    }

    internal fun getDeferredDeeplinkInfo(): String {
        return try {
            LoggerImpl.d("getDeferredDeeplinkInfo")
            // Any exception while reading returns "", so callers can't tell an error from no
            // stored data.
            DeferredDeeplinkActivity.getSharedPreferencesData(HiveCoreInitializer.initContext, "deferred_deeplink_info")
        } catch (e: Exception) {
            LoggerImpl.d("getDeferredDeeplinkInfo exception : $e")
            ""
        }
    }

    internal fun removeDeferredDeeplinkInfo() {
        try {
            LoggerImpl.d("removeDeferredDeeplinkInfo")
            DeferredDeeplinkActivity.removeSharedPreferencesData(HiveCoreInitializer.initContext, "deferred_deeplink_info")
        } catch (e: Exception) {
            LoggerImpl.d("removeDeferredDeeplinkInfo exception : $e")
        }
    }

    internal fun requestIncreaseCount(supportType: PromotionNetwork.IncreaseCountSupportType) {
        LoggerImpl.d("requestIncreaseCount, type : ${supportType.value}")
        PromotionNetwork.increaseCount(supportType)
    }

    override fun needDialogClosed(resultAPI: ResultAPI){
        mPromotionDialogListener?.needDialogClosed(ResultAPI())
    }

    override fun requestCompanion(parameterJson: JSONObject, listener: (ResultAPI) -> Unit) {
        // Unlike setAcquisitionAchieved, this always sends the COMPANION request, non-silent and
        // with the caller's parameters; the closure passes the result to the lambda.
        PromotionNetwork.init(
            body = null,
            promotionWebviewType = Promotion.PromotionWebviewType.COMPANION,
            bForce = true,
            bSilent = false,
            parameterJson = parameterJson,
            callback = PromotionImplRequestCompanionClosure(listener))
    }

    override fun getVersionInfo(): Map<String, String> {
        // Reports this module's version under the promotion module check name.
        val moduleVersionMap: MutableMap<String, String> = HashMap<String, String>()
        moduleVersionMap.put(ModuleCheckName.Hive_Promotion, "25.1.3")
        return moduleVersionMap
    }

    override fun newsV2IsShow(): Boolean{
        return NewsV2Activity.isShow()
    }

    override fun newsV2ShowOfferwall(): Boolean{
        // Returns false when no news screen exists; otherwise returns whatever the screen reports.
        NewsV2Activity.getInstance()?.let {
            return it.showOfferwall()
        }
        return false
    }

    override fun newsV2Finish() {
        NewsV2Activity.getInstance()?.finish()
    }


    /**
     * Handles file inputs in promotion web content by opening the picture chooser.
     */
    class PromotionWebChromeClient : WebChromeClient() {
        override fun onShowFileChooser(
            webView: WebView?,
            filePathCallback: ValueCallback<Array<Uri>>?,
            fileChooserParams: FileChooserParams?
        ): Boolean {
            LoggerImpl.d("[PromotionChromeClient] Call PromotionChromeClient.onShowFileChooser()")

            val chooserResultListener = PromotionImplPromotionWebChromeClientOnShowFileChooserClosure(filePathCallback)
            HivePicture.getPictureFromChooser(chooserResultListener)
            // Returning true tells the WebView that this client owns filePathCallback, so the
            // chooser closure must call it, even with null, or later file inputs stay blocked.
            return true
        }
    }
}
