/*
 * Shows a consent screen for an Analytics.ConsentMode where the user toggles data-usage and
 * personalization consent per provider, then reports submit, close or privacy-policy taps to a
 * listener. The class launches a HiveUiActivity and receives that activity's lifecycle callbacks.
 * onCreate binds the layout and a ConsentModeFormUi adapter, whose rows call back into the
 * internal check and detail methods. Each toggle changes the consent status objects inside
 * consentMode.formList in place, then calls refresh to redraw the list and the all button.
 * launchActivity and isShowing are set only between onCreate and onDestroy, so refresh and the
 * detail dialogs do nothing outside that window.
 */
package com.galvivo.analytics.consentmode.ui

import android.app.Activity
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Color
import android.os.Bundle
import android.util.TypedValue
import android.view.View
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import com.galvivo.Analytics
import com.galvivo.analytics.consentmode.R
import com.galvivo.analytics.consentmode.databinding.HiveConsentModeBinding
import com.galvivo.analytics.consentmode.ui.model.OnConsentModeUiListener
import com.galvivo.logger.LoggerImpl
import com.galvivo.ui.HiveUiActivity
import com.galvivo.ui.OnActivityLifecycle
import com.galvivo.ui.Resource
import com.galvivo.ui.Util
import com.galvivo.ui.effect.setTouchEffect
import com.galvivo.ui.effect.setVisibleEffect
import com.galvivo.ui.view.HiveAnimationButton

class ConsentModeUi(private val parentActivity: Activity, internal val consentMode: Analytics.ConsentMode) : OnActivityLifecycle() {
	private var launchActivity: Activity? = null
	private lateinit var binding: HiveConsentModeBinding
	private var itemAdapter: ConsentModeFormUi? = null
	private var isShowing = false
	private var listener: OnConsentModeUiListener? = null
	private var isRequire = false

	/**
	 * isRequire is stored on every call, but when the screen is already showing no second activity
	 * starts: the passed listener only gets onClose and is not kept.
	 */
	fun show(isRequire: Boolean = false, listener: OnConsentModeUiListener) {
		this.isRequire = isRequire
		if (!isShowing) {
			this.listener = listener
			Intent().run {
				this.putExtra("hive_ui_activity_child_style", "ConsentMode")
				this.putExtra("hive_ui_clear_background", true)
				HiveUiActivity.launch(this@ConsentModeUi.parentActivity, this, this@ConsentModeUi)
			}
		} else {
			listener.onClose()
		}
	}

	fun finish() {
		launchActivity?.finish()
	}

	/**
	 * Flips data usage on the form whose providerName matches. Granting on the main form also
	 * grants personalization. For example, tapping a granted main form denies it, and the block
	 * below then denies both consents on every form.
	 */
	internal fun onDataUsageCheck(formData: Analytics.ConsentMode.ConsentForm) {
		this.consentMode.formList.firstOrNull {
			it.providerName == formData.providerName
		}?.also {
			if (it.consentStatus.isGrantedDataUsage()) it.consentStatus.denyDataUsage()
			else {
				if (it.isMainForm()) {
					it.consentStatus.grantDataUsage()
					it.consentStatus.grantPersonalization()
				} else {
					it.consentStatus.grantDataUsage()
				}
			}
			// Personalization is never left granted without data usage; a denied main form clears
			// all forms, and any other denied form clears only itself.
			if (it.isMainForm() && !it.consentStatus.isGrantedDataUsage()) {
				consentMode.formList.forEach { consentForm ->
					consentForm.consentStatus.denyDataUsage()
					consentForm.consentStatus.denyPersonalization()
				}
			} else if (!it.consentStatus.isGrantedDataUsage()) {
				it.consentStatus.denyPersonalization()
			}
		}
		refresh()
	}

	internal fun onDataUsageDetail(formData: Analytics.ConsentMode.ConsentForm) {
		launchActivity?.also { 
			ConsentModeFormDetailUi(it, formData.dataUsageTitle, formData.dataUsageDescription).show()
		}
	}

	/**
	 * Only personalization flips here; data usage is left as it is, even when it is denied.
	 */
	internal fun onPersonalizationCheck(formData: Analytics.ConsentMode.ConsentForm) {
		this.consentMode.formList.firstOrNull {
			it.providerName == formData.providerName
		}?.also {
			if (it.consentStatus.isGrantedPersonalization()) it.consentStatus.denyPersonalization()
			else it.consentStatus.grantPersonalization()
		}
		refresh()
	}

	internal fun onPersonalizationDetail(formData: Analytics.ConsentMode.ConsentForm) {
		launchActivity?.also {
			ConsentModeFormDetailUi(it, formData.personalizationTitle, formData.personalizationDescription).show()
		}
	}

	/**
	 * Acts as a toggle. When isGrantedAll is true, both consents are denied on every form;
	 * otherwise both are granted on every form.
	 */
	private fun onClickAll() {
		if (isGrantedAll()) {
			consentMode.formList.forEach {
				it.consentStatus.denyDataUsage()
				it.consentStatus.denyPersonalization()
			}
		} else {
			consentMode.formList.forEach {
				it.consentStatus.grantDataUsage()
				it.consentStatus.grantPersonalization()
			}
		}
		refresh()
	}

	private fun onSubmit() {
		listener?.onSubmit(this.consentMode)
	}

	private fun onClose() {
		listener?.onClose()
	}

	/**
	 * Returns false at the first main form without data usage or the first form whose status is
	 * not fully granted. An empty list returns true.
	 */
	private fun isGrantedAll(): Boolean {
		for (form in consentMode.formList) {
			if (form.isMainForm() && !form.consentStatus.isGrantedDataUsage()) return false
			if (!form.consentStatus.isGrantedAll()) return false
		}
		return true
	}

	private fun refresh() {
		// Returns early when no activity is showing, because binding is lateinit and is only
		// assigned in onCreate.
		this.isShowing || return
		this.launchActivity?.also { activity ->
			activity.runOnUiThread {
				this.itemAdapter?.notifyDataSetChanged()
				// The label and the themed text colour follow the current state, so the button
				// offers to cancel all only when everything is already granted.
				if (this.isGrantedAll()) {
					binding.hiveConsentModeSubButton.setText(Resource.getString("hive_consent_mode_text_cancel_all")) // 모두 취소
					val value = TypedValue()
					activity.theme.resolveAttribute(R.attr.hiveConsentModeCancelAllTextColor, value, true)
					binding.hiveConsentModeSubButton.setTextColor(ContextCompat.getColor(activity, value.resourceId))
				} else {
					binding.hiveConsentModeSubButton.setText(Resource.getString("hive_consent_mode_text_click_all")) // 모두 동의
					val value = TypedValue()
					activity.theme.resolveAttribute(R.attr.commonWhite, value, true)
					binding.hiveConsentModeSubButton.setTextColor(ContextCompat.getColor(activity, value.resourceId))
				}
			}
		}
	}

	/**
	 * Runs on every creation of the hosting activity, including after recreate, so the layout and
	 * adapter are rebuilt against the same consentMode.
	 */
	override fun onCreate(activity: Activity, savedInstanceState: Bundle?) {
		this.launchActivity = activity
		this.isShowing = true
		binding = HiveConsentModeBinding.inflate(activity.layoutInflater).also {
			activity.setContentView(it.root)
		}
		Util.hideSystemUI(activity.window)

		binding.hiveConsentModeTitle.setText(this.consentMode.title)

		binding.hiveConsentModeRecyclerView.also {
			itemAdapter = ConsentModeFormUi(activity, this)
			it.adapter = itemAdapter
			it.setHasFixedSize(true)
			it.layoutManager = LinearLayoutManager(activity).also { manager ->
				manager.isAutoMeasureEnabled = false
			}
		}
		binding.hiveConsentModeSubButton.setTouchEffect(Color.argb(117, 255, 255, 255)) {
			LoggerImpl.d("[ConsentModeUi] Clicks All Button")
			onClickAll()
		}
		binding.hiveConsentModeMainButton.setTouchEffect {
			LoggerImpl.d("[ConsentModeUi] Submit Button")
			onSubmit()
		}
		binding.hiveConsentModePrivacyPolicy.setVisibleEffect(1.0f, 0.8f) {
			LoggerImpl.d("[ConsentModeUi] PrivacyPolicy Button")
			listener?.onPrivacyPolicy()
		}
		// In required mode the close button is hidden and disabled, and onBackPressed also skips
		// onClose, so the screen can end only through the listener.
		if (isRequire) {
			binding.hiveConsentModeButtonClose.visibility = View.GONE
			binding.hiveConsentModeButtonClose.isEnabled = false
		} else {
			binding.hiveConsentModeButtonClose.setOnClickedListener(object : HiveAnimationButton.OnClickedListener {
				override fun onClick() {
					this@ConsentModeUi.onClose()
				}
			})
		}
		refresh()
	}

	override fun onDestroy(activity: Activity) {
		LoggerImpl.d("[ConsentModeUi] onDestroy")
		// The listener gets onClose only when the activity is destroyed without finish being
		// called and without a recreate. A configuration-driven recreate therefore does not count
		// as closing.
		if (!isCalledFinish() && !isRecreated()) {
			onClose()
		}
		this.isShowing = false
		this.launchActivity = null
	}

	override fun onConfigurationChanged(activity: Activity, newConfig: Configuration) {
		LoggerImpl.d("[ConsentModeUi] onConfigurationChanged")
		// Any configuration change rebuilds the activity; onCreate then restores the UI from the
		// consentMode state kept in this object.
		activity.recreate()
	}

	override fun onBackPressed(): Boolean {
		if (!isRequire) onClose()
		// Always consumes the back press, even when it does nothing.
		return true
	}
}
