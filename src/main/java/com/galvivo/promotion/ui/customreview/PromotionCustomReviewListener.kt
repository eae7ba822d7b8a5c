package com.galvivo.promotion.ui.customreview

/** what the player did with the custom review popup */
interface PromotionCustomReviewListener {
    fun onDialogShow()
    /** the custom button */
    fun onCustom()
    /** the review button (the store page is open) */
    fun onReview()
    /** the close button */
    fun onCancel()
    /** back, or the popup closed otherwise */
    fun onNext()
}
