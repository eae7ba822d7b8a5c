package com.galvivo

import org.json.JSONObject

/**
 * Result of an SDK call as the game gets it.
 *
 * @property errorCode 0 on success, else the kind of failure (-1 invalid parameter, -3 in progress, -5 network,
 * -6 cancelled, -7 not initialized, -8 server answer, -9 not signed in, -13 library missing, ...)
 * @property code what happened, in detail
 * @property errorMessage details for the log
 */
class ResultAPI @JvmOverloads constructor(
    val errorCode: Int = 0,
    val code: Code = Code.Success,
    resultMessage: String? = null
) {
    constructor(code: Code, message: String) : this(if (code == Code.Success) 0 else -1, code, message)

    val errorMessage: String = resultMessage ?: code.name

    val isSuccess: Boolean get() = errorCode == 0

    val isFailure: Boolean get() = !isSuccess

    fun toJson(): JSONObject = JSONObject()
        .put("errorCode", errorCode)
        .put("code", code.value)
        .put("codeName", code.name)
        .put("errorMessage", errorMessage)

    override fun toString(): String = "ResultAPI(errorCode=$errorCode, code=${code.name}, errorMessage=$errorMessage)"

    enum class Code(val value: Int) {
        Success(0),
        AuthCanceled(-100001),
        AuthNotInitialized(-100002),
        AuthV4AgreementFailWithWebviewError_DoExit(-200001),
        AuthV4AgreementFail_DoExit(-200002),
        AuthV4AlreadyAuthorized(-200003),
        AuthV4AppleCancel(-200004),
        AuthV4CancelDialog(-200005),
        AuthV4ConflictPlayer(-200006),
        AuthV4ConflictPlayerHandlingFail(-200007),
        AuthV4FacebookCancel(-200008),
        AuthV4FacebookInvalidResponseData(-200009),
        AuthV4FacebookResponseError(-200010),
        AuthV4FacebookResponseFailGetFriends(-200011),
        AuthV4GoogleLogout(-200012),
        AuthV4GoogleNeedSignIn(-200013),
        AuthV4GoogleNotSupported(-200014),
        AuthV4GoogleResponseFailAchievementsIncrement(-200015),
        AuthV4GoogleResponseFailAchievementsReveal(-200016),
        AuthV4GoogleResponseFailAchievementsUnlock(-200017),
        AuthV4GoogleResponseFailLeaderboardsSubmitScore(-200018),
        AuthV4GoogleResponseFailLogin(-200019),
        AuthV4GoogleResponseFailLogout(-200020),
        AuthV4GoogleResponseFailPGSGetPlayerId(-200021),
        AuthV4GoogleResponseFailShowAchievements(-200022),
        AuthV4GoogleResponseFailShowLeaderboards(-200023),
        AuthV4HelperImplifiedLoginFail(-200024),
        AuthV4InProgress(-200025),
        AuthV4InProgressSignIn(-200026),
        AuthV4InvalidCertification(-200027),
        AuthV4InvalidConflictInfo(-200028),
        AuthV4InvalidParam(-200029),
        AuthV4InvalidProviderType(-200030),
        AuthV4InvalidResponseData(-200031),
        AuthV4InvalidSession(-200032),
        AuthV4NetworkError(-200033),
        AuthV4NotInitialized(-200034),
        AuthV4NotSupportedProviderType(-200035),
        AuthV4ProfileResponseFail(-200036),
        AuthV4ProviderLoginError(-200037),
        AuthV4ProviderMissingKey(-200038),
        AuthV4ProviderNotSupportGetFriends(-200039),
        AuthV4ServerResponseError(-200040),
        AuthV4ServiceShutdown(-200041),
        AuthV4SignOutNotAllowGuestLogout(-200042),
        AuthV4SigninFirst(-200043),
        AuthV4SkipPermissionView(-200044),
        AuthV4UserInBlacklist(-200045),
        IAPV4EmptyMarketList(-300001),
        IAPV4EmptyMarketURL(-300002),
        IAPV4EmptyParamMarketPID(-300003),
        IAPV4EmptyProductList(-300004),
        IAPV4FailMarketConnect(-300005),
        IAPV4FinishMarketPidEmpty(-300006),
        IAPV4InProgressMarketConnect(-300007),
        IAPV4InProgressMarketSelect(-300008),
        IAPV4MarketNotSupportedAPI(-300009),
        IAPV4NeedMarketConnect(-300010),
        IAPV4NeedRestore(-300011),
        IAPV4NeedSignIn(-300012),
        IAPV4NetworkError(-300013),
        IAPV4NotInitialize(-300014),
        IAPV4NotSupportedMarket(-300015),
        IAPV4OneStoreNeedSignIn(-300016),
        IAPV4ProductInfoJsonException(-300017),
        IAPV4ProductNotExist(-300018),
        IAPV4PromoteMarketPidEmpty(-300019),
        IAPV4PurchaseParamJsonException(-300020),
        IAPV4ResponseError(-300021),
        IAPV4ServerResponseError(-300022),
        IAPV4CancelPayment(-300023),
        PromotionAlreadyShowing(-400001),
        PromotionCancelPlayback(-400002),
        PromotionFinishPlayback(-400003),
        PromotionInvalidResponseData(-400004),
        PromotionNetworkError(-400005),
        PromotionNotInitialized(-400006),
        PromotionServerResponseError(-400007),
        PromotionShareFailed(-400008),
        PromotionShowDialogFail(-400009),
        PromotionStartPlayback(-400010),
        PromotionYTPlayerError(-400011),
        PushAgeGateUnder13(-500001),
        PushInvalidParamRemotePush(-500002),
        PushNotInitialized(-500003),
        SocialFacebookCancelGetFriends(-600001),
        SocialFacebookCancelGetProfile(-600002),
        SocialFacebookCancelPost(-600003),
        SocialFacebookCancelSendMessage(-600004),
        SocialFacebookCancelShowInvitation(-600005),
        SocialFacebookException(-600006),
        SocialFacebookInvalidParamPost(-600007),
        SocialFacebookOperationException(-600008),
        SocialFacebookResponseFailGetFriends(-600009),
        SocialFacebookResponseFailGetProfile(-600010),
        SocialFacebookResponseFailPost(-600011),
        SocialFacebookResponseFailSendMessage(-600012),
        SocialFacebookResponseFailShowInvitation(-600013),
        SocialFacebookServiceException(-600014),
        SocialHIVEResponseFailGetPictureFromCamera(-650001),
        SocialHIVESocialRequestError(-650002),
        PlatformHelperEmptyPermissions(-700001),
        PlatformHelperInvalidParam(-700002),
        PlatformHelperNotSupported(-700003),
        RealNameVerification(-800001),
        RefundUser(-850001),
        CommonLibraryMissing(-900001),
        CommonUnknown(-900002);
    }
}
