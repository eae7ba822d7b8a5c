/*
 * Shows queued promotion views one at a time in a full-screen translucent dialog. It also keeps
 * the per-day and per-period "don't show again" records and the cross-campaign visit counts in the
 * shared Property store. The Builder creates the dialog and sets its optional hooks before show().
 * Both show() and closeView() drain webViewInfoList from the front through createPromotionView(),
 * which stops at the first entry that maps to a view. Closing a view through its
 * ButtonClickedListener brings up the next entry, and needDialogClosed is reported once nothing is
 * left. The companion functions keep JSON arrays as strings under fixed Property keys and call
 * writeProperties after each change.
 */
package com.galvivo.promotion

import android.app.Activity
import android.app.Dialog
import android.view.View
import android.webkit.WebChromeClient
import android.widget.FrameLayout
import com.galvivo.ResultAPI
import com.galvivo.base.Property
import com.galvivo.core.Logger
import com.galvivo.core.Scheme
import com.galvivo.logger.LoggerImpl
import com.galvivo.promotion.ui.PromotionCustomViewBanner
import com.galvivo.promotion.ui.PromotionCustomViewFullscreen
import com.galvivo.promotion.ui.PromotionView
import com.galvivo.promotion.ui.PromotionViewBanner
import com.galvivo.promotion.ui.PromotionViewFrame
import com.galvivo.promotion.ui.PromotionViewFullscreen
import com.galvivo.promotion.ui.PromotionViewImageBanner
import com.galvivo.ui.Resource
import com.galvivo.ui.Util
import java.util.Calendar
import java.util.Locale
import org.json.JSONArray
import org.json.JSONObject

/**
 * mMainLayout works as a stack of PromotionView children: the last child is treated as the visible
 * one by back handling, and closing clears the whole stack before the next queued view is added.
 */
class PromotionDialog private constructor(
    val activity: Activity,
    val webViewInfoList: ArrayList<PromotionView.WebViewInfo>,
    val listener: PromotionDialogListener
) : Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar) {

    // 각 화면 onScheme 이벤트 핸들링.
    lateinit var schemeEventFunc: (Scheme) -> Boolean

    // 웹뷰에 대한 강제노출 옵션 (디폴트 false)
    var isForced = false

    // mPostdata 셋팅 함수
    lateinit var generatePostDataFunc: (PromotionView.WebViewInfo, String) -> String

    // 이미지 배너 리스너
    var promotionViewImageBannerListener: PromotionViewImageBanner.PromotionViewImageBannerListener? = null

    /**
     * Handed to every view this dialog builds; it stays null unless the Builder sets it, in which
     * case the views also receive null.
     */
    var promotionWebChromeClient: WebChromeClient? = null

    /**
     * Forwarded to banner views and to saveDontShowAgainPeriodDataList, which stores any value
     * outside 1..7 as 1, so the default -1 is saved as a one-day period.
     */
    var bannerDontShowAgainPeriod = -1

    /**
     * Assigned in init from the inflated layout; every promotion view is added to and removed from
     * this container.
     */
    var mMainLayout: FrameLayout

    /**
     * Set when createPromotionView has already sent an error result to the listener, so show() and
     * closeView() skip sending a second close for the same failure.
     */
    private var closedWithError = false

    init {
        // The dialog is not cancelable, so the back key and outside touches never dismiss it by
        // themselves; onBackPressed decides what happens instead.
        setCancelable(false)
        setContentView(Resource.getLayoutId(context, "promotion_dialog"))

        mMainLayout = findViewById<View>(Resource.getViewId(activity, "promotion_dialog")) as FrameLayout
        Util.hideSystemUI(window)
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)

        if (hasFocus) {
            // Hides the system bars again whenever focus comes back, because the bars can reappear
            // while the dialog is not focused.
            Util.hideSystemUI(window)
        }
    }

    /**
     * Acts only on the topmost child: it goes back in that view's web history if it can, otherwise
     * it pops the view. Once the stack is empty, closeView() either shows the next queued entry or
     * reports the close.
     */
    override fun onBackPressed() {
        if (mMainLayout.childCount > 0) {
            // A nullable cast still throws if the top child is not a PromotionView; it only gives
            // null when the child itself is null.
            val promotionView = mMainLayout.getChildAt(mMainLayout.childCount - 1) as PromotionView?

            if (promotionView != null) {
                val webView = promotionView.webView

                if (webView != null) {
                    if (webView.canGoBack()) {
                        LoggerImpl.d(TAG, "webview can go back")
                        webView.goBack()
                    } else {
                        LoggerImpl.d(TAG, "webview can not go back")
                        mMainLayout.removeViewAt(mMainLayout.childCount - 1)
                    }
                } else {
                    mMainLayout.removeViewAt(mMainLayout.childCount - 1)
                }
            }

            // Runs after any pop, so removing the last view moves the queue on instead of leaving
            // an empty dialog on screen.
            if (mMainLayout.childCount == 0) {
                closeView()
            }
        }

        // Because the dialog is not cancelable, the base Dialog.onBackPressed does not cancel it
        // here.
        super.onBackPressed()
    }

    /**
     * This is not the framework override; the host has to call it on a configuration change so
     * every stacked view rebuilds itself through reCreate().
     */
    fun onConfigurationChanged() {
        LoggerImpl.i(TAG, "Call onConfigurationChanged()")

        for (i in 0 until mMainLayout.childCount) {
            val promotionView = mMainLayout.getChildAt(i) as PromotionView
            promotionView.reCreate()
        }
    }

    /**
     * Shows the first entry that can be displayed. If none can be built, it reports a plain close,
     * unless an error close was already sent, and the dialog window is never shown.
     */
    override fun show() {
        LoggerImpl.i(TAG, "Call show()")

        val promotionView = createPromotionView()

        if (promotionView == null) {
            // null이면 쌓여있는 웹뷰개수가 없거나 에러처리 되는 예외상황
            if (!closedWithError) listener.needDialogClosed(ResultAPI())
            return
        }

        // An image banner attaches itself to the layout and the layout is then left INVISIBLE;
        // nothing in this method makes it visible again.
        if (promotionView is PromotionViewImageBanner) {
            promotionView.addViewSelf(mMainLayout)
            mMainLayout.visibility = View.INVISIBLE
        }

        promotionView.show()
        mMainLayout.addView(promotionView)

        if (mMainLayout.childCount != 0) {
            super.show()

            listener.onDialogShow()
        } else {
            listener.needDialogClosed(ResultAPI())
        }
    }

    /**
     * Takes entries off the front of webViewInfoList for good, so each entry is tried at most once
     * per dialog. For example, with [spot already seen today, banner] and isForced false, the spot
     * is dropped and the banner view is returned. Entries after the chosen one stay queued for
     * later closeView() calls.
     */
    private fun createPromotionView(): PromotionView? {
        LoggerImpl.i(TAG, "Call createPromotionView()")
        // Reset at each call so a failure from an earlier pass does not suppress the listener
        // callbacks in show() or closeView().
        closedWithError = false

        var promotionView: PromotionView? = null
        // Reads a caller name two frames up, used only to label the API callback log if the data
        // is invalid.
        val callMethod = LoggerImpl.getCallMethodName(2)
        var webViewInfo: PromotionView.WebViewInfo? = null
        val today = getTodayYearMonthDate()

        while (!webViewInfoList.isEmpty() && promotionView == null) {
            webViewInfo = webViewInfoList.removeAt(0)
            val appearanceData = webViewInfo.appearance

            // An entry is invalid when its url is blank, or when both style and appearance type
            // are blank. Such an entry ends the whole chain with code -8 and leaves the remaining
            // entries unshown.
            if (webViewInfo?.url.isNullOrBlank() || (webViewInfo.style.isNullOrBlank() && appearanceData?.type.isNullOrBlank())) {
                val errorMsg = "[Mercury::show] responseInit error : $webViewInfo"
                LoggerImpl.w(TAG, errorMsg)

                val rc = ResultAPI(-8, ResultAPI.Code.PromotionInvalidResponseData, webViewInfo.toString())
                LoggerImpl.apiCallbackLog(TAG, callMethod, rc.toString())
                listener.needDialogClosed(rc)
                closedWithError = true
                return null
            }

            // getOffAutoParams check
            if (today == getOffAutoParams(webViewInfo.typeWebView, webViewInfo.pid)) {
                // getOffAutoParams returns "" for types other than banner, spot and news, so those
                // types never match today and are never skipped here.
                LoggerImpl.i(TAG, "getOffAutoParams says you have already seen this webview.")
                // A forced dialog shows entries already dismissed today, except spot entries,
                // which are skipped even when forced.
                if (isForced && webViewInfo?.typeWebView != "spot") {
                    // 강제노출 && spot 이 아닌경우 다시보기 스킵하지 않고 계속 진행
                } else {
                    continue
                }
            }

            // When appearance data is present, its type decides the view class and style is
            // ignored. Unknown type values skip the entry and the loop moves on.
            if (appearanceData != null) {
                promotionView = when (appearanceData.type) {
                    "fullscreen" -> PromotionCustomViewFullscreen(activity, webViewInfo, if (isForced) "on" else "off")
                    "frame" -> PromotionCustomViewBanner(activity, webViewInfo, if (isForced) "on" else "off")
                    "classic" -> PromotionViewFullscreen(activity, webViewInfo, if (isForced) "on" else "off")
                    else -> continue
                }
            } else {
                promotionView = when (webViewInfo.style) {
                    "fullscreen" -> PromotionViewFullscreen(activity, webViewInfo, if (isForced) "on" else "off")
                    "frame" -> PromotionViewFrame(activity, webViewInfo.url)
                    "banner" -> {
                        // An image banner is used only when the web banner is not in use (use is
                        // not 1, or webBanner is null) and bannerDetail is present; every other
                        // banner gets PromotionViewBanner.
                        val hasWebBanner = webViewInfo.webBanner?.use == 1
                        val hasBannerDetail = webViewInfo.bannerDetail != null

                        val bannerView: PromotionView = if (!hasWebBanner && hasBannerDetail) {
                            val imageBannerView = PromotionViewImageBanner(activity, webViewInfo, if (isForced) "on" else "off", bannerDontShowAgainPeriod)
                            imageBannerView.setOnPromotionViewImageBannerListener(promotionViewImageBannerListener)
                            imageBannerView
                        } else {
                            PromotionViewBanner(activity, webViewInfo, if (isForced) "on" else "off", bannerDontShowAgainPeriod)
                        }

                        // The visit count for a cross campaign is incremented when its view is
                        // built, before show() is called on it.
                        if (webViewInfo.typeCamp == "cross") {
                            savePidOpenInfoJsonString(webViewInfo.pid.toString())
                        }

                        bannerView
                    }
                    else -> continue
                }
            }

            // The Builder setters are optional, so lateinit hooks are checked before use to avoid
            // an uninitialized-property exception.
            if (this::schemeEventFunc.isInitialized) {
                promotionView.schemeEventFunc = schemeEventFunc
            }

            if (this::generatePostDataFunc.isInitialized) {
                // The generator receives the same "on"/"off" forced flag that the view
                // constructors get.
                promotionView.mPostdata = generatePostDataFunc(webViewInfo, if (isForced) "on" else "off")
            }

            promotionView.promotionWebChromeClient = promotionWebChromeClient

            // onForce always records today's off-auto marker. Banner clicks also add a period
            // entry, spot clicks add to the daily pid list, and news gets only the off-auto
            // marker.
            promotionView.buttonClickedListener = object : PromotionView.ButtonClickedListener {
                override fun onClose() = closeView()

                override fun onForce(type: String, pid: Int) {
                    memorizeOffAutoParams(type, pid)

                    if (type == "banner") {
                        saveDontShowAgainPeriodDataList(pid.toString(), bannerDontShowAgainPeriod)
                    } else if (type == "spot") {
                        saveDontShowAgainPidList(pid.toString())
                    }
                }
            }
        }

        return promotionView
    }

    /**
     * Dismisses the window directly with no listener callback and leaves the queue as it is;
     * dismissOfferwall behaves the same way.
     */
    fun dismissMercury() {
        super.dismiss()
    }

    fun dismissOfferwall() {
        super.dismiss()
    }

    /**
     * Clears the current views and advances to the next queued entry. The scheme reaches the
     * listener only when it is non-empty, so the default "" uses the one-argument
     * needDialogClosed.
     */
    @JvmOverloads
    fun closeView(scheme: String? = "") {
        mMainLayout.removeAllViews()

        val promotionView = createPromotionView()

        when {
            promotionView != null -> {
                promotionView.show()
                mMainLayout.addView(promotionView)
            }
            // The error close was already sent from createPromotionView, so nothing more is
            // reported.
            closedWithError -> {}
            scheme.isNullOrEmpty() -> listener.needDialogClosed(ResultAPI())
            else -> listener.needDialogClosed(ResultAPI(), scheme)
        }
    }

    /**
     * Drops all views and reports a close, but leaves any remaining webViewInfoList entries in the
     * list.
     */
    fun closeViewAll() {
        mMainLayout.removeAllViews()
        listener.needDialogClosed(ResultAPI())
    }

    /**
     * Replaces the current views with a view for the given url instead of a queued entry; closing
     * it still moves the queue on through closeView().
     */
    fun showNewFullScreenView(url: String) {
        mMainLayout.removeAllViews()
        internalShowPromotionView(PromotionViewFullscreen(activity, url, false))
    }

    fun showFrameView(url: String) {
        mMainLayout.removeAllViews()

        val view = PromotionViewFrame(activity, url)
        internalShowPromotionView(view)
    }

    fun onPlaybackStart(resultAPI: ResultAPI) {
        listener.onPlaybackStart(resultAPI)
    }

    fun onPlaybackFinish(resultAPI: ResultAPI) {
        listener.onPlaybackFinish(resultAPI)
    }

    /**
     * Wires a view opened directly by url. Its onForce is empty, so such views write no off-auto
     * or don't-show-again records, and no post data is generated for them.
     */
    private fun internalShowPromotionView(view: PromotionView) {
        view.buttonClickedListener = object : PromotionView.ButtonClickedListener {
            override fun onClose() = closeView()

            override fun onForce(type: String, pid: Int) {
            }
        }

        if (this::schemeEventFunc.isInitialized) {
            view.schemeEventFunc = schemeEventFunc
        }

        view.promotionWebChromeClient = promotionWebChromeClient

        view.show()
        mMainLayout.addView(view)
    }

    /**
     * Callbacks to the host: onDialogShow after the window is shown, needDialogClosed when the
     * queue ends or fails, and the playback events passed through unchanged.
     */
    interface PromotionDialogListener {
        fun onDialogShow()
        fun needDialogClosed(result: ResultAPI)
        fun needDialogClosed(result: ResultAPI, scheme: String)
        fun onPlaybackStart(result: ResultAPI)
        fun onPlaybackFinish(result: ResultAPI)
    }

    /**
     * The dialog is built right away in the Builder's constructor, so its layout is inflated
     * before any setter runs. The setters change that one instance, and build() returns the same
     * object each time it is called.
     */
    class Builder(activity: Activity, webViewInfoList: ArrayList<PromotionView.WebViewInfo>, listener: PromotionDialogListener) {
        var promotionDialog: PromotionDialog = PromotionDialog(activity, webViewInfoList, listener)

        fun setForced(isForced: Boolean): Builder = this.apply { promotionDialog.isForced = isForced }

        fun setSchemeEventFunc(f: (Scheme) -> Boolean): Builder = this.apply { promotionDialog.schemeEventFunc = f }

        fun setGeneratePostDataFunc(f: (PromotionView.WebViewInfo, String) -> String): Builder =
            this.apply { promotionDialog.generatePostDataFunc = f }

        fun setImageBannerListener(listener: PromotionViewImageBanner.PromotionViewImageBannerListener): Builder =
            this.apply { promotionDialog.promotionViewImageBannerListener = listener }

        fun setPromotionWebChromeClient(webChromeClient: WebChromeClient): Builder =
            this.apply { promotionDialog.promotionWebChromeClient = webChromeClient }

        fun setBannerDontShowAgainPeriod(period: Int): Builder =
            this.apply { promotionDialog.bannerDontShowAgainPeriod = period }

        fun build(): PromotionDialog = promotionDialog
    }

    companion object {
        val TAG = "PromotionDialog"

        /**
         * Stores today's date string under "offauto" + type + pid; for example ("spot", 12) writes
         * key "offautospot12". News uses pid 0 for every item, and other types store nothing,
         * although the store is still written.
         */
        fun memorizeOffAutoParams(typeWebView: String, pid: Int) {
            var paramPid = pid

            val today = getTodayYearMonthDate()
            when (typeWebView) {
                "banner", "spot" -> Property.INSTANCE.setValue("offauto$typeWebView$paramPid", today)
                "news" -> {
                    Property.INSTANCE.setValue("offauto" + typeWebView + "0", today)
                    paramPid = 0
                }
            }

            LoggerImpl.i(TAG, "memorizeOffAutoParams. typeWebView : $typeWebView, pid : $paramPid, today : $today")
            Property.INSTANCE.writeProperties()
        }

        /**
         * Reads back the keys written by memorizeOffAutoParams, with the same pid-0 rule for news;
         * unknown types and missing keys give "".
         */
        fun getOffAutoParams(typeWebView: String, pid: Int): String {
            var value = ""

            when (typeWebView) {
                "banner", "spot" -> value = Property.INSTANCE.getValue("offauto" + typeWebView + pid) ?: ""
                "news" -> value = Property.INSTANCE.getValue("offauto" + typeWebView + "0") ?: ""
            }

            return value
        }

        /**
         * Runs its body only when the stored day string differs from today. It then clears the
         * daily spot pid list, prunes expired period entries and stamps today, so it resets at
         * most once per day string.
         */
        fun checkSavedToday() {
            val savedToday = Property.INSTANCE.getValue("promotion.dont_show_pid_list_saved_date", "")
            val today = getTodayYearMonthDate()

            LoggerImpl.i("checkSavedToday, savedToday : $savedToday, today : $today")

            // 오늘 날자 비교해서 최신날자 아니면 promotion.dont_show_again_click_pid 초기화
            if (savedToday != today) {
                Property.INSTANCE.removeValue("promotion.dont_show_again_click_pid")
                checkDontShowAgainPeriodData()
                Property.INSTANCE.setValue("promotion.dont_show_pid_list_saved_date", today)
                Property.INSTANCE.writeProperties()
            }
        }

        /**
         * Keeps an entry only when it has the same calendar year and fewer than period days have
         * passed. For example, with period 3 and a click on day 100, the entry is kept on day 102
         * (difference 2) and dropped on day 103. Any year change drops every entry.
         */
        private fun checkDontShowAgainPeriodData() {
            val savedDontShowAgainPeriodData = Property.INSTANCE.getValue("promotion.dont_show_again_click_period_data", "")

            if (savedDontShowAgainPeriodData.isNotEmpty()) {
                try {
                    val validJsonArray = JSONArray()
                    val now = System.currentTimeMillis()
                    val nowInfo = getYearAndDayOfYearFromMilliseconds(now)
                    val savedJsonArray = JSONArray(savedDontShowAgainPeriodData)

                    for (i in 0 until savedJsonArray.length()) {
                        // A missing period reads as 0, so such an entry is always dropped, because
                        // the day difference is never below 0 in the same year.
                        val period = savedJsonArray.getJSONObject(i).optInt("period")
                        val clickMilliseconds = savedJsonArray.getJSONObject(i).optLong("clickDate")

                        val clickInfo = getYearAndDayOfYearFromMilliseconds(clickMilliseconds)

                        if (nowInfo.first > clickInfo.first) {
                            // 연도가 바뀐 경우는 만료됨. 저장된 자료에서 삭제.
                        } else {
                            if (nowInfo.second - clickInfo.second >= period) {
                                // 소거 기간 지났음. 저장된 자료에서 삭제
                            } else {
                                // 유효자료 백업
                                validJsonArray.put(savedJsonArray.getJSONObject(i))
                            }
                        }
                    }

                    // 유효자료만 백업한 배열을 저장된 자료에 새로 쓴다.
                    Property.INSTANCE.setValue("promotion.dont_show_again_click_period_data", validJsonArray.toString())
                    Property.INSTANCE.writeProperties()
                } catch (e: Exception) {
                    // On a parse failure the stored data is left unchanged, and no write happens.
                    LoggerImpl.i("checkDontShowAgainPeriodData, exception : $e")
                }
            }
        }

        /**
         * Uses the default Calendar, so year and day-of-year follow the device's local time zone.
         */
        private fun getYearAndDayOfYearFromMilliseconds(milli: Long): Pair<Int, Int> {
            val cal = Calendar.getInstance()
            cal.timeInMillis = milli
            return cal.get(Calendar.YEAR) to cal.get(Calendar.DAY_OF_YEAR)
        }

        /**
         * Appends the pid without checking for duplicates. If the stored value fails to parse, an
         * empty array is saved, which drops both the old list and the new pid.
         */
        private fun saveDontShowAgainPidList(pidStr: String) {
            val oldDontShowAgainPidList = Property.INSTANCE.getValue("promotion.dont_show_again_click_pid", "")
            var tmpDontShowAgainPidList: JSONArray

            tmpDontShowAgainPidList = try {
                if (oldDontShowAgainPidList.isNotEmpty()) JSONArray(oldDontShowAgainPidList).put(pidStr) else JSONArray().put(pidStr)
            } catch (e: Exception) {
                JSONArray()
            }

            Property.INSTANCE.setValue("promotion.dont_show_again_click_pid", tmpDontShowAgainPidList.toString())
            Property.INSTANCE.writeProperties()
        }

        /**
         * Saves pid, period and click time in milliseconds. Period is clamped so that 5 stays 5
         * while -1 or 10 becomes 1. A parse failure saves an empty array and loses all earlier
         * entries.
         */
        private fun saveDontShowAgainPeriodDataList(pidStr: String, days: Int) {
            val oldDontShowAgainPeriodData = Property.INSTANCE.getValue("promotion.dont_show_again_click_period_data", "")
            var tmpDontShowAgainPeriodData: JSONArray

            tmpDontShowAgainPeriodData = try {
                val tmpData = JSONObject()

                tmpData.put("pid", pidStr)
                tmpData.put("period", if (days in 1..7) days else 1)
                tmpData.put("clickDate", System.currentTimeMillis())

                if (oldDontShowAgainPeriodData.isNotEmpty()) JSONArray(oldDontShowAgainPeriodData).put(tmpData) else JSONArray().put(tmpData)
            } catch (e: Exception) {
                JSONArray()
            }

            Property.INSTANCE.setValue("promotion.dont_show_again_click_period_data", tmpDontShowAgainPeriodData.toString())
            Property.INSTANCE.writeProperties()
        }

        fun getDontShowAgainPidListFromType(webViewTypeValue: String, contentsKey: String?): JSONArray {
            return when (webViewTypeValue) {
                "spot" -> {
                    // A spot whose contents key is "ad", in any letter case, uses the period list;
                    // any other spot, including one with a null or empty key, uses the daily list.
                    if (contentsKey.isNullOrEmpty() || contentsKey.lowercase(Locale.US) != "ad") getDontShowAgainPidList() else getDontShowAgainPeriodPidList()
                }
                "banner", "banner_detail" -> getDontShowAgainPeriodPidList()
                else -> getDontShowAgainPidList()
            }
        }

        /**
         * A stored value that fails to parse is removed from the store, so later reads start from
         * an empty list.
         */
        private fun getDontShowAgainPidList(): JSONArray {
            val savedDontShowAgainPidList = Property.INSTANCE.getValue("promotion.dont_show_again_click_pid", "")
            return if (savedDontShowAgainPidList.isNotEmpty()) {
                try {
                    JSONArray(savedDontShowAgainPidList)
                } catch (e: Exception) {
                    Property.INSTANCE.removeValue("promotion.dont_show_again_click_pid")
                    Property.INSTANCE.writeProperties()
                    JSONArray()
                }
            } else {
                JSONArray()
            }
        }

        /**
         * Returns only the pid strings and does not check expiry; expired entries are removed only
         * by checkDontShowAgainPeriodData. A corrupt value is not removed here, unlike in the
         * daily list.
         */
        private fun getDontShowAgainPeriodPidList(): JSONArray {
            val savedDontShowAgainPeriodData = Property.INSTANCE.getValue("promotion.dont_show_again_click_period_data", "")
            val jsonArray = JSONArray()

            return if (savedDontShowAgainPeriodData.isNotEmpty()) {
                try {
                    val savedJsonArray = JSONArray(savedDontShowAgainPeriodData)

                    for (i in 0 until savedJsonArray.length()) {
                        // If an element is not a JSON object, optJSONObject gives null, the call
                        // throws, and the catch returns an empty array.
                        jsonArray.put(savedJsonArray.optJSONObject(i).optString("pid"))
                    }

                    jsonArray
                } catch (e: Exception) {
                    JSONArray()
                }
            } else {
                jsonArray
            }
        }

        // 크로스 캠페인 방문한 경우 방문 정보 저장 (크로스) - JSON
        private fun savePidOpenInfoJsonString(pidStr: String) {
            // Counts are stored as strings and only the first matching pid is incremented. For
            // example, [{"pid":"5","count":"2"}] becomes count "3" for "5", while "7" appends
            // {"pid":"7","count":"1"}. If the stored value fails to parse, it is replaced by an
            // array holding only this pid with count 1.
            var isMatching: Boolean
            val savedPidOpenInfoString = Property.INSTANCE.getValue("promotion.pid_open_info", "")
            var pidOpenInfoJsonArray: JSONArray
            if (savedPidOpenInfoString.isEmpty()) {
                // 해당 pid 정보없음
                val pidOpenJsonObject = JSONObject()

                try {
                    pidOpenJsonObject.put("pid", pidStr)
                    pidOpenJsonObject.put("count", "1")

                    pidOpenInfoJsonArray = JSONArray().apply {
                        put(pidOpenJsonObject)
                    }
                } catch (t: Throwable) {
                    Logger.w("savePidOpenInfoJsonString savedPidOpenInfoString.isEmpty() failed: $t")
                    pidOpenInfoJsonArray = JSONArray()
                }
            } else {
                // 저장된 방문 정보 있음 -> 해당 pid 가 있으면 count +1 해서 갱신
                isMatching = false

                try {
                    val savedPidOpenInfoJsonArray = JSONArray(savedPidOpenInfoString)
                    pidOpenInfoJsonArray = savedPidOpenInfoJsonArray
                    val count = pidOpenInfoJsonArray.length()
                    for (i in 0 until count) {
                        val infoJson = pidOpenInfoJsonArray.optJSONObject(i) ?: continue
                        val pidStr2 = infoJson.optString("pid")
                        if (pidStr2 == pidStr) {
                            isMatching = true
                            infoJson.put("count", "${infoJson.optInt("count") + 1}")
                            break
                        }
                    }
                } catch (t: Throwable) {
                    Logger.w("savePidOpenInfoJsonString failed: $t")
                    pidOpenInfoJsonArray = JSONArray()
                }

                if (isMatching.not()) {
                    val newPidOpenJsonObject = JSONObject()

                    try {
                        newPidOpenJsonObject.put("pid", pidStr)
                        newPidOpenJsonObject.put("count", "1")
                        pidOpenInfoJsonArray.put(newPidOpenJsonObject)
                    } catch (t: Throwable) {
                        Logger.w("savePidOpenInfoJsonString isMatching.not() failed: $t")
                    }
                }
            }

            // 저장 pid_open_info jsonstring
            Property.INSTANCE.setValue("promotion.pid_open_info", pidOpenInfoJsonArray.toString())
            Property.INSTANCE.writeProperties()
        }

        /**
         * Joins, with no separators or zero padding, the year, the zero-based Calendar.MONTH
         * value, the literal 1 and the day of month. The result is only compared for equality with
         * strings built by this same function.
         */
        private fun getTodayYearMonthDate(): String {
            return "${Calendar.getInstance().get(Calendar.YEAR)}${
                Calendar.getInstance().get(Calendar.MONTH)
            }${1}${Calendar.getInstance().get(Calendar.DAY_OF_MONTH)}"
        }

        /**
         * Returns every stored visit record; a stored value that fails to parse is deleted and an
         * empty array is returned.
         */
        fun getPidOpenInfo(): JSONArray {
            // 방문했던 횟수 반환 (크로스캠페인) - JSONArray
            val savedPidOpenInfoString = Property.INSTANCE.getValue("promotion.pid_open_info", "")
            return if (savedPidOpenInfoString.isEmpty()) {
                // 방문 정보 없음
                JSONArray()
            } else {
                try {
                    JSONArray(savedPidOpenInfoString)
                } catch (e: Exception) {
                    Property.INSTANCE.removeValue("promotion.pid_open_info")
                    Property.INSTANCE.writeProperties()
                    JSONArray()
                }
            }
        }

        /**
         * Returns the count string for the first record matching the pid, and "" when nothing is
         * stored, the pid is absent or the value fails to parse.
         */
        fun getPidOpenCountString(pidStr: String): String {
            // 방문했던 횟수 반환 (크로스) - JSON
            val savedPidOpenInfoString = Property.INSTANCE.getValue("promotion.pid_open_info", "")

            return if (savedPidOpenInfoString.isEmpty()) {
                // 해당 pid 정보없음
                ""
            } else {
                // 저장된 방문정보 있음 -> 해당 pid 의 방문 count 반환
                try {
                    val pidOpenInfoJsonArray = JSONArray(savedPidOpenInfoString)

                    for (i in 0 until pidOpenInfoJsonArray.length()) {
                        val infoJson = pidOpenInfoJsonArray.optJSONObject(i) ?: continue

                        val pidStr2 = infoJson.optString("pid")
                        if (pidStr2 == pidStr) {
                            return infoJson.optString("count")
                        }
                    }
                } catch (t: Throwable) {
                    Logger.w("getPidOpenCountString failed: $t")
                }

                ""
            }
        }
    }
}
