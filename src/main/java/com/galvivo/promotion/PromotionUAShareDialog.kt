/*
 * Shows a full-screen, dimmed share dialog with one button per sharing channel. The channels come
 * from apps whose launch intent the package manager can resolve, plus URL and SMS, minus any type
 * names that Configuration lists as unsupported. Each button is placed into one of up to three
 * rows, with the row size set by tablet or orientation flags. Tapping a button routes its SnsType
 * to an SMS intent, a clipboard copy, the Facebook module or a package-targeted ACTION_SEND
 * chooser. After that it sends a SHARE analytics event carrying the type's numeric identifier.
 */
package com.galvivo.promotion

import android.app.Activity
import android.app.Dialog
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.constraintlayout.widget.ConstraintLayout

import com.galvivo.HiveActivity
import com.galvivo.analytics.AnalyticsImpl
import com.galvivo.analytics.provider.AnalyticsProviderAdapter
import com.galvivo.core.Configuration
import com.galvivo.core.startActivityForResultCatching
import com.galvivo.logger.LoggerImpl
import com.galvivo.module.HiveModuleManager
import com.galvivo.module.interfaces.authv4.provider.ProviderFacebook
import com.galvivo.promotion.R
import com.galvivo.ui.Resource
import com.galvivo.ui.effect.setTouchEffect
import com.galvivo.ui.view.HiveAnimationButton

import java.util.LinkedList
import java.util.PriorityQueue
import java.util.Queue

class PromotionUAShareDialog(
    private val activity: Activity,
    private val inviteMessage: String,
    private val inviteLink: String,
    private val isIdentifier: Boolean = true
) : Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen), View.OnClickListener {

    // ShareType
    enum class SnsType(val value: Pair<String, Int>) {
        DEFAULT(Pair("DEFAULT", 10)),
        SMS(Pair("SMS", 13)),
        URL(Pair("URL", 14)),
        KAKAO(Pair("com.kakao.talk", 20)),
        LINE(Pair("jp.naver.line.android", 21)),
        WHATSAPP(Pair("com.whatsapp", 22)),
        FACEBOOK(Pair("com.facebook.katana", 23)),
        MESSENGER(Pair("com.facebook.orca", 24)),
        WECHAT(Pair("com.tencent.mm", 25)),
        X(Pair("com.twitter.android", 26));

        val `package`: String
            get() = value.first

        val identifier: Int
            get() = value.second

        companion object {
            /**
             * Matches against the package string rather than the enum name, so "com.whatsapp"
             * gives WHATSAPP; any unmatched string falls back to URL, not DEFAULT.
             */
            fun getEnum(value: String): SnsType {
                for (type in values()) {
                    if (value == type.`package`) {
                        return type
                    }
                }
                return URL
            }
        }
    }

    /**
     * Filled from the filtered lazy queue in init(), then drained one element per button by
     * remove(), so after layout it holds no elements.
     */
    private var snsTypeQueue: Queue<SnsType>? = null

    init {
        // The window feature is requested in the constructor, because it must be set before
        // setContentView runs in onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setCanceledOnTouchOutside(false)
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        window?.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        val attributes = window?.attributes
        // The attributes are read, changed and written back, because the window only applies
        // dimAmount on reassignment.
        attributes?.dimAmount = 0.8f
        window?.attributes = attributes
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        init()
    }

    private fun init() {
        // Reading this property triggers the chain of lazy lists: installed types first, then the
        // unsupported names, then the filtered queue.
        snsTypeQueue = filteredInstallSnsTypeList
        val snsCount = snsTypeQueue?.size ?: 0
        val isTablet = activity.resources.getBoolean(R.bool.com_galvivo_sdk_ui_is_tablet)
        val isPortrait = activity.resources.getBoolean(R.bool.com_galvivo_sdk_ui_is_portrait)
        val defaultMarginTop = 0

        setContentView(Resource.getLayoutId(activity, "promotion_ua_dialog"))

        val rootLayoutId = Resource.getViewId(activity, "promotion_ua_root")
        val rootLayout: ConstraintLayout = findViewById(rootLayoutId)

        // Title
        val title: TextView = findViewById(Resource.getViewId(activity, "promotion_ua_share_textview_share"))
        title.text = Resource.getString("hive_promotion_share_title")

        // Close Button
        val closeButton: HiveAnimationButton = findViewById(
            Resource.getViewId(
                activity,
                "promotion_ua_share_btn_close_image"
            )
        )
        closeButton.onClickedListener = object : HiveAnimationButton.OnClickedListener {
            override fun onClick() {
                this@PromotionUAShareDialog.dismiss()
            }
        }

        val row1Body: LinearLayout =
            findViewById(Resource.getViewId(activity, "promotion_ua_share_bottom_body_row1"))
        // Rows are emptied so that only the buttons added below remain in them; rows 2 and 3 are
        // made visible only when a button lands in them.
        row1Body.removeAllViews()

        val row2Body: LinearLayout =
            findViewById(Resource.getViewId(activity, "promotion_ua_share_bottom_body_row2"))
        row2Body.removeAllViews()

        val row3Body: LinearLayout =
            findViewById(Resource.getViewId(activity, "promotion_ua_share_bottom_body_row3"))
        row3Body.removeAllViews()

        var columnCount: Int
        var i = 0
        while (i < snsCount) {
            val rawView: View = View.inflate(activity, R.layout.promotion_ua_dialog_btn, null)

            @Suppress("UnnecessaryVariable")
            val layout: FrameLayout = rawView as FrameLayout
            val button =
                layout.findViewById<View>(Resource.getViewId(activity, "promotion_ua_share_button")) as PromotionUAShareButton

            // remove() pops the queue head in step with i, so button i gets the i-th filtered
            // type.
            val snsType = snsTypeQueue?.remove()
            if (snsType != null) {
                button.buttonSNSType = snsType
            }

            button.setTouchEffect(
                onClick = {
                    this.onClick(it)
                }
            )

            // The column count is 4 per row on tablets, 3 in portrait and 5 otherwise. For
            // example, 7 portrait buttons fill row1 with indexes 0–2, row2 with 3–5 and row3 with
            // 6. On a tablet or in landscape, every index past the first row goes to row2.
            if (isTablet) {
                columnCount = if (i < 4) {
                    row1Body.addView(rawView)
                    4
                } else {
                    row2Body.addView(rawView)
                    row2Body.visibility = View.VISIBLE
                    4
                }
            } else if (isPortrait) {
                columnCount = when {
                    i < 3 -> {
                        row1Body.addView(rawView)
                        3
                    }
                    i < 6 -> {
                        row2Body.addView(rawView)
                        row2Body.visibility = View.VISIBLE
                        3
                    }
                    else -> {
                        row3Body.addView(rawView)
                        row3Body.visibility = View.VISIBLE
                        3
                    }
                }
            } else {
                columnCount = if (i < 5) {
                    row1Body.addView(rawView)
                    5
                } else {
                    row2Body.addView(rawView)
                    row2Body.visibility = View.VISIBLE
                    5
                }
            }

            // The cast comes after addView, because a view inflated with a null parent has no
            // layout params until the LinearLayout gives it defaults.
            val buttonLayoutParams: LinearLayout.LayoutParams =
                layout.layoutParams as LinearLayout.LayoutParams
            // No left gap goes on the first button of each row (i % columnCount == 0). In
            // portrait, for instance, indexes 0, 3 and 6 start flush and the others get the
            // 3-button gap. With fewer than 3 buttons, only odd indexes get the 2-button gap.
            if (snsCount >= 3) {
                if (i % columnCount != 0) {
                    val gapResId: Int = R.dimen.com_galvivo_sdk_ua_share_3btn_left_margin
                    if (gapResId > 0) {
                        val gap: Int = activity.resources.getDimensionPixelSize(gapResId)
                        buttonLayoutParams.setMargins(gap, 0, 0, 0)
                    }
                }
            } else {
                if (i % 2 != 0) {
                    val gapResId: Int = R.dimen.com_galvivo_sdk_ua_share_2btn_left_margin
                    if (gapResId > 0) {
                        val gap: Int = activity.resources.getDimensionPixelSize(gapResId)
                        buttonLayoutParams.setMargins(gap, 0, 0, 0)
                    }
                }
            }

            i++
        }

        val linearLayoutParams: ConstraintLayout.LayoutParams =
            rootLayout.layoutParams as ConstraintLayout.LayoutParams
        var marginTop = defaultMarginTop
        val layoutTopId: Int = R.dimen.com_galvivo_sdk_ua_share_btn_area_top_margin
        if (layoutTopId > 0) {
            marginTop = activity.resources.getDimensionPixelSize(layoutTopId)
        }

        // Row side and top margins are only adjusted when there are at least 3 buttons; with
        // fewer, the rows keep their layout margins.
        if (snsCount >= 3) {
            val paddingId = R.dimen.com_galvivo_sdk_ua_share_3btn_area_left_margin
            if (paddingId > 0) {
                var gap = activity.resources.getDimensionPixelSize(paddingId)
                setBottomBodyMargin(marginTop, gap)
            }
        }

        // Tablets with 5 or more buttons fall to the 4-button width. Below 4 buttons, the root
        // keeps the width from its layout.
        if (snsCount >= 5 && !isTablet) {
            val widthResId: Int = R.dimen.com_galvivo_sdk_ua_share_popup_5btn_width
            if (widthResId > 0) {
                linearLayoutParams.width = activity.resources.getDimensionPixelSize(widthResId)
            }
        } else if (snsCount >= 4) {
            val widthResId: Int = R.dimen.com_galvivo_sdk_ua_share_popup_4btn_width
            if (widthResId > 0) {
                linearLayoutParams.width = activity.resources.getDimensionPixelSize(widthResId)
            }
        }
    }

    private fun setBottomBodyMargin(targetTopMarginSize: Int, targetLeftMarginSize: Int) {
        // Applies the same left margin to all three rows but gives row1 no top margin, so spacing
        // appears only between rows.
        for (i in 1..3) {
            val layoutId: Int =
                Resource.getViewId(activity, "promotion_ua_share_bottom_body_row$i")

            val linearLayout: LinearLayout = findViewById(layoutId)
            val linearLayoutParams: LinearLayout.LayoutParams =
                linearLayout.layoutParams as LinearLayout.LayoutParams
            linearLayoutParams.setMargins(
                targetLeftMarginSize,
                if (i == 1) 0 else targetTopMarginSize,
                0,
                0
            )
        }
    }

    override fun onClick(v: View) {
        // The clicked view must be a PromotionUAShareButton, because the type is read from its
        // buttonSNSType.
        val snsType: SnsType = (v as PromotionUAShareButton).buttonSNSType

        when (snsType) {
            // DEFAULT does nothing and is also excluded from the analytics event below.
            SnsType.DEFAULT -> {}

            SnsType.SMS -> {
                sendSms()
            }

            SnsType.URL -> {
                copyClipBoard()
            }

            SnsType.FACEBOOK -> {
                shareFacebook()
            }

            SnsType.KAKAO,
            SnsType.LINE,
            SnsType.WHATSAPP,
            SnsType.MESSENGER,
            SnsType.WECHAT,
            SnsType.X -> {
                sendText(snsType)
            }

            else -> sendText(snsType)
        }

        // The event fires after the share was started, without waiting for it to finish. For
        // example, a LINE tap sends sns_type 21.
        if (snsType !== SnsType.DEFAULT) {
            val map: Map<String, Any> = mapOf(
                "sns_type" to snsType.identifier
            )
            AnalyticsImpl.sendStandardEvent(
                AnalyticsProviderAdapter.StandardEventType.SHARE,
                map
            )
        }
    }

    /**
     * Only reached for the app types, whose package strings are all non-empty, so the chooser is
     * limited to that one app.
     */
    private fun sendText(snsType: SnsType) {
        val intent = Intent()
        intent.action = Intent.ACTION_SEND
        intent.putExtra(Intent.EXTRA_TEXT, getInviteString(snsType))
        intent.type = "text/plain"

        val pkg = snsType.`package`
        if (pkg.isNotEmpty()) {
            intent.setPackage(pkg)
        }

        val title: String = Resource.getString("hive_promotion_share_selectapp") ?: ""
        // The chooser starts from the most recent activity reported by HiveActivity, not from the
        // dialog's own activity, using request code 1626.
        val act = HiveActivity.getRecentActivity()
        act.startActivityForResultCatching(
            Intent.createChooser(intent, title),
            REQUEST_CODE_SEND_TEXT
        )
    }

    /**
     * If no Facebook module is registered, the safe cast yields null and nothing opens, yet
     * onClick still sends the analytics event.
     */
    private fun shareFacebook() {
        val fb = HiveModuleManager.getHiveModule(
            ProviderFacebook::class.java.getName()
        ) as? ProviderFacebook
        // The link and the message are passed separately here rather than joined as in
        // getInviteString.
        fb?.shareDialog(activity, Uri.parse(getInviteLink(SnsType.FACEBOOK)), inviteMessage)
    }

    private fun copyClipBoard() {
        val clipboardManager: ClipboardManager =
            activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // The clip holds the same message-plus-link text the other channels send, tagged with the
        // URL identifier.
        val clipData: ClipData = ClipData.newPlainText("label", getInviteString(SnsType.URL))
        clipboardManager.setPrimaryClip(clipData)

        val toastText: String = Resource.getString("hive_promotion_share_clipboard") ?: ""
        Toast.makeText(activity, toastText, Toast.LENGTH_SHORT).show()
    }

    private fun sendSms() {
        // ACTION_SENDTO with a bare "sms:" URI leaves the recipient empty; the text goes in the
        // "sms_body" extra.
        val intent: Intent = Intent(Intent.ACTION_SENDTO)
        intent.setData(Uri.parse("sms:"))
        intent.putExtra("sms_body", getInviteString(SnsType.SMS))
        HiveActivity.getRecentActivity().startActivityForResultCatching(
            intent,
            REQUEST_CODE_SEND_SMS
        )
    }

    private fun getInviteLink(type: SnsType): String {
        // When isIdentifier is false, every channel shares the same unmodified link.
        return if (isIdentifier) getInviteLinkAppendIdentifier(type) else inviteLink
    }

    private fun getInviteLinkAppendIdentifier(type: SnsType): String {
        // Uri.Builder keeps any existing query and adds st. For example, a link with no query
        // shared through WHATSAPP ends in ?st=22.
        val builder = Uri.parse(inviteLink).buildUpon()
        builder.appendQueryParameter(
            "st",
            type.identifier.toString()
        )
        return builder.build().toString()
    }

    /**
     * With an empty message the result is just the link; otherwise it is the message, a newline,
     * then the link.
     */
    private fun getInviteString(type: SnsType): String {
        val message = StringBuilder()
        if (inviteMessage.isEmpty()) {
            message.append(getInviteLink(type))
        } else {
            message.append(inviteMessage)
            message.append("\n")
            message.append(getInviteLink(type))
        }
        return message.toString()
    }

    /**
     * Enums compare by ordinal, so this heap keeps the lowest-ordinal type at its head. A package
     * lookup that throws is skipped, as if the app were absent.
     */
    private val installSnsTypeList: Queue<SnsType> by lazy {
        val installSnsQueue: Queue<SnsType> =
            PriorityQueue<SnsType>()
        val pm: PackageManager = activity.getPackageManager()
        for (sns: SnsType in SnsType.entries.toTypedArray()) {
            try {
                val appInstallIntent: Intent? = pm.getLaunchIntentForPackage(sns.`package`)
                if (appInstallIntent != null) {
                    installSnsQueue.add(sns)
                }
            } catch (_: Exception) {
            }
        }

        // URL and SMS are added after the package checks, so they are offered whether or not any
        // lookup succeeded.
        installSnsQueue.add(SnsType.URL)
        installSnsQueue.add(SnsType.SMS)
        installSnsQueue
    }

    /**
     * Entries are matched by enum name through valueOf, so "KAKAO" works but "com.kakao.talk" is
     * logged and skipped. A null configuration yields an empty list.
     */
    private val unsupportedUAShareTypeList: ArrayList<SnsType> by lazy {
        val typeArray: List<String>? = Configuration.getUnsupportedUAShareType()
        val unsupportedUAShareTypeList: ArrayList<SnsType> =
            ArrayList<SnsType>()
        if (typeArray != null) {
            for (str: String in typeArray) {
                try {
                    unsupportedUAShareTypeList.add(SnsType.valueOf(str))
                } catch (e: Throwable) {
                    LoggerImpl.d(
                        "[PromotionUAShareDialog] Failed enumValueOf(" + str + ")"
                                + "\n" + e.message
                    )
                }
            }
        }
        unsupportedUAShareTypeList
    }

    /**
     * Copies the heap into a FIFO list in the heap's iteration order, dropping unsupported types,
     * so later remove() calls return that order.
     */
    private val filteredInstallSnsTypeList by lazy {
        val filteredSnsTypeQueue: Queue<SnsType> =
            LinkedList<SnsType>()
        for (snsType in installSnsTypeList) {
            if (unsupportedUAShareTypeList.contains(snsType).not()) {
                filteredSnsTypeQueue.offer(snsType)
            }
        }
        filteredSnsTypeQueue
    }

    companion object {
        /**
         * These request codes tag the chooser and the SMS activity launches so their results can
         * be told apart.
         */
        private const val REQUEST_CODE_SEND_TEXT: Int = 1626
        private const val REQUEST_CODE_SEND_SMS: Int = 1627
    }
}
