/*
 * Builds a popup dialog from one HivePopupDialogParams object. The Builder fills that object, and
 * create() then constructs the dialog, loads the hive_default_popup layout and wires the views and
 * clicks, in that order. Views with empty text are hidden, and the close button is hidden when
 * there is no close listener. Every button click goes through one shared listener, which runs the
 * matching params listener on the main thread and then dismisses the dialog.
 */
package com.galvivo.ui.dialog

import android.content.Context
import android.content.DialogInterface
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.text.Html
import android.text.Spanned
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import com.galvivo.ui.Resource
import com.galvivo.ui.effect.setTouchEffect
import com.galvivo.ui.view.HiveAnimationButton
import com.galvivo.ui.view.HiveTextView

class HiveDefaultPopupDialog : HivePopupDialog {
    constructor(params: HivePopupDialogParams) : super(params)

    override fun hivePopupDialogLoadLayout(params: HivePopupDialogParams) {
        setContentView(
            Resource.getLayoutId(
                params.context,
                "hive_default_popup"
            )
        )

        // TextUtils.isEmpty is true for both null and "", so a button given empty text stays
        // hidden just like one that was never set.
        if (TextUtils.isEmpty(params.subButtonText)) {
            findViewById<View>(
                Resource.getViewId(params.context, "hive_default_popup_dialog_sub_button")
            ).visibility = View.GONE
        }

        if (TextUtils.isEmpty(params.mainButtonText)) {
            findViewById<View>(
                Resource.getViewId(params.context, "hive_default_popup_dialog_main_button")
            ).visibility = View.GONE
        }
    }

    override fun hivePopupDialogButtonSetting(params: HivePopupDialogParams) {
        val title = findViewById<View>(
            Resource.getViewId(params.context, "hive_default_popup_dialog_title")
        ) as? HiveTextView
        val message = findViewById<View>(
            Resource.getViewId(params.context, "hive_default_popup_dialog_message")
        ) as? TextView
        val subButton = findViewById<View>(Resource.getViewId(
            params.context,
            "hive_default_popup_dialog_sub_button"
        )) as? TextView
        val mainButton = findViewById<View>(Resource.getViewId(
            params.context,
            "hive_default_popup_dialog_main_button"
        )) as? TextView
        val closeButton = findViewById<HiveAnimationButton>(
            Resource.getViewId(
                params.context,
                "hive_default_popup_dialog_close"
            )
        )

        // An unset title or message is hidden rather than left blank; the safe calls skip the step
        // if the view is missing or is not the expected type.
        if (TextUtils.isEmpty(params.title)) {
            title?.visibility = View.GONE
        } else {
            title?.text = params.title
        }

        if (TextUtils.isEmpty(params.message)) {
            message?.visibility = View.GONE
        } else {
            message?.text = params.message
        }

        // Text is applied only when present, because hivePopupDialogLoadLayout has already hidden
        // the button otherwise.
        if (!TextUtils.isEmpty(params.subButtonText)) {
            subButton?.text = params.subButtonText
        }
        if (!TextUtils.isEmpty(params.mainButtonText)) {
            mainButton?.text = params.mainButtonText
        }

        if (params.closeButtonListener == null) {
            closeButton?.visibility = View.GONE
        }

        // Runs the listener of the clicked button on the main thread, then closes the dialog
        val buttonClickListener: View.OnClickListener = View.OnClickListener { v ->
            val mainHandler = Handler(Looper.getMainLooper())
            // Each listener is read from params when the click is handled, not when the button is
            // wired. dismiss() runs after it in the same posted task, even when the matched button
            // has no listener.
            mainHandler.post {
                // Buttons are told apart by view id, so a click from a view that matches none of
                // the three still dismisses the dialog.
                if (subButton != null && v.id == subButton.id) {
                    if (params.subButtonListener != null) {
                        params.subButtonListener?.onClick(v)
                    }
                } else if (mainButton != null && v.id == mainButton.id) {
                    if (params.mainButtonListener != null) {
                        params.mainButtonListener?.onClick(v)
                    }
                } else if (closeButton != null && v.id == closeButton.id) {
                    if (params.closeButtonListener != null) {
                        params.closeButtonListener?.onClick(v)
                    }
                }
                dismiss()
            }
        }
        // The sub button passes translucent white (alpha 117 of 255, about 46%) to setTouchEffect;
        // the main button's call leaves that argument out.
        subButton?.setTouchEffect(Color.argb(117, 255, 255, 255)) { buttonClickListener.onClick(it) }
        mainButton?.setTouchEffect { buttonClickListener.onClick(it) }
        // The close button reports clicks through its own listener, so the button itself is passed
        // as the view, which lets the close-branch id check match.
        closeButton.setOnClickedListener(HiveAnimationButton.OnClickedListener {
            buttonClickListener.onClick(closeButton)
        })

        // These listeners are attached once, during creation; changing them on the Builder
        // afterwards has no effect on this dialog.
        params.cancelListener?.let { setOnCancelListener(it) }
        params.dismissListener?.let { setOnDismissListener(it) }
    }

    class Builder(context: Context) : HivePopupDialog.Builder(context) {
        /**
         * The layout must load before button setting, because that step looks up views in it. The
         * dialog keeps the Builder's params object, so button listeners replaced later are still
         * seen when a click is handled.
         */
        override fun create(): HiveDefaultPopupDialog {
            val dialog = HiveDefaultPopupDialog(hivePopupDialogParams)
            dialog.hivePopupDialogLoadLayout(hivePopupDialogParams)
            dialog.hivePopupDialogButtonSetting(hivePopupDialogParams)
            return dialog
        }

        /**
         * Parses the HTML in legacy mode into a Spanned message; the cast holds because setMessage
         * returns this same Builder.
         */
        fun setHtmlMessage(message: String): Builder {
            val parsed_html: Spanned
            parsed_html = Html.fromHtml(message, Html.FROM_HTML_MODE_LEGACY)
            return setMessage(parsed_html) as Builder
        }

        fun setCancelListener(listener: DialogInterface.OnCancelListener): Builder {
            hivePopupDialogParams.cancelListener = listener
            return this
        }

        fun setDismissListener(listener: DialogInterface.OnDismissListener): Builder {
            hivePopupDialogParams.dismissListener = listener
            return this
        }
    }
}
