/*
 * Sets up the base for full-screen translucent popup dialogs. The constructor configures the
 * window once: no title, a transparent background, dimming behind, and no cancel on outside touch.
 * Subclasses supply two steps, layout loading and button wiring, and HiveDefaultPopupDialog's
 * create() calls them in that order. The nested Builder writes every setting into a single
 * HivePopupDialogParams, which holds the texts, listeners and dialog type that those steps read.
 */
package com.galvivo.ui.dialog

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.Window
import android.view.WindowManager
import com.galvivo.ui.Util

abstract class HivePopupDialog : Dialog {
    constructor(params: HivePopupDialogParams) : super(
        params.context,
        android.R.style.Theme_Translucent_NoTitleBar_Fullscreen
    ) {
        this.requestWindowFeature(Window.FEATURE_NO_TITLE)
        // A tap outside the dialog does not cancel it, so the cancel listener is not triggered
        // that way.
        setCanceledOnTouchOutside(false)
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // FLAG_DIM_BEHIND makes dimAmount take effect; 0.8 on the 0 (no dim) to 1 (fully dark)
        // scale strongly darkens whatever is behind.
        window?.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        val attributes = window?.attributes
        attributes?.dimAmount = .8f
        // The attributes are changed on a copy and then assigned back, because the window applies
        // them only on that assignment.
        window?.attributes = attributes
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        // Util.hideSystemUI is called again each time the window regains focus, for example after
        // another window has held focus.
        if (hasFocus) {
            Util.hideSystemUI(window)
        }
    }

    abstract fun hivePopupDialogLoadLayout(params: HivePopupDialogParams)

    abstract fun hivePopupDialogButtonSetting(params: HivePopupDialogParams)

    abstract class Builder(context: Context) {
        // Created once per Builder in init, so every setter writes into the same object that
        // create() hands to the dialog.
        val hivePopupDialogParams: HivePopupDialogParams
        fun setTitle(title: CharSequence): Builder {
            hivePopupDialogParams.title = title
            return this
        }

        fun setMessage(message: CharSequence): Builder {
            hivePopupDialogParams.message = message
            return this
        }

        fun setSubButton(buttonText: CharSequence, listener: View.OnClickListener): Builder {
            hivePopupDialogParams.subButtonText = buttonText
            hivePopupDialogParams.subButtonListener = listener
            return this
        }

        fun setMainButton(buttonText: CharSequence, listener: View.OnClickListener): Builder {
            hivePopupDialogParams.mainButtonText = buttonText
            hivePopupDialogParams.mainButtonListener = listener
            return this
        }

        // A non-null listener here is what keeps the close button visible in
        // HiveDefaultPopupDialog.
        fun setCloseButton(buttonText: CharSequence, listener: View.OnClickListener): Builder {
            hivePopupDialogParams.button3Text = buttonText
            hivePopupDialogParams.closeButtonListener = listener
            return this
        }

        fun setDialogType(dialogType: HivePopupDialogParams.NativeDialogType): Builder {
            hivePopupDialogParams.dialogType = dialogType
            return this
        }

        abstract fun create(): HivePopupDialog

        init {
            hivePopupDialogParams = HivePopupDialogParams(context)
        }
    }

    class HivePopupDialogParams(context: Context) {
        /**
         * Each constant carries a numeric code, and getStringValue returns it as a decimal string;
         * for example, PROMOTION_REVIEW gives "2".
         */
        enum class NativeDialogType(val value: Int) {
            UNDEFINED(-1), DEFAULT(0), BLACKLIST(1), PROMOTION_REVIEW(2);

            fun getStringValue(): String {
                return value.toString()
            }

            companion object {
                /**
                 * Maps only 0 to DEFAULT and 1 to BLACKLIST; any other input, including -1 and 2,
                 * returns null.
                 */
                fun findValue(value: Int): NativeDialogType? {
                    var result: NativeDialogType? = null
                    when (value) {
                        0 -> result =
                            DEFAULT
                        1 -> result =
                            BLACKLIST
                    }
                    return result
                }
            }
        }

        var context: Context
        var title: CharSequence? = null
        var message: CharSequence? = null
        var subButtonText: CharSequence? = null
        var mainButtonText: CharSequence? = null
        var button3Text: CharSequence? = null
        var subButtonListener: View.OnClickListener? = null
        var mainButtonListener: View.OnClickListener? = null
        var closeButtonListener: View.OnClickListener? = null
        var cancelListener: DialogInterface.OnCancelListener? = null
        var dismissListener: DialogInterface.OnDismissListener? = null
        var remainingTime = -1
        var dialogType: NativeDialogType

        /**
         * The dialog type starts as DEFAULT, not UNDEFINED, until setDialogType changes it.
         */
        init {
            this.context = context
            dialogType = NativeDialogType.DEFAULT
        }
    }
}
