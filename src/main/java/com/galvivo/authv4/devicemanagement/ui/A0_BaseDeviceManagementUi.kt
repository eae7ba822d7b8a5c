/*
 * Shows a device-management screen inside a hosted activity and routes its button, back and
 * teardown events to an optional listener. show() launches the activity and passes this object
 * along, and the overridden lifecycle callbacks then run against that activity: onCreate keeps the
 * activity, inflates the layout, wires the close, active and cancel buttons and styles them.
 * isShowing and launchActivity are set in onCreate and cleared in onDestroy, so refresh() and
 * finish() only have an effect in between. Each button callback is posted to the main looper and
 * goes to the listener, or finishes the screen when no listener is set.
 */
package com.galvivo.authv4.devicemanagement.ui

import android.app.Activity
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.TypedValue
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat

import com.galvivo.authv4.devicemanagement.R
import com.galvivo.authv4.devicemanagement.ui.model.OnBaseButtonListener
import com.galvivo.core.Logger
import com.galvivo.ui.HiveUiActivity
import com.galvivo.ui.OnActivityLifecycle
import com.galvivo.ui.effect.setVisibleEffect
import com.galvivo.ui.effect.setTouchEffect

/**
 * Subclasses supply the layout, which must contain the three button ids looked up in onCreate; a
 * button that is missing or of another type stays null and is skipped.
 */
abstract class A0_BaseDeviceManagementUi(
    private val parentActivity: Activity,
    private val layoutResId: Int
) : OnActivityLifecycle() {

    ////////////////////////////////////////////////////////////////////////////////
    // 0. variables
    protected val tag: String = this::class.java.simpleName

    /** 실행된 액티비티 */
    @get:JvmName("launchActivityOfUi") @set:JvmName("launchActivityOfUi")
    protected var launchActivity: Activity? = null
    /** 보여지고 있는지 여부 */
    var isShowing: Boolean = false
        protected set

    // 리스너
    protected open var listener: OnBaseButtonListener? = null

    ////////////////////////////////////////////////////////////////////////////////
    // 1. UI components
    /** 닫기버튼 */
    protected var closeButton: AppCompatImageView? = null

    /** 입장버튼 */
    protected var activeButton: TextView? = null
    /** 취소버튼 */
    protected var cancelButton: TextView? = null
    /** 활성 */
    var isActive: Boolean = false
        /**
         * Only subclasses change this; after changing it they call refresh() to restyle the active
         * button.
         */
        protected set

    ////////////////////////////////////////////////////////////////////////////////
    // 2. Public Methods
    // 화면 보여주기
    open fun show(listener: OnBaseButtonListener? = null) {
        // A second call while the screen is up does nothing, so it neither launches another
        // activity nor replaces the listener.
        Logger.d("[DeviceManagement] $tag - show()")

        // 보여지고 있는지 여부 체크
        if (!isShowing) {
            // 리스너 등록
            this.listener = listener

            // 액티비티 실행
            val activityIntent = Intent().putExtra("hive_ui_activity_child_style", "DeviceManagement") // IntentExtra
            // Passing this object makes it the receiver of the launched activity's lifecycle
            // callbacks below.
            HiveUiActivity.launch(parentActivity, activityIntent, this)
        }
    }
    // 화면 새로고침
    open fun refresh() {
        Logger.d("[DeviceManagement] $tag - refresh()")

        // 보여지고 있는지 여부 체크
        if (isShowing) {
            // 새로고침 메소드
            fun refreshInner(launchActivity: Activity) {
                // Styling runs on the activity's UI thread, so refresh() may be called from any
                // thread.
                launchActivity.runOnUiThread {
                    // The button's enabled state and its theme drawable and text colour all follow
                    // isActive, so a disabled button never keeps the active look.
                    if (isActive) {
                        activeButton?.isEnabled = true
                        val attribute = TypedValue()
                        // The attribute is resolved through the activity's theme, so each theme
                        // can give the active and inactive states their own drawable and colour.
                        launchActivity.theme.resolveAttribute(R.attr.hiveDeviceManagementButtonActive, attribute, true)
                        val drawableButtonActive = ContextCompat.getDrawable(launchActivity, attribute.resourceId)
                        activeButton?.background = drawableButtonActive

                        val attributeColor = TypedValue()
                        launchActivity.theme.resolveAttribute(R.attr.hiveDeviceManagementFontColorActive, attributeColor, true)
                        val colorButtonActive = ContextCompat.getColor(launchActivity, attributeColor.resourceId)
                        activeButton?.setTextColor(colorButtonActive)
                    } else {
                        activeButton?.isEnabled = false
                        val attribute = TypedValue()
                        launchActivity.theme.resolveAttribute(R.attr.hiveDeviceManagementButtonInActive, attribute, true)
                        val drawableButtonInActive = ContextCompat.getDrawable(launchActivity, attribute.resourceId)
                        activeButton?.background = drawableButtonInActive

                        val attributeColor = TypedValue()
                        launchActivity.theme.resolveAttribute(R.attr.hiveDeviceManagementFontColorInActive, attributeColor, true)
                        val colorButtonInActive = ContextCompat.getColor(launchActivity, attributeColor.resourceId)
                        activeButton?.setTextColor(colorButtonInActive)
                    }
                }
            }

            // 새로고침 실행
            launchActivity?.let {
                // launchActivity can still be null here if refresh() races onDestroy; the styling
                // is then skipped.
                refreshInner(it)
            }

        } else {
            Logger.d("[DeviceManagement] $tag - refresh, is not showing")
        }
    }

    // 화면 종료하기
    open fun finish() {
        // 실행된 액티비티 있는지 여부 체크 -> 있다면 화면 종료
        launchActivity?.finish()
    }

    ////////////////////////////////////////////////////////////////////////////////
    // 3. Inner Methods(initiated from hive-ui)
    /** 액티비티 생성시 */
    override fun onCreate(activity: Activity, savedInstanceState: Bundle?) {
        // Runs before any button can fire, so launchActivity and isShowing are set before
        // refresh() below checks them.
        Logger.d("[DeviceManagement] $tag - onCreate()")

        // 실행된 액티비티 저장
        launchActivity = activity
        // 보여지고 있는 여부
        isShowing = true

        // 컨텐츠 설정
        activity.setContentView(layoutResId)

        // 닫기 버튼
        val closeButton = activity.findViewById(R.id.hive_device_management_button_close) as? AppCompatImageView
        closeButton?.setVisibleEffect(1.0f, 0.8f) {
            onClose()
        }
        this.closeButton = closeButton

        // 입장(액티브) 버튼
        val activeButton = activity.findViewById(R.id.hive_device_management_active_button) as? TextView
        activeButton?.let {
            // isActive starts from the enabled state the layout gives the button, so the first
            // refresh() keeps that state instead of forcing one.
            isActive = it.isEnabled
            it.setTouchEffect {
                onActive()
            }
        }
        this.activeButton = activeButton

        // 취소 버튼
        val cancelButton = activity.findViewById(R.id.hive_device_management_cancel_button) as? TextView
        cancelButton?.setTouchEffect(Color.argb(0x75, 0xFF, 0xFF, 0xFF)) {
            onCancel()
        }
        this.cancelButton = cancelButton

        // update UI
        refresh()
    }

    /** 액티비티 종료시 */
    override fun onDestroy(activity: Activity) {
        // Works out why the activity is ending before clearing the references the checks below may
        // rely on.
        Logger.d("[DeviceManagement] $tag - onDestroy()")

        // finish 호출 또는 재생성으로 종료된 경우인지 여부 확인
        val isCalledFinish = this.isCalledFinish()
        val isRecreated = this.isRecreated()
        // Only an ending that is neither a finish call nor a recreation counts as a close. Because
        // onClose posts its work, the listener's onClose runs after isShowing is false and
        // launchActivity is null.
        if (!isCalledFinish && !isRecreated) {
            onClose()
        }

        // 보이는지 여부 갱신
        isShowing = false
        // 액티비티 레퍼런스 삭제
        launchActivity = null
    }

    /** 설정 변경 시 */
    override fun onConfigurationChanged(activity: Activity, newConfig: Configuration) {
        Logger.d("[DeviceManagement] $tag - onConfigurationChanged()")

        // Recreating reruns onCreate with the new configuration's resources; onDestroy treats this
        // ending as a recreation, so no close is reported.
        activity.recreate()
    }

    /** 백버튼 클릭 */
    override fun onBackPressed(): Boolean {
        // Back is handled as cancel, and returning true tells the host it was consumed.
        Logger.d("[DeviceManagement] $tag - onBackPressed()")

        // 취소 콜백
        onCancel()

        // onBackPressed -> 자체처리
        return true
    }

    ////////////////////////////////////////////////////////////////////////////////
    // 4. Callback Methods

    /** 입장(액티브) */
    open fun onActive() {
        // Posting puts the callback on a later main-loop pass, after the current touch or
        // lifecycle call returns. For example, a tap with no listener set ends in finish(),
        // closing the screen.
        Handler(Looper.getMainLooper()).post {
            // 설정된 리스너 있다면 리스너 콜백, 없다면 종료
            listener?.onActive() ?: run {
                this.finish()
            }
        }
    }
    /** 취소 */
    open fun onCancel() {
        Handler(Looper.getMainLooper()).post {
            // 설정된 리스너 있다면 리스너 콜백, 없다면 종료
            listener?.onCancel() ?: run {
                this.finish()
            }
        }
    }
    /** 닫기 */
    open fun onClose() {
        Handler(Looper.getMainLooper()).post {
            // 설정된 리스너 있다면 리스너 콜백, 없다면 종료
            listener?.onClose() ?: run {
                // Without a listener, a close through the button or onDestroy ends in finish(),
                // which does nothing once launchActivity has been cleared.
                this.finish()
            }
        }
    }
}
