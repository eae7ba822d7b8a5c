/*
 * Drives a two-step phone number change screen: the user picks a dialing code and types a new
 * number to request a verification code, then types the code and ticks a confirmation box before
 * the base class's active action submits it. All UI state lives in the boolean and text fields
 * below. Each user action, timer tick or external result changes those fields and then calls
 * refresh, which pushes them to the views on the UI thread. The owner reports the send result
 * through setSendError, which on success starts a 180-second countdown and unlocks code entry, and
 * reports the confirm result through setChangeError. Listener callbacks are posted to the main
 * looper after the state change is applied.
 */
package com.galvivo.authv4.devicemanagement.ui

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.TextWatcher
import android.util.TypedValue
import android.view.View
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat

import com.galvivo.authv4.devicemanagement.R
import com.galvivo.authv4.devicemanagement.data.CountryNumber
import com.galvivo.authv4.devicemanagement.ui.model.OnBaseButtonListener
import com.galvivo.authv4.devicemanagement.ui.model.OnChangeMobilePhoneNo3Listener
import com.galvivo.core.Configuration
import com.galvivo.core.Logger
import com.galvivo.ui.effect.setTouchEffect
import com.galvivo.ui.effect.setVisibleEffect

import kotlin.ReplaceWith

/**
 * hiddenPhoneNumberText is shown as-is in the non-editable view during onCreate.
 */
class C12_ChangeMobilePhoneNo3Ui(parentActivity: Activity, private val hiddenPhoneNumberText: String) : A0_BaseDeviceManagementUi(
    parentActivity,
    R.layout.hive_device_management_c12_change_mobile_phone_no_3
) {
    private var hiddenPhoneNumber: TextView? = null
    private var spinner: Spinner? = null
    private var inputNewPhoneNumber: EditText? = null

    private var errorMessage1: TextView? = null
    private var send: TextView? = null

    private var timeLimit: TextView? = null

    private var authCodeInput: EditText? = null

    private var errorMessage2: TextView? = null

    private var checkButton: AppCompatImageView? = null

    private var moreButton: AppCompatImageView? = null
    private var checkLayout: ConstraintLayout? = null
    private var checkText: TextView? = null

    /**
     * Together with isInputNotEmpty, this decides whether the base active action is enabled.
     */
    private var isChecked = false

    private var countDownTimer: CountDownTimer? = null

    /**
     * Starts true so the dialing code spinner and number field are usable at first, while sending
     * stays disabled until the number field holds non-blank text.
     */
    private var isInputNumberActive = true
    private var isSendActive = false
    private var isSendError = false
    private var sendErrorMessage: String? = null

    /**
     * Holds the countdown text as "MM:SS" or the expiry message; refresh hides the time limit view
     * while it is blank.
     */
    private var timeTick: String = ""

    private var isInputAuthCodeActive = false

    private var isChangeError = false
    private var changeErrorMessage: String? = null

    /**
     * Tracks whether the verification code field holds non-blank text.
     */
    private var isInputNotEmpty = false

    /**
     * Callers use this overload to register the typed listener; it reaches the base implementation
     * through super.
     */
    fun show(listener: OnChangeMobilePhoneNo3Listener?) {
        super.show(listener)
    }

    /**
     * Calling this overload does nothing, because the typed show above bypasses it by calling
     * super directly.
     */
    @Deprecated("Override function", ReplaceWith("show(listener: OnChangeMobilePhoneNo3Listener?)"))
    override fun show(listener: OnBaseButtonListener?) {}

    // Resolves a theme attribute to the resource id it points at
    private fun Context.getThemeResourceValue(attr: Int): Int {
        val value = TypedValue()
        theme.resolveAttribute(attr, value, true)
        return value.resourceId
    }

    /**
     * Returns early when the screen is not showing. Otherwise it applies every state flag to its
     * view on the UI thread, then sets isActive and calls the base refresh last so the base sees
     * the new value.
     */
    override fun refresh() {
        if (!isShowing) {
            Logger.d("[${tag}] refresh, is not showing")
            return
        }

        getLaunchActivity()?.let { launchActivity ->
            launchActivity.runOnUiThread {
                spinner?.isEnabled = isInputNumberActive
                inputNewPhoneNumber?.isEnabled = isInputNumberActive

                if (isSendActive) {
                    send?.isEnabled = true

                    ContextCompat.getDrawable(
                        launchActivity,
                        launchActivity.getThemeResourceValue(R.attr.hiveDeviceManagementButtonActive)
                    )
                        .let {
                            send?.background = it
                        }
                    send?.setTextColor(
                        ContextCompat.getColor(
                            launchActivity,
                            launchActivity.getThemeResourceValue(R.attr.hiveDeviceManagementFontColorActive)
                        )
                    )
                } else {
                    ContextCompat.getDrawable(
                        launchActivity,
                        launchActivity.getThemeResourceValue(R.attr.hiveDeviceManagementButtonInActive)
                    )
                        .let {
                            send?.background = it
                        }
                    send?.setTextColor(
                        ContextCompat.getColor(
                            launchActivity,
                            launchActivity.getThemeResourceValue(R.attr.hiveDeviceManagementFontColorInActive)
                        )
                    )
                    send?.isEnabled = false
                }

                // When no message was given, the error text falls back to a generic string
                // resource.
                if (isSendError) {
                    errorMessage1?.text = sendErrorMessage ?: getLaunchActivity()
                        ?.getString(R.string.hive_device_management_144)
                    errorMessage1?.visibility = View.VISIBLE
                } else {
                    errorMessage1?.visibility = View.GONE
                }

                timeLimit?.text = timeTick
                if (timeTick.isBlank()) {
                    timeLimit?.visibility = View.GONE
                } else {
                    timeLimit?.visibility = View.VISIBLE
                }

                authCodeInput?.isEnabled = isInputAuthCodeActive
                if (isChangeError) {
                    errorMessage2?.text = changeErrorMessage
                        ?: getLaunchActivity()?.getString(R.string.hive_device_management_144)
                    errorMessage2?.visibility = View.VISIBLE
                } else {
                    errorMessage2?.visibility = View.GONE
                }

                if (isChecked) {
                    ContextCompat.getDrawable(
                        launchActivity,
                        launchActivity.getThemeResourceValue(R.attr.hiveDeviceManagementButtonCheckOn)
                    )
                        .let {
                            checkButton?.setImageDrawable(it)
                        }
                } else {
                    ContextCompat.getDrawable(
                        launchActivity,
                        launchActivity.getThemeResourceValue(R.attr.hiveDeviceManagementButtonCheckOff)
                    )
                        .let {
                            checkButton?.setImageDrawable(it)
                        }
                }

                // Both conditions are needed: a typed code with the box unticked leaves the active
                // action disabled.
                isActive = isInputNotEmpty && isChecked

                super.refresh()
            }
        }
    }

    /**
     * Cancelling before starting restarts the countdown from the full 180 seconds on every
     * successful send. Clearing the code field fires its watcher, which resets isInputNotEmpty and
     * disables the active action.
     */
    private fun setTimerReset() {
        getLaunchActivity()?.runOnUiThread {
            countDownTimer?.cancel()
            countDownTimer?.start()

            timeLimit?.visibility = View.VISIBLE
            authCodeInput?.setText("")

            isChangeError = false

            refresh()
        }
    }

    /**
     * Stops the countdown and blanks its text so refresh hides the time limit.
     */
    private fun setTimerCancel() {
        getLaunchActivity()?.runOnUiThread {
            countDownTimer?.cancel()
            timeTick = ""
            timeLimit?.visibility = View.GONE
            refresh()
        }
    }

    /**
     * On error, number entry and sending are re-enabled so the user can retry. On success, the
     * countdown restarts, number entry is locked and code entry is unlocked. setTimerReset posts
     * its work to the UI thread, so its refresh may run after the flags below are set.
     */
    fun setSendError(isError: Boolean, message: String? = null) {
        if (isError) {
            isInputNumberActive = true
            isSendActive = true
        } else {
            setTimerReset()

            isInputNumberActive = false
            isSendActive = false

            isInputAuthCodeActive = true
        }
        isSendError = isError
        sendErrorMessage = message

        refresh()
    }

    /**
     * Stores the confirm result; a null message makes refresh show the generic error text.
     */
    fun setChangeError(isError: Boolean, message: String? = null) {
        isChangeError = isError
        changeErrorMessage = message

        refresh()
    }

    /**
     * Cancelling the countdown here stops further ticks from calling refresh after the screen
     * closes.
     */
    override fun finish() {
        countDownTimer?.cancel()
        super.finish()
    }

    override fun onCreate(activity: Activity, savedInstanceState: Bundle?) {
        super.onCreate(activity, savedInstanceState)

        hiddenPhoneNumber =
            activity.findViewById<TextView>(R.id.hive_device_management_non_editable)
                .also {
                    it.text = hiddenPhoneNumberText
                }
        // The spinner lists each entry of uniqueCountryNumber prefixed with "+", and preselects
        // the index matched from Configuration.hiveCountry.
        spinner = activity.findViewById<Spinner>(R.id.hive_device_management_phone_code_spinner)
            .also {
                val spinnerAdapter =
                    ArrayAdapter<String>(activity, R.layout.hive_device_management_a3_spinner_item)

                CountryNumber.uniqueCountryNumber.forEach { country ->
                    spinnerAdapter.add("+${country.toInt()}")
                }

                it.adapter = spinnerAdapter
                it.setSelection(CountryNumber.findCountryNumberIndexFromCountryCode(Configuration.hiveCountry))
            }
        inputNewPhoneNumber = activity.findViewById<EditText>(R.id.hive_device_management_button_input_1)
            .also {
                it.addTextChangedListener(object : TextWatcher {
                    override fun afterTextChanged(s: Editable?) {
                        val isEmpty = s.isNullOrBlank()

                        // Acts only while number entry is active, and refreshes only when
                        // emptiness actually flips. For example, typing the first character turns
                        // isSendActive from false to true once, and later characters cause no
                        // refresh.
                        if (isInputNumberActive && isSendActive != !isEmpty) {
                            isSendActive = !isEmpty
                            refresh()
                        }
                    }

                    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                    }

                    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
                })
            }

        errorMessage1 =
            activity.findViewById<TextView>(R.id.hive_device_management_error_message_1)
                .also {
                    it.visibility = View.GONE
                }
        send = activity.findViewById<TextView>(R.id.hive_device_management_send_verification_code_button)
            .also {
                // Taps are ignored unless both flags are set, so the button does nothing while a
                // send is pending or during the early part of the countdown.
                it.setTouchEffect {
                    if (isInputNumberActive && isSendActive) {
                        onSend()
                    }
                }
            }
        timeLimit = activity.findViewById<TextView>(R.id.hive_device_management_time_limit)
            .also { it.text = timeTick }

        authCodeInput = activity.findViewById<EditText>(R.id.hive_device_management_button_input_2)
            .also {
                it.addTextChangedListener(object : TextWatcher {
                    override fun afterTextChanged(s: Editable?) {
                        val isEmpty = s.isNullOrBlank()

                        // Refreshes only when the field switches between blank and non-blank, not
                        // on every keystroke.
                        if (isInputNotEmpty != !isEmpty) {
                            isInputNotEmpty = !isEmpty
                            refresh()
                        }
                    }

                    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                    }

                    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
                })
            }
        errorMessage2 =
            activity.findViewById<TextView>(R.id.hive_device_management_error_message_2)
                .also {
                    it.visibility = View.GONE
                }

        // The layout, the check image and the subtitle text each toggle the same isChecked flag.
        checkLayout = activity.findViewById<ConstraintLayout>(R.id.hive_device_management_check_layout)
            .also {
                it.setOnClickListener {
                    Logger.d("[DeviceManagement] ${it.tag} - checkButton()")
                    isChecked = !isChecked
                    refresh()
                }
            }

        checkButton = activity.findViewById<AppCompatImageView>(R.id.hive_device_management_btn_check)
            .also {
                it.setTouchEffect {
                    isChecked = !isChecked
                    refresh()
                }
            }
        checkText = activity.findViewById<TextView>(R.id.hive_device_management_sub_title)
            .also {
                it.setVisibleEffect(1.0f, 0.8f) {
                    isChecked = !isChecked
                    refresh()
                }
            }
        moreButton = activity.findViewById<AppCompatImageView>(R.id.hive_device_management_btn_more)
            .also {
                it.setTouchEffect {
                    onMore()
                }
            }

        // The timer is created once, with 180 seconds in 1-second ticks, but it is not started
        // here; only setTimerReset starts it.
        if (countDownTimer == null) {
            countDownTimer = object : CountDownTimer(180_000, 1_000) {
                override fun onTick(millisUntilFinished: Long) {
                    // Example: 125,000 ms left gives 125 s, so minute 2 and second 5 produce
                    // "02:05".
                    val timeTick = millisUntilFinished / 1_000

                    val minute = timeTick / 60
                    val second = timeTick % 60

                    this@C12_ChangeMobilePhoneNo3Ui.timeTick = StringBuilder().apply {
                        append(if (minute > 9) minute else "0$minute")
                        append(':')
                        append(if (second > 9) second else "0$second")
                    }.toString()

                    // The text is set directly so the display updates on each tick, and the
                    // refresh below sets it again.
                    this@C12_ChangeMobilePhoneNo3Ui.getLaunchActivity()?.runOnUiThread {
                        timeLimit?.text = this@C12_ChangeMobilePhoneNo3Ui.timeTick
                    }
                    // Allow resending once fewer than 150 seconds remain
                    if (timeTick < 150) {
                        // Because number entry unlocks as well, the user can change the number and
                        // resend 30 seconds after the countdown starts.
                        isInputNumberActive = true
                        isSendActive = true
                    }

                    refresh()
                }

                // When the countdown expires, the expiry text replaces the countdown, the code is
                // cleared, code entry is locked, and an error is reported through setChangeError,
                // which refreshes the views.
                override fun onFinish() {
                    val activity = getLaunchActivity()

                    activity?.runOnUiThread {
                        this@C12_ChangeMobilePhoneNo3Ui.timeTick = activity.getText(R.string.hive_device_management_122).toString()
                        timeLimit?.text = this@C12_ChangeMobilePhoneNo3Ui.timeTick
                        authCodeInput?.setText("")

                        isInputAuthCodeActive = false
                        setChangeError(true, activity.getText(R.string.hive_device_management_147).toString())
                    }
                }
            }
        }
        // The initial refresh applies the starting flags to the freshly bound views.
        refresh()
    }

    /**
     * Sends the spinner's selected "+code" text and the typed number under the keys "phoneCode"
     * and "phoneNumber". Number entry and sending are disabled first, so repeated taps are ignored
     * until setSendError reports back.
     */
    private fun onSend() {
        val phoneCode = spinner?.selectedItem.toString()
        val newPhoneNoText = inputNewPhoneNumber?.text.toString()

        val bundle = Bundle()
        bundle.putString("phoneCode", phoneCode)
        bundle.putString("phoneNumber", newPhoneNoText)

        isInputNumberActive = false
        isSendActive = false
        isSendError = false

        refresh()

        // Posting the callback lets the disabled state be applied before the listener runs.
        Handler(Looper.getMainLooper()).post {
            (listener as? OnChangeMobilePhoneNo3Listener)?.onSend(bundle)
        }
    }

    /**
     * Sends the typed code under "code" and clears any earlier confirm error before notifying the
     * base listener on the main looper.
     */
    override fun onActive() {
        val authCodeText = authCodeInput?.text.toString()

        val bundle = Bundle()
        bundle.putString("code", authCodeText)

        isChangeError = false

        refresh()

        Handler(Looper.getMainLooper()).post {
            listener?.onActive(bundle)
        }
    }

    /**
     * Does nothing unless the listener implements OnChangeMobilePhoneNo3Listener.
     */
    private fun onMore() {
        (listener as? OnChangeMobilePhoneNo3Listener)?.onMore()
    }
}
