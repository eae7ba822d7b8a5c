package com.galvivo.module.interfaces

import com.galvivo.Promotion
import com.galvivo.ResultAPI
import com.galvivo.module.HiveModule
import org.json.JSONObject

/** the promotion module (promotion.PromotionImpl): what com.galvivo.Promotion and the SDK's other modules ask of it */
interface HivePromotion : HiveModule {
    fun getOfferwallState(): Promotion.OfferwallState
    fun getAdditionalInfo(): String
    fun setAdditionalInfo(additionalInfo: String)
    fun processUri(uri: String): Boolean
    fun showPromotion(promotionViewType: Promotion.PromotionViewType, isForced: Boolean, menu: String?, listener: Promotion.PromotionViewListener?)
    fun showNews(menu: String, giftPidList: ArrayList<Int>?, listener: Promotion.PromotionViewListener)
    fun showCustomContents(promotionCustomType: Promotion.PromotionCustomType, contentKey: String?, isHiveUiActivity: Boolean, listener: Promotion.PromotionViewListener?)
    fun showOfferwall(listener: Promotion.PromotionViewListener?)
    fun showReview(listener: Promotion.PromotionViewListener?)
    fun showNativeReview()
    fun showExit(listener: Promotion.PromotionViewListener?)
    fun getViewInfo(promotionCustomType: Promotion.PromotionCustomType, contentKey: String, listener: Promotion.PromotionViewInfoListener?)
    fun getBadgeInfo(listener: Promotion.PromotionBadgeInfoListener?)
    fun getBannerInfo(campaignType: Promotion.PromotionCampaignType, bannerType: Promotion.PromotionBannerType, listener: Promotion.PromotionBannerInfoListener?)
    fun getBannerInfoString(campaignType: String, bannerType: String, listener: Promotion.PromotionBannerInfoListener?)
    fun getAppInvitationData(listener: Promotion.AppInvitationDataListener?)
    fun getAppInvitationData(inviteUserInfo: String?, listener: Promotion.AppInvitationDataListener?)
    fun getAppInvitationSenderInfo(listener: Promotion.AppInvitationSenderInfoListener?)
    fun showUAShare(inviteMessage: String, inviteLink: String, isIdentifier: Boolean, listener: Promotion.PromotionShareListener)
    fun setAcquisitionAchieved()
    fun setEngagementReady(bEnabled: Boolean): ResultAPI
    fun setEngagementListener(listener: Promotion.EngagementListener)
    fun updatePromotionData()
    fun requestDownloadInfo(authType: String, isAgreementDetermineBaseAccount: Boolean)
    fun requestCompanion(parameterJson: JSONObject, listener: (ResultAPI) -> Unit)
    fun needDialogClosed(resultAPI: ResultAPI)
    fun newsV2IsShow(): Boolean
    fun newsV2ShowOfferwall(): Boolean
    fun newsV2Finish()
}
