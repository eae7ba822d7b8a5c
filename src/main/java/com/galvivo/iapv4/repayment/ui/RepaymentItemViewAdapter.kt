/*
 * Renders the repayment list from RepaymentSource.sortedList in a RecyclerView. A row whose
 * marketId equals selectedMarketId shows its title, refund time and a button styled by its
 * RepaymentState. Every other row hides the title and refund time and shows a disabled button with
 * the market name and that market's remaining count. Colors and backgrounds are resolved from
 * theme attributes on every bind. A button tap hands the holder's bound item to the listener.
 */
package com.galvivo.iapv4.repayment.ui

import android.annotation.SuppressLint
import android.app.Activity
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.galvivo.iapv4.repayment.R
import com.galvivo.iapv4.repayment.ui.model.RepaymentItem
import com.galvivo.iapv4.repayment.ui.model.RepaymentListener
import com.galvivo.iapv4.repayment.ui.model.RepaymentState
import com.galvivo.iapv4.repayment.ui.source.RepaymentSource
import com.galvivo.ui.effect.setTouchEffect

@SuppressLint("ResourceType")
internal class RepaymentItemViewAdapter(private val activity: Activity, private val dataSource: RepaymentSource, val listener: RepaymentListener?) : RecyclerView.Adapter<RepaymentItemViewAdapter.RepaymentItemViewHolder>() {

	/**
	 * The click handler is installed once, in init, but reads item only at tap time. A recycled
	 * holder therefore reports whichever row is bound to it at that moment, and nothing happens
	 * while item or listener is null.
	 */
	inner class RepaymentItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
		/**
		 * Stays null until the first onBindViewHolder call assigns it.
		 */
		var item: RepaymentItem? = null
		val title: TextView = itemView.findViewById(R.id.hive_repayment_rectangle_2_item_title)
		val refundTime: TextView = itemView.findViewById(R.id.hive_repayment_rectangle_2_item_refund_time)
		val button: TextView = itemView.findViewById(R.id.hive_repayment_rectangle_2_item_button)
		init {
			button.setTouchEffect {
				item?.run { listener?.onRepayment(this) }
			}
		}
	}
	override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RepaymentItemViewHolder {
		val view = LayoutInflater.from(parent.context).inflate(R.layout.hive_repayment_rectangle_2_item, parent, false)
		return RepaymentItemViewHolder(view)
	}

	/**
	 * Both branches set visibility and the button's enabled state, background, text color and
	 * text, so a recycled holder keeps nothing from the row it showed before.
	 */
	override fun onBindViewHolder(holder: RepaymentItemViewHolder, position: Int) {
		// 선택된 카테고리
		if (dataSource.sortedList[position].marketId == dataSource.selectedMarketId) {
			val title = dataSource.sortedList[position].title
			val refundTime = dataSource.sortedList[position].refundTime
			holder.title.visibility = View.VISIBLE
			holder.title.text = title
			holder.refundTime.visibility = View.VISIBLE
			holder.refundTime.text = refundTime
			// Only Require enables the button. Complete and Impossible share the disabled
			// background and differ only in text color and label.
			when (dataSource.sortedList[position].state) {
				RepaymentState.Require -> {
					holder.button.isEnabled = true
					// resolveAttribute with resolveRefs true follows the theme attribute to a
					// concrete resource, and its resourceId is then passed to ContextCompat.
					holder.button.background = ContextCompat.getDrawable(activity, TypedValue().run {
						activity.theme.resolveAttribute(R.attr.hiveDefaultPopupMainButton, this, true)
						resourceId
					})
					holder.button.setTextColor(ContextCompat.getColor(activity, TypedValue().run {
						activity.theme.resolveAttribute(R.attr.commonWhite, this, true)
						resourceId
					}))
					// Produces a two-line label with the price on top, e.g. displayPrice "1.99"
					// gives "1.99" followed by a newline and the repayment string.
					holder.button.text = "${dataSource.sortedList[position].displayPrice}\n${activity.getString(R.string.hive_repayment_repayment)}"
				}
				RepaymentState.Complete -> {
					holder.button.isEnabled = false
					holder.button.background = ContextCompat.getDrawable(activity, TypedValue().run {
						activity.theme.resolveAttribute(R.attr.hiveDefaultPopupSubDisableButton, this, true)
						resourceId
					})
					holder.button.setTextColor(ContextCompat.getColor(activity, TypedValue().run {
						activity.theme.resolveAttribute(R.attr.fontPopupSub, this, true)
						resourceId
					}))
					holder.button.text = activity.getString(R.string.hive_repayment_repayment_complete)
				}
				RepaymentState.Impossible -> {
					holder.button.isEnabled = false
					holder.button.background = ContextCompat.getDrawable(activity, TypedValue().run {
						activity.theme.resolveAttribute(R.attr.hiveDefaultPopupSubDisableButton, this, true)
						resourceId
					})
					holder.button.setTextColor(ContextCompat.getColor(activity, TypedValue().run {
						activity.theme.resolveAttribute(R.attr.com_galvivo_repayment_item_non_payable_product_font, this, true)
						resourceId
					}))
					holder.button.text = activity.getString(R.string.hive_repayment_non_payable_product)
				}
			}
		} else {
			// Using GONE rather than INVISIBLE collapses the space of the hidden views, so rows
			// from other markets take less height.
			holder.title.visibility = View.GONE
			holder.refundTime.visibility = View.GONE
			holder.button.isEnabled = false
			holder.button.background = ContextCompat.getDrawable(activity, TypedValue().run {
				activity.theme.resolveAttribute(R.attr.hiveDefaultPopupSubDisableButton, this, true)
				resourceId
			})
			// The label is built from the market name and getRemainCount for that market, e.g. a
			// market named "Store" with 3 remaining gives "Store (3 " plus the cases string and
			// ")".
			holder.button.setTextColor(ContextCompat.getColor(activity, TypedValue().run {
				activity.theme.resolveAttribute(R.attr.fontPopupMain, this, true)
				resourceId
			}))
			// case의 갯수를 보여줌.
			holder.button.text = "${dataSource.sortedList[position].marketName} (${dataSource.getRemainCount(dataSource.sortedList[position].marketId)} ${activity.getString(R.string.hive_repayment_cases)})"
		}
		// The item is assigned on every bind, whichever branch ran, so the click handler always
		// gets the row currently shown.
		holder.item = dataSource.sortedList[position]
	}

	/**
	 * The count comes straight from sortedList, so it must agree with the list that
	 * onBindViewHolder indexes by position.
	 */
	override fun getItemCount(): Int = dataSource.sortedList.size
}
