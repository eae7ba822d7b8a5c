package com.galvivo.iapv4.repayment.ui.source

import com.galvivo.iapv4.repayment.ui.model.RepaymentItem
import com.galvivo.iapv4.repayment.ui.model.RepaymentState

/**
 * What the repayment screen shows: the refunds of the account, those of the market this app
 * buys on ([selectedMarketId]) one by one, those of the other markets one line per market.
 */
class RepaymentSource(
    selectedMarketId: Int = 0,
    inquiryUrl: String = "",
    csCode: String = "",
    items: ArrayList<RepaymentItem> = arrayListOf(),
    guideTitle: String = "",
    guideContent: String = ""
) {
    var selectedMarketId = selectedMarketId
        private set
    var inquiryUrl = inquiryUrl
        private set
    var csCode = csCode
        private set
    var guideTitle = guideTitle
        private set
    var guideContent = guideContent
        private set
    private var items: List<RepaymentItem> = items.toList()

    /** the rows: the selected market's refunds, then the first refund of each other market */
    var sortedList: List<RepaymentItem> = sort(this.items)
        private set

    val fullCount: Int get() = items.size
    val completeCount: Int get() = items.count { it.state == RepaymentState.Complete }
    /** every refund was paid again: the game may start */
    val isFullComplete: Boolean get() = completeCount == fullCount

    private fun sort(items: List<RepaymentItem>): List<RepaymentItem> =
        items.filter { it.marketId == selectedMarketId } +
            items.filter { it.marketId != selectedMarketId }.distinctBy { it.marketId }.sortedBy { it.marketId }

    /** refunds of [marketId] not paid again yet */
    fun getRemainCount(marketId: Int): Int = items.count { it.marketId == marketId && it.state != RepaymentState.Complete }

    /** this source's entry for [item] */
    fun getItem(item: RepaymentItem?): RepaymentItem? = item?.let { items.firstOrNull { it.refundIndex == item.refundIndex } }

    /** the first refund of [marketPid] on the selected market still to be paid */
    fun getRequireItem(marketPid: String): RepaymentItem? =
        items.firstOrNull { it.marketId == selectedMarketId && it.marketPid == marketPid && it.state == RepaymentState.Require }

    @Synchronized
    fun changeItemState(item: RepaymentItem, state: RepaymentState) {
        update(items.map { if (it.refundIndex == item.refundIndex) it.copy(state = state) else it })
    }

    @Synchronized
    fun setTo(source: RepaymentSource) {
        selectedMarketId = source.selectedMarketId
        inquiryUrl = source.inquiryUrl
        csCode = source.csCode
        guideTitle = source.guideTitle
        guideContent = source.guideContent
        update(source.items)
    }

    /** takes [source] (the server's refunds now), keeping the refunds paid again here as Complete */
    @Synchronized
    fun mergeTo(source: RepaymentSource) {
        val completed = items.filter { it.state == RepaymentState.Complete }
        val merged = source.items.map { item ->
            if (completed.any { it.refundIndex == item.refundIndex }) item.copy(state = RepaymentState.Complete) else item
        } + completed.filter { done -> source.items.none { it.refundIndex == done.refundIndex } }
        setTo(RepaymentSource(source.selectedMarketId, source.inquiryUrl, source.csCode, ArrayList(merged), source.guideTitle, source.guideContent))
    }

    private fun update(newItems: List<RepaymentItem>) {
        items = newItems
        sortedList = sort(newItems)
    }
}
