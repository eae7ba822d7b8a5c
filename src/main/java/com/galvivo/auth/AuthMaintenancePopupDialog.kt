/*
 * Shows a maintenance popup on top of HivePopupDialog, with an optional countdown. The nested
 * Builder stores everything in shared params. create() then loads the layout, wires the title,
 * message and buttons, and sets up the timer, in that order, because the later steps look up views
 * that the layout step installs. Every button click goes through one listener that posts to the
 * main looper, calls the matching params listener and then dismisses. Callers can update the
 * countdown text through setRemainingTime, which formats seconds as HH:mm:ss.
 */
package com.galvivo.auth

import android.content.Context
import android.content.DialogInterface
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.text.Html
import android.text.TextUtils
import android.util.TypedValue
import android.view.View
import android.widget.TextView
import com.galvivo.ui.Resource.getLayoutId
import com.galvivo.ui.Resource.getViewId
import com.galvivo.ui.dialog.HivePopupDialog
import com.galvivo.ui.dialog.HivePopupDialog.HivePopupDialogParams
import com.galvivo.ui.effect.setTouchEffect
import com.galvivo.ui.view.HiveAnimationButton
import com.galvivo.ui.view.HiveTextView

class AuthMaintenancePopupDialog(params: HivePopupDialogParams) : HivePopupDialog(params) {

    /**
     * Assigned only in authMaintenanceTimerSetting; setRemainingTime checks isInitialized, so
     * calls before that step are ignored instead of throwing.
     */
    lateinit var timerTextView: TextView

    override fun hivePopupDialogLoadLayout(params: HivePopupDialogParams) {
        // Every findViewById in this class, including those in the button and timer setup steps,
        // depends on this content view being set first.
        setContentView(getLayoutId(params.context, "hive_default_popup"))

        // text 설정이 되지 않았을 때는 버튼을 GONE으로 변경
        if (TextUtils.isEmpty(params.subButtonText)) {
            (findViewById(getViewId(
                params.context,
                "hive_default_popup_dialog_sub_button"
            )) as View).visibility =
                View.GONE
        }
        if (TextUtils.isEmpty(params.mainButtonText)) {
            (findViewById(getViewId(
                params.context,
                "hive_default_popup_dialog_main_button"
            )) as View).visibility =
                View.GONE
        }
    }

    override fun hivePopupDialogButtonSetting(params: HivePopupDialogParams) {
        // 버튼 설정하기
        val titleText = findViewById(
            getViewId(
                params.context,
                "hive_default_popup_dialog_title"
            )
        ) as HiveTextView
        val messageText = findViewById(
            getViewId(
                params.context,
                "hive_default_popup_dialog_message"
            )
        ) as TextView
        val subButton = findViewById(
            getViewId(
                params.context,
                "hive_default_popup_dialog_sub_button"
            )
        ) as TextView
        val mainButton = findViewById(
            getViewId(
                params.context,
                "hive_default_popup_dialog_main_button"
            )
        ) as TextView
        val closeButton = findViewById<HiveAnimationButton>(
            getViewId(
                params.context,
                "hive_default_popup_dialog_close"
            )
        )
        // isNullOrBlank also hides a whitespace-only title, a stricter test than the
        // TextUtils.isEmpty checks used when loading the layout.
        if (params.title.isNullOrBlank()) {
            titleText.visibility = View.GONE
        } else {
            titleText.text = params.title
        }
        if (params.message.isNullOrBlank()) {
            messageText.visibility = View.GONE
        } else {
            // HTML rendering happens only for BLACKLIST dialogs whose message contains a closing
            // font tag; any other message, even with markup, is shown as plain text.
            if (params.dialogType === HivePopupDialogParams.NativeDialogType.BLACKLIST && params.message
                    .toString().contains("</font>")
            ) {
                // HTML 지원 메세지 설정
                var htmlStr = params.message.toString()
                // Rewrites the hive-font face names in font tags to Android's built-in sans-serif
                // family names before parsing.
                htmlStr = htmlStr.replace("face='hive-font-regular'", "face='sans-serif'")
                    .replace("face='hive-font-medium'", "face='sans-serif-medium'")
                    .replace("face='hive-font-light'", "face='sans-serif-light'")
                messageText.text =
                    Html.fromHtml(htmlStr, Html.FROM_HTML_MODE_LEGACY)
                // Converts 2sp to pixels with the current display metrics (at a scaled density of
                // 3.0 this gives 6px), then adds it as extra line spacing with multiplier 1.0.
                val extraPadding = TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_SP,
                    2.0f, params.context.resources.displayMetrics
                )
                messageText.setLineSpacing(extraPadding, 1.0f)
            } else {

                // 일반 메세지 설정
                messageText.text = params.message
            }
        }
        // A blank but non-empty button text leaves the button visible, since layout loading used
        // isEmpty, but keeps the layout's default text.
        if (!params.subButtonText.isNullOrBlank()) {
            subButton.text = params.subButtonText
        }
        if (!params.mainButtonText.isNullOrBlank()) {
            mainButton.text = params.mainButtonText
        }
        // The close button is shown only when a close listener was supplied.
        if (params.closeButtonListener == null) {
            closeButton.visibility = View.GONE
        }
        val buttonClickedListener =
            View.OnClickListener { v ->
                // 메인 스레드에서 버튼별 리스너 호출 후 닫기
                Handler(Looper.getMainLooper()).post {
                    if (v.id == subButton.id) {
                        params.subButtonListener?.onClick(v)
                    } else if (v.id == mainButton.id) {
                        params.mainButtonListener?.onClick(v)
                    } else if (closeButton != null && v.id == closeButton.id) {
                        params.closeButtonListener?.onClick(v)
                    }
                    // Runs after whichever listener matched, and even when that listener is null,
                    // so every button click closes the dialog.
                    dismiss()
                }
            }
        // The sub button gets a semi-transparent white touch tint, while the main button uses
        // setTouchEffect's default.
        subButton.setTouchEffect(
            Color.argb(0x75, 0xFF, 0xFF, 0xFF)
        ) { buttonClickedListener.onClick(it) }
        mainButton.setTouchEffect { buttonClickedListener.onClick(it) }
        closeButton.setOnClickedListener(
            HiveAnimationButton.OnClickedListener {
                // Passes closeButton itself so the id comparison above routes to
                // closeButtonListener.
                buttonClickedListener.onClick(closeButton)
            }
        )

        // 이 외에 dialog 설정들
        if (params.cancelListener != null) {
            setOnCancelListener(params.cancelListener)
        }
        if (params.dismissListener != null) {
            setOnDismissListener(params.dismissListener)
        }
    }

    fun authMaintenanceTimerSetting(params: HivePopupDialogParams){
        timerTextView = findViewById(
            getViewId(
                params.context,
                "hive_default_popup_dialog_timer"
            )
        ) as TextView
        // Zero or negative remaining time hides the timer entirely.
        if (params.remainingTime > 0) {
            timerTextView.text = calTime(params.remainingTime)
            timerTextView.visibility = View.VISIBLE
        } else {
            timerTextView.visibility = View.GONE
        }
    }

    /**
     * Only changes the text, never visibility, so a timer hidden at creation stays hidden.
     */
    fun setRemainingTime(remainingTime: Int) {
        if (this::timerTextView.isInitialized) {
            timerTextView.text = calTime(remainingTime)
        }
    }

    // 남은 시간(초)을 HH:mm:ss 형식의 문자열로 변환
    private fun calTime(remainTime: Int): String {
        // Example: 3725 seconds gives hour 1, minute (3725 - 3600) / 60 = 2, second 3725 - 120 -
        // 3600 = 5, formatted as "01:02:05". Hours of 100 or more print in full, such as 360000
        // giving "100:00:00".
        val hour: Int = remainTime / 60 / 60
        val minute: Int = (remainTime - (hour * 60 * 60)) / 60
        val second: Int = remainTime - ((minute * 60) + (hour * 60 * 60))
        var time = ""
        time = if (hour < 10) {
            time + "0" + hour + ":"
        } else {
            time + hour + ":"
        }
        time = if (minute < 10) {
            time + "0" + minute + ":"
        } else {
            time + minute + ":"
        }
        time = if (second < 10) {
            time + "0" + second
        } else {
            time + second
        }
        return time
    }

    class Builder(context: Context) :
        HivePopupDialog.Builder(context) {
        /**
         * Layout, buttons and then timer must run in this order, because the later steps find
         * views that the layout step inflates.
         */
        override fun create(): AuthMaintenancePopupDialog {
            val dialog =
                AuthMaintenancePopupDialog(hivePopupDialogParams)
            dialog.hivePopupDialogLoadLayout(hivePopupDialogParams)
            dialog.hivePopupDialogButtonSetting(hivePopupDialogParams)
            dialog.authMaintenanceTimerSetting(hivePopupDialogParams)
            return dialog
        }

        /**
         * The value is in seconds; a value of 0 or less makes create() hide the timer view.
         */
        fun setTimer(remainingTime: Int): Builder {
            hivePopupDialogParams.remainingTime = remainingTime
            return this
        }

        fun setCancelListener(listener: DialogInterface.OnCancelListener): Builder {
            hivePopupDialogParams.cancelListener = listener
            return this
        }

        fun setDissmissListener(listener: DialogInterface.OnDismissListener): Builder {
            hivePopupDialogParams.dismissListener = listener
            return this
        }

    }
}
