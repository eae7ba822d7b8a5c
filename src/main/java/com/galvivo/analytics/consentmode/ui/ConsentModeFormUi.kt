package com.galvivo.analytics.consentmode.ui

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.galvivo.analytics.consentmode.databinding.HiveConsentModeFormBinding

/** the consent screen's list: one form per provider, its two consents checked or not */
internal class ConsentModeFormUi(private val activity: Activity, private val consentModeUi: ConsentModeUi) :
    RecyclerView.Adapter<ConsentModeFormUi.FormHolder>() {

    class FormHolder(val binding: HiveConsentModeFormBinding) : RecyclerView.ViewHolder(binding.root)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        FormHolder(HiveConsentModeFormBinding.inflate(activity.layoutInflater, parent, false))

    override fun getItemCount(): Int = consentModeUi.consentMode.formList.size

    override fun onBindViewHolder(holder: FormHolder, position: Int) {
        val form = consentModeUi.consentMode.formList[position]
        with(holder.binding) {
            hiveConsentModeFormDataUsageTitle.text = form.dataUsageTitle
            hiveConsentModeFormPersonalizationTitle.text = form.personalizationTitle
            hiveConsentModeFormDataUsageBtnCheck.setImageResource(check(form.consentStatus.isGrantedDataUsage()))
            hiveConsentModeFormPersonalizationBtnCheck.setImageResource(check(form.consentStatus.isGrantedPersonalization()))
            val personalization = if (form.personalizationTitle.isBlank()) View.GONE else View.VISIBLE
            hiveConsentModeFormPersonalizationLayout.visibility = personalization
            hiveConsentModeFormDivider.visibility = personalization
            hiveConsentModeFormDataUsageBtnCheck.setOnClickListener { consentModeUi.onDataUsageCheck(form) }
            hiveConsentModeFormPersonalizationBtnCheck.setOnClickListener { consentModeUi.onPersonalizationCheck(form) }
            hiveConsentModeFormDataUsageBtnMeatball.setOnClickListener { consentModeUi.onDataUsageDetail(form) }
            hiveConsentModeFormPersonalizationBtnMeatball.setOnClickListener { consentModeUi.onPersonalizationDetail(form) }
        }
    }

    private fun check(granted: Boolean) =
        if (granted) android.R.drawable.checkbox_on_background else android.R.drawable.checkbox_off_background
}
