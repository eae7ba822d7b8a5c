/*
 * Turns the reply to a promotion request into either a CLOSED result for the optional listener or
 * the launch of the promotion UI. The checks run in a fixed order: transport failure (-5),
 * server-reported failure (-8), a promotion already showing (-3), then an empty list, which is
 * reported as CLOSED with a default ResultAPI. Only when every check passes does it set
 * PromotionImpl.mShowingPromotion. It then starts HiveUiActivity with a PromotionActivityLifecycle
 * that carries the list, bShowAlways, the Init, the API name, the webview type and the listener.
 */
package com.galvivo.promotion

import android.content.Intent
import com.galvivo.HiveActivity
import com.galvivo.Promotion
import com.galvivo.ResultAPI
import com.galvivo.logger.LoggerImpl
import com.galvivo.protocol.promotionv2.Init
import com.galvivo.ui.HiveUiActivity

internal class ShowPromotionCallback(
	private val fApiName: String,
	private val updateViewInfoListener: Promotion.PromotionViewListener?,
	private val bShowAlways: Boolean,
	private val promotionWebviewType: Promotion.PromotionWebviewType
) : (Init, Int, ArrayList<PromotionNetwork.WebViewInfo>) -> Unit {

	override fun invoke(
		init: Init, curIndex: Int, webviewInfoList: ArrayList<PromotionNetwork.WebViewInfo>
	) {
		// response.result is checked before response.isFailure, so a network error is reported as
		// -5 even if the response fields would also count as a failure.
		if (init.response.result.isFailure()) {
			LoggerImpl.w("[Promotion::showPromotion] request failed")
			LoggerImpl.apiCallbackLog(Promotion.TAG, fApiName, "${init.response.result}")
			updateViewInfoListener?.onPromotionView(
				ResultAPI(
					-5,
					ResultAPI.Code.PromotionNetworkError
				),
				Promotion.PromotionViewResultType.CLOSED
			)
			return
		} else if (init.response.isFailure()) {
			LoggerImpl.w("[Promotion::showPromotion] response failed")
			ResultAPI(
				-8,
				ResultAPI.Code.PromotionServerResponseError,
				init.response.resultMessage
			).also {
				LoggerImpl.apiCallbackLog(Promotion.TAG, fApiName, "$it")
				updateViewInfoListener?.onPromotionView(it, Promotion.PromotionViewResultType.CLOSED)
				// These returns inside also and run exit invoke itself, because those lambdas are
				// inlined.
				return
			}
		} else {
			LoggerImpl.d("[Promotion::showPromotion] response success")

			if (PromotionImpl.mShowingPromotion.get()) {
				ResultAPI(
					-3,
					ResultAPI.Code.PromotionAlreadyShowing,
					"Duplicated Call of : $fApiName"
				).run {
					updateViewInfoListener?.onPromotionView(this, Promotion.PromotionViewResultType.CLOSED)
					return
				}
			}

			if (webviewInfoList.isNullOrEmpty()) {
				LoggerImpl.d("[Promotion::showPromotion] WebViewInfo is null or empty.")
				updateViewInfoListener?.onPromotionView(
					ResultAPI(),
					Promotion.PromotionViewResultType.CLOSED
				)
				return
			}

			// 프로모션 PopUp Activity 보여주기 위해 한번 전환
			PromotionImpl.mShowingPromotion.set(true)
			HiveUiActivity.launch(
				HiveActivity.getRecentActivity(),
				Intent().putExtra("hive_ui_activity_child_style", "Promotion"),
				PromotionActivityLifecycle(
					webviewInfoList,
					bShowAlways,
					init,
					fApiName,
					promotionWebviewType,
					updateViewInfoListener
				)
			)
		}
	}
}
