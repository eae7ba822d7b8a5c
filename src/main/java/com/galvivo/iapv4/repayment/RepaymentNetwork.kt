/*
 * Builds and sends the two server requests of the repayment flow: one fetches refund information
 * for an account, and the other verifies a purchase receipt against a chosen refund entry. Each
 * method creates a typed Protocol, fills its parameters from the account, Configuration, the
 * device and (for verification) the receipt, and suspends on request() before returning the typed
 * response. The object holds no state of its own, so the two calls do not depend on each other
 * through it.
 */
package com.galvivo.iapv4.repayment

import com.galvivo.IAPV4.IAPV4Receipt
import com.galvivo.base.Android
import com.galvivo.core.Configuration
import com.galvivo.core.HiveKeys.KEY_app_version_display
import com.galvivo.core.HiveKeys.KEY_appid
import com.galvivo.core.HiveKeys.KEY_appversion
import com.galvivo.core.HiveKeys.KEY_country
import com.galvivo.core.HiveKeys.KEY_currency
import com.galvivo.core.HiveKeys.KEY_device_model
import com.galvivo.core.HiveKeys.KEY_did
import com.galvivo.core.HiveKeys.KEY_game_language
import com.galvivo.core.HiveKeys.KEY_hive_country
import com.galvivo.core.HiveKeys.KEY_hive_timezone
import com.galvivo.core.HiveKeys.KEY_hiveiap_receipt
import com.galvivo.core.HiveKeys.KEY_language
import com.galvivo.core.HiveKeys.KEY_market_id
import com.galvivo.core.HiveKeys.KEY_market_pid
import com.galvivo.core.HiveKeys.KEY_original_price
import com.galvivo.core.HiveKeys.KEY_os_api_level
import com.galvivo.core.HiveKeys.KEY_os_version
import com.galvivo.core.HiveKeys.KEY_price
import com.galvivo.core.HiveKeys.KEY_quantity
import com.galvivo.core.HiveKeys.KEY_receipt_level
import com.galvivo.core.HiveKeys.KEY_refund_idx
import com.galvivo.core.HiveKeys.KEY_request_time_ms
import com.galvivo.core.HiveKeys.KEY_request_type
import com.galvivo.core.HiveKeys.KEY_revenue
import com.galvivo.core.HiveKeys.KEY_sdk_version
import com.galvivo.core.HiveKeys.KEY_server_id
import com.galvivo.core.HiveKeys.KEY_uid
import com.galvivo.core.HiveKeys.KEY_vid
import com.galvivo.core.HiveKeys.KEY_vid_type
import com.galvivo.core.HiveTime
import com.galvivo.core.Platform
import com.galvivo.iapv4.repayment.ui.model.RepaymentItem
import com.galvivo.protocol.Protocol
import com.galvivo.protocol.iapv4.RefundInfo
import com.galvivo.protocol.iapv4.RefundInfo.RefundInfoResponse
import com.galvivo.protocol.iapv4verify.VerifyRepayment
import com.galvivo.protocol.iapv4verify.VerifyRepayment.VerifyRepaymentResponse
import com.galvivo.standalone.HiveLifecycle.HiveAccount

internal object RepaymentNetwork {

	/**
	 * Sends only app, account identity and language parameters, so the reply depends on who is
	 * signed in and which language is requested.
	 */
	suspend fun refundInfo(account: HiveAccount): RefundInfoResponse {
		return Protocol<RefundInfo>().apply {
			setParam(KEY_appid, Configuration.appId)
			setParam(KEY_vid_type, account.vidType)
			setParam(KEY_uid, account.uid)
			setParam(KEY_vid, account.vid)
			setParam(KEY_game_language, Configuration.gameLanguage)
			setParam(KEY_language, Platform.getLanguage())
			// The OAuth token is attached only when the account has one; with a null token the
			// request is sent without it.
			account.oauthToken?.run { setOauthToken(this) }
		}.request().response
	}

	/**
	 * Combines three sources into one verification request: account identity, device and
	 * configuration data, the receipt's product and pricing fields, and the refund entry's index.
	 */
	suspend fun verifyRepayment(account: HiveAccount, repaymentItem: RepaymentItem, receipt: IAPV4Receipt): VerifyRepaymentResponse {
		return Protocol<VerifyRepayment>().apply {
			setParam(KEY_market_id, receipt.type.value)
			setParam(KEY_appid, Configuration.appId)
			setParam(KEY_appversion, Android.appVersion)
			// The same Android.appVersion value is sent under both the app version key and the
			// display version key.
			setParam(KEY_app_version_display, Android.appVersion)
			setParam(KEY_did, account.did)
			setParam(KEY_hive_country, Configuration.hiveCountry)
			setParam(KEY_country, Android.getCountry())
			setParam(KEY_language, Android.getLanguage())
			setParam(KEY_game_language, Configuration.gameLanguage)
			setParam(KEY_vid, account.vid)
			setParam(KEY_vid_type, account.vidType)
			setParam(KEY_uid, account.uid)
			setParam(KEY_server_id, Configuration.serverId)
			setParam(KEY_device_model, Android.deviceModel)
			setParam(KEY_os_version, Android.getOSVersion())
			setParam(KEY_os_api_level, Android.getOSVersionCode())
			setParam(KEY_sdk_version, Configuration.sdkVersion)
			setParam(KEY_price, receipt.product.price)
			setParam(KEY_original_price, receipt.product.originalPrice)
			setParam(KEY_currency, receipt.product.currency)
			setParam(KEY_market_pid, receipt.product.marketPid)
			setParam(KEY_hiveiap_receipt, receipt.hiveiapReceipt)
			setParam(KEY_receipt_level, receipt.receiptLevel)
			setParam(KEY_hive_timezone, Configuration.timezone)
			// A restored receipt sends request type 2 and any other receipt sends 1.
			setParam(KEY_request_type, if (receipt.isRestore) 2 else 1)
			// This index links the verified purchase to the specific refund entry the user picked
			// in the list.
			setParam(KEY_refund_idx, repaymentItem.refundIndex)
			setParam(KEY_quantity, receipt.quantity)
			setParam(KEY_revenue, receipt.revenue)
			// The timestamp is read while the parameters are being built, so it records when the
			// request was assembled rather than when the server receives it.
			setParam(KEY_request_time_ms, HiveTime.getHiveTimeTimestamp().time)
			account.oauthToken?.run { setOauthToken(this) }
		}.request().response
	}
}
