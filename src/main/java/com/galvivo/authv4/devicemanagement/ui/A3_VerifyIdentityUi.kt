/*
 * A phone verification screen: the user picks a calling code and types a number, sends a code
 * request, then types the received code and confirms it. Input watchers, the countdown timer and
 * the callers of setSendError and setVerifyError change private flags, and refresh() copies those
 * flags onto the views on the UI thread. onCreate must run first to bind the views and build the
 * timer. onSend and onActive pass Bundles to the listener, and the caller reports the results back
 * through setSendError and setVerifyError. The countdown starts only after a successful send.
 */
package com.galvivo.authv4.devicemanagement.ui

import android.app.Activity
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
import androidx.core.content.ContextCompat
import com.galvivo.authv4.devicemanagement.R
import com.galvivo.authv4.devicemanagement.data.CountryNumber
import com.galvivo.authv4.devicemanagement.ui.model.OnBaseButtonListener
import com.galvivo.authv4.devicemanagement.ui.model.OnVerifyIdentityListener
import com.galvivo.core.Configuration
import com.galvivo.core.Logger
import com.galvivo.ui.effect.setTouchEffect

internal class A3_VerifyIdentityUi: A0_BaseDeviceManagementUi {
    constructor(parentActivity: Activity): super(parentActivity, R.layout.hive_device_management_a3_verify_identity)

    @Deprecated(message = "Override function", ReplaceWith("show(listener: OnVerifyIdentityListener?)"))
    override fun show(listener: OnBaseButtonListener?) { }
    /**
     * The listener is stored by the base class; onSend later checks that it is an
     * OnVerifyIdentityListener before calling onSend on it.
     */
    fun show(listener: OnVerifyIdentityListener?) { super.show(listener) }
    /**
     * When the screen is not showing, only a log line is written; otherwise all view writes run
     * inside runOnUiThread, so timer ticks and callbacks may call this from any thread.
     */
    override fun refresh() {
        if (isShowing) {
            getLaunchActivity()?.let { activity ->
                activity.runOnUiThread {
                    spinner?.isEnabled = isInputNumberActive
                    inputNewPhoneNumber?.isEnabled = isInputNumberActive
                    if (isSendActive) {
                        send?.isEnabled = true
                        // The theme attribute resolves to a resource id, which is then loaded as
                        // the drawable; the active and inactive branches differ only in the
                        // attributes they read and in the enabled state.
                        val background = TypedValue().run {
                            activity.theme.resolveAttribute(R.attr.hiveDeviceManagementButtonActive, this, true)
                            ContextCompat.getDrawable(activity, this.resourceId)
                        }
                        send?.background = background
                        val fontColor = TypedValue().run {
                            activity.theme.resolveAttribute(R.attr.hiveDeviceManagementFontColorActive, this, true)
                            ContextCompat.getColor(activity, this.resourceId)
                        }
                        send?.setTextColor(fontColor)
                    } else {
                        val background = TypedValue().run {
                            activity.theme.resolveAttribute(R.attr.hiveDeviceManagementButtonInActive, this, true)
                            ContextCompat.getDrawable(activity, this.resourceId)
                        }
                        send?.background = background
                        val fontColor = TypedValue().run {
                            activity.theme.resolveAttribute(R.attr.hiveDeviceManagementFontColorInActive, this, true)
                            ContextCompat.getColor(activity, this.resourceId)
                        }
                        send?.setTextColor(fontColor)
                        send?.isEnabled = false
                    }
                    if (isSendError) {
                        // A null message falls back to the shared generic error string.
                        errorMessage1?.let { textView -> textView.text = sendErrorMessage ?: getLaunchActivity()?.getString(R.string.hive_device_management_144) }
                        errorMessage1?.visibility = View.VISIBLE
                    } else {
                        errorMessage1?.visibility = View.GONE
                    }
                    timeLimit?.text = timeTick
                    // A blank timeTick hides the timer label, which is how a cancelled or
                    // not-yet-started countdown stays hidden.
                    if (timeTick.isBlank()) { timeLimit?.visibility = View.GONE } else { timeLimit?.visibility = View.VISIBLE }
                    authCodeInput?.isEnabled = isInputAuthCodeActive
                    if (isVerifyError) {
                        errorMessage2?.let { textView -> textView.text = verifyErrorMessage ?: getLaunchActivity()?.getString(R.string.hive_device_management_144) }
                        errorMessage2?.visibility = View.VISIBLE
                    } else {
                        errorMessage2?.visibility = View.GONE
                    }
                    // isActive is set from the auth-code watcher's state before super.refresh()
                    // runs, so the base class sees the current value.
                    isActive = isInputNotEmpty
                    super.refresh()
                }
            }
        } else { Logger.d("[${tag}] refresh, is not showing") }
    }
    /**
     * Cancelling before start drops any pending ticks from the previous run, so the countdown
     * restarts cleanly at 03:00. The old code text and verify error are also cleared so a new code
     * starts fresh.
     */
    private fun setTimerReset() {
        this.getLaunchActivity()?.let { activity ->
            activity.runOnUiThread {
                countDownTimer?.cancel()
                countDownTimer?.start()
                timeLimit?.visibility = View.VISIBLE
                authCodeInput?.setText("")
                isVerifyError = false
                refresh()
            }
        }
    }
    /**
     * Stops the countdown and blanks timeTick, which refresh() treats as the signal to hide the
     * label.
     */
    private fun setTimerCancel() {
        this.getLaunchActivity()?.let { activity ->
            activity.runOnUiThread {
                countDownTimer?.cancel()
                timeTick = ""
                timeLimit?.visibility = View.GONE
                refresh()
            }
        }
    }
    /**
     * On error, the number field and send button reopen for a retry. On success, the countdown
     * restarts, number entry is locked and code entry opens, until a tick below 150 s reopens
     * resending.
     */
    fun setSendError(isError: Boolean, message: String? = null) {
        if (isError) {
            isInputNumberActive = true
            isSendActive = true
        } else {
            // Its body is queued with runOnUiThread and may run before or after the flags below
            // change, but the refresh() at the end repaints with the final values either way.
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
     * The expiry path in onFinish also reports through here, passing its own message.
     */
    fun setVerifyError(isError: Boolean, message: String? = null) {
        isVerifyError = isError
        verifyErrorMessage = message
        refresh()
    }
    /**
     * phoneCode is the spinner's displayed text, for example "+82". Inputs are locked and the old
     * send error is cleared before the listener hears about the request.
     */
    internal fun onSend() {
        val countryCode: String = spinner?.selectedItem.toString()
        val contact: String = inputNewPhoneNumber?.text.toString()
        val bundle = Bundle().apply {
            this.putString("phoneCode", countryCode)
            this.putString("phoneNumber", contact)
        }
        isInputNumberActive = false
        isSendActive = false
        isSendError = false
        refresh()
        // Posting to the main looper calls the listener after the current click handling returns;
        // a listener that is not an OnVerifyIdentityListener gets nothing, but the inputs still
        // stay locked.
        Handler(Looper.getMainLooper()).post {
            this@A3_VerifyIdentityUi.listener?.let { listener ->
                if (listener is OnVerifyIdentityListener) {
                    listener.onSend(bundle)
                }
            }
        }
    }
    override fun finish() {
        // Stops further ticks, so the timer no longer touches views or flags after the screen
        // closes.
        countDownTimer?.cancel()
        super.finish()
    }
    /**
     * Sends the typed code under the key "code" and clears the last verify error; the result comes
     * back through setVerifyError.
     */
    override fun onActive() {
        val authCode: String = authCodeInput?.text.toString()
        val bundle = Bundle().apply {
            this.putString("code", authCode)
        }
        isVerifyError = false
        refresh()
        Handler(Looper.getMainLooper()).post {
            this@A3_VerifyIdentityUi.listener?.onActive(bundle)
        }
    }
    override fun onCreate(activity: Activity, savedInstanceState: Bundle?) {
        super.onCreate(activity, savedInstanceState)
        // init phone country code and number
        spinner = activity.findViewById<Spinner>(R.id.hive_device_management_phone_code_spinner).apply {
            // Default Country Selection
            val adapter: ArrayAdapter<String> = ArrayAdapter<String>(activity, R.layout.hive_device_management_a3_spinner_item)
            // Each value is shown with a leading plus sign, and onSend sends this shown text
            // unchanged.
            CountryNumber.uniqueCountryNumber.forEach { adapter.add("+${it.toInt()}") }
            this.adapter = adapter
            // Default Country Code
            val defaultIndex = CountryNumber.findCountryNumberIndexFromCountryCode(Configuration.hiveCountry)
            this.setSelection(defaultIndex)
        }
        inputNewPhoneNumber = activity.findViewById<EditText>(R.id.hive_device_management_button_input_1).apply {
            this.addTextChangedListener(object: TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) { /* do nothing */ }
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) { /* do nothing */ }
                override fun afterTextChanged(s: Editable?) {
                    val value: Boolean = s != null && !s.isBlank()
                    // Only reacts while number entry is open, and refreshes only when the result
                    // flips. For example, typing a first digit turns false into true; text of only
                    // spaces counts as blank and keeps send disabled.
                    if (isInputNumberActive && isSendActive != value) {
                        isSendActive = value
                        refresh()
                    }
                }
            })
        }
        errorMessage1 = activity.findViewById<TextView>(R.id.hive_device_management_error_message_1).apply {
            this.visibility = View.GONE
        }
        send = activity.findViewById<TextView>(R.id.hive_device_management_send_verification_code_button).let { button ->
            button.setTouchEffect {
                Logger.d("[DeviceManagement] ${button.tag} - sendButton()")
                this.onSend()
            }
            return@let button
        }
        timeLimit = activity.findViewById<TextView>(R.id.hive_device_management_time_limit).apply {
            this.text = timeTick
        }
        authCodeInput = activity.findViewById<EditText>(R.id.hive_device_management_button_input_2).apply {
            this.addTextChangedListener(object: TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) { /* do nothing */ }
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) { /* do nothing */ }
                override fun afterTextChanged(s: Editable?) {
                    val value: Boolean = s != null && !s.isBlank()
                    // The value is read by refresh() as isActive, so confirming needs a non-blank
                    // code.
                    if (isInputNotEmpty != value) {
                        isInputNotEmpty = value
                        refresh()
                    }
                }
            })
        }
        errorMessage2 = activity.findViewById<TextView>(R.id.hive_device_management_error_message_2).apply {
            this.visibility = View.GONE
        }
        // Built only once, so a second onCreate keeps the existing timer; it runs 180000 ms with a
        // tick every 1000 ms, or three minutes.
        if (this.countDownTimer == null) {
            this.countDownTimer = object : CountDownTimer(180000, 1000) {
                override fun onTick(millisUntilFinished: Long) {
                    // Example: 125400 ms left gives 125 s, so minutes is 2 and seconds is 5, shown
                    // as "02:05".
                    val minutes = (millisUntilFinished / 1000).let {
                        return@let it / 60
                    }
                    val seconds = (millisUntilFinished / 1000).let {
                        return@let it % 60
                    }
                    this@A3_VerifyIdentityUi.timeTick = "${if (minutes > 9) { minutes.toString() } else { "0$minutes" }}:${if (seconds > 9) { seconds.toString() } else { "0$seconds" }}"
                    this@A3_VerifyIdentityUi.getLaunchActivity()?.let { activity ->
                        activity.runOnUiThread { this@A3_VerifyIdentityUi.timeLimit?.text = this@A3_VerifyIdentityUi.timeTick }
                    }
                    // allow resending once less than 2:30 remains
                    if (millisUntilFinished / 1000 < 150) {
                        // These flags are set again on every tick under 150 s, so number entry and
                        // send stay open for the rest of the countdown.
                        this@A3_VerifyIdentityUi.isInputNumberActive = true
                        this@A3_VerifyIdentityUi.isSendActive = true
                    }
                    this@A3_VerifyIdentityUi.refresh()
                }
                // On expiry, the timer text becomes the expiry string, the code is cleared and
                // locked, and the expiry message shows as a verify error.
                override fun onFinish() {
                    this@A3_VerifyIdentityUi.getLaunchActivity()?.let { activity ->
                        activity.runOnUiThread {
                            this@A3_VerifyIdentityUi.timeTick = activity.getText(R.string.hive_device_management_122).toString()
                            this@A3_VerifyIdentityUi.timeLimit?.text = this@A3_VerifyIdentityUi.timeTick
                            this@A3_VerifyIdentityUi.authCodeInput?.setText("")
                            this@A3_VerifyIdentityUi.isInputAuthCodeActive = false
                            this@A3_VerifyIdentityUi.setVerifyError(true, activity.getText(R.string.hive_device_management_147).toString())
                        }
                    }
                }
            }
        }
        // Paints the starting flag state; if the screen is not showing yet, this only logs.
        this.refresh()
    }
    private var spinner: Spinner? = null
    private var inputNewPhoneNumber: EditText? = null
    private var errorMessage1: TextView? = null
    private var send: TextView? = null
    /**
     * Starts false, so send stays disabled until a non-blank number is typed.
     */
    private var isSendActive: Boolean = false
    private var isSendError: Boolean = false
    private var sendErrorMessage: String? = null
    /**
     * Stays false until a successful send opens code entry.
     */
    private var isInputAuthCodeActive: Boolean = false
    private var timeLimit: TextView? = null
    /**
     * An empty string hides the timer label until the first tick.
     */
    private var timeTick: String = ""
    private var authCodeInput: EditText? = null
    private var errorMessage2: TextView? = null
    private var isVerifyError: Boolean = false
    private var verifyErrorMessage: String? = null
    private var countDownTimer: CountDownTimer? = null
    /**
     * Starts true so the number can be typed as soon as the screen opens.
     */
    private var isInputNumberActive: Boolean = true
    /**
     * Drives isActive in refresh(); it is changed only by the auth-code watcher.
     */
    private var isInputNotEmpty: Boolean = false
}
