package com.galvivo.analytics.consentmode.ui

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.galvivo.analytics.consentmode.databinding.HiveConsentModeFormDetailBinding
import com.galvivo.ui.HiveUiActivity
import com.galvivo.ui.OnActivityLifecycle
import com.galvivo.ui.view.HiveAnimationButton

/** a consent's full explanation, over the consent screen; back closes it */
internal class ConsentModeFormDetailUi(private val parentActivity: Activity, private val title: String, private val description: String) :
    OnActivityLifecycle() {

    fun show() {
        HiveUiActivity.launch(parentActivity, Intent().putExtra("hive_ui_activity_child_style", "ConsentMode"), this)
    }

    override fun onCreate(activity: Activity, savedInstanceState: Bundle?) {
        val binding = HiveConsentModeFormDetailBinding.inflate(activity.layoutInflater).also { activity.setContentView(it.root) }
        binding.hiveConsentModeFormDetailTitle.text = title
        binding.hiveConsentModeFormDetailContents.text = description
        binding.hiveConsentModeButtonBack.setOnClickedListener(object : HiveAnimationButton.OnClickedListener {
            override fun onClick() = activity.finish()
        })
    }
}
