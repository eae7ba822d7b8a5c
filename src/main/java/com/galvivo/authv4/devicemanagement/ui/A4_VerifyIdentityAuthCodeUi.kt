package com.galvivo.authv4.devicemanagement.ui

import android.app.Activity
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.galvivo.authv4.devicemanagement.R
import com.galvivo.authv4.devicemanagement.ui.model.OnBaseButtonListener
import com.galvivo.authv4.devicemanagement.ui.model.OnVerifyIdentityAuthCodeListener
import com.galvivo.ui.effect.setTouchEffect

/** A4: the code sent to [phoneNumber] is entered within three minutes; it can be sent again */
open class A4_VerifyIdentityAuthCodeUi(parentActivity: Activity, private val phoneNumber: String, private val hideCustomerSupport: Boolean) :
    A0_BaseDeviceManagementUi(parentActivity, R.layout.hive_device_management_a4_verify_identity_auth_code) {
    private var codeInput: EditText? = null
    private var timeLimit: TextView? = null
    private var errorMessage: TextView? = null
    private var timer: CountDownTimer? = null

    @Deprecated("Override function", ReplaceWith("show(listener: OnVerifyIdentityAuthCodeListener?)"))
    override fun show(listener: OnBaseButtonListener?) {}
    fun show(listener: OnVerifyIdentityAuthCodeListener?) { super.show(listener) }

    /** a new code was sent: three minutes again */
    fun setTimerReset() {
        getLaunchActivity()?.runOnUiThread {
            timer?.cancel()
            timer?.start()
            codeInput?.setText("")
            setError(false, null)
        }
    }

    fun setError(isError: Boolean, message: String?) {
        getLaunchActivity()?.runOnUiThread {
            errorMessage?.text = message
            errorMessage?.visibility = if (isError) View.VISIBLE else View.GONE
        }
    }

    override fun finish() {
        timer?.cancel()
        super.finish()
    }

    override fun onActive() {
        val code = codeInput?.text.toString()
        Handler(Looper.getMainLooper()).post { listener?.onActive(Bundle().apply { putString("code", code) }) }
    }

    override fun onCreate(activity: Activity, savedInstanceState: Bundle?) {
        super.onCreate(activity, savedInstanceState)
        activity.findViewById<TextView>(R.id.hive_device_management_sub_title).text = phoneNumber
        errorMessage = activity.findViewById<TextView>(R.id.hive_device_management_error_message_2).apply { visibility = View.GONE }
        timeLimit = activity.findViewById(R.id.hive_device_management_time_limit)
        codeInput = activity.findViewById<EditText>(R.id.hive_device_management_button_input_2).apply {
            addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
                override fun afterTextChanged(s: Editable?) {
                    isActive = !s.isNullOrBlank()
                    refresh()
                }
            })
        }
        activity.findViewById<TextView>(R.id.hive_device_management_send_verification_code_button).setTouchEffect {
            (listener as? OnVerifyIdentityAuthCodeListener)?.onResend()
        }
        activity.findViewById<TextView>(R.id.hive_device_management_btn_more).apply {
            if (hideCustomerSupport) visibility = View.GONE
            setTouchEffect { (listener as? OnVerifyIdentityAuthCodeListener)?.onContactCustomerSupport() }
        }
        timer = object : CountDownTimer(180000, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                val seconds = millisUntilFinished / 1000
                timeLimit?.text = String.format("%02d:%02d", seconds / 60, seconds % 60)
            }

            override fun onFinish() {
                timeLimit?.text = activity.getString(R.string.hive_device_management_122)
                setError(true, activity.getString(R.string.hive_device_management_147))
            }
        }.start()
    }
}

/** C11: the code sent to the present number before it is changed */
class C11_ChangeMobilePhoneNo2Ui(parentActivity: Activity, phoneNumber: String, hideCustomerSupport: Boolean) :
    A4_VerifyIdentityAuthCodeUi(parentActivity, phoneNumber, hideCustomerSupport) {
    fun setVerifyError(isError: Boolean, message: String?) = setError(isError, message)
}
