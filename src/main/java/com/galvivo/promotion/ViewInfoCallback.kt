/*
 * Builds, for each web view entry, a URL paired with a JSON post body, and delivers the list to an
 * optional listener on the main thread. A failed request or a failed server response ends the call
 * early with an error result and a null list. On success, each entry's content key, pid and
 * webview type go into a promotion object with forced set to "on". That object is nested in the
 * shared base post data.
 */
package com.galvivo.promotion

import android.os.Handler
import android.os.Looper
import com.galvivo.Promotion
import com.galvivo.ResultAPI
import com.galvivo.core.HiveKeys
import com.galvivo.core.put
import com.galvivo.logger.LoggerImpl
import com.galvivo.protocol.promotionv2.Init
import org.json.JSONObject

internal class ViewInfoCallback(
	private val fApiName: String,
	private val updateViewInfoListener: Promotion.PromotionViewInfoListener?
) : (Init, Int, ArrayList<PromotionNetwork.WebViewInfo>) -> Unit {
	override fun invoke(
		init: Init, curIndex: Int, webviewInfoList: ArrayList<PromotionNetwork.WebViewInfo>
	) {
		// The request failure is checked before the response failure, so a transport error always
		// yields -5.
		if (init.response.result.isFailure()) {
			LoggerImpl.w("[Promotion::getViewInfo] request failed")
			LoggerImpl.apiCallbackLog(Promotion.TAG, fApiName, "${init.response.result}")
			Handler(Looper.getMainLooper()).post {
				updateViewInfoListener?.onReceiveInfo(
					ResultAPI(
						-5,
						ResultAPI.Code.PromotionNetworkError
					),
					null
				)
			}
			return
		}
		if (init.response.isFailure()) {
			LoggerImpl.w("[Promotion::getViewInfo] response failed")
			ResultAPI(
				-8,
				ResultAPI.Code.PromotionServerResponseError
			).let {
				LoggerImpl.apiCallbackLog(Promotion.TAG, fApiName, "$it")
				Handler(Looper.getMainLooper()).post { updateViewInfoListener?.onReceiveInfo(it, null) }
				return
			}
		}
		LoggerImpl.i("[Promotion::getViewInfo] success")
		// There is one view info per input entry, kept in input order; an empty input gives an
		// empty list with a success result.
		arrayListOf<Promotion.PromotionViewInfo>().also { redirectList ->
			for (webViewInfo in webviewInfoList) {
				JSONObject().apply {
					put(HiveKeys.KEY_content_key, webViewInfo.contentKey)
					put(HiveKeys.KEY_pid, webViewInfo.pid)
					put(HiveKeys.KEY_type_webview, webViewInfo.typeWebView)
					// 강제설정을 켠다.
					put(HiveKeys.KEY_forced, "on")
				}.also { promotion ->
					PromotionNetwork.putPromotionBasePostData(
						JSONObject()
					).apply {
						// A fresh base post data object is built for each entry, so the entries
						// share no JSON state; its string form becomes the post body paired with
						// the url.
						put(HiveKeys.KEY_promotion, promotion)
					}.run {
						redirectList.add(
							Promotion.PromotionViewInfo(
								webViewInfo.url,
								toString()
							)
						)
					}
				}
			}
		}.let {
			// The success result carries the server's resultMessage.
			ResultAPI(
				ResultAPI.Code.Success,
				init.response.resultMessage
			).also { result ->
				LoggerImpl.apiCallbackLog(Promotion.TAG, fApiName, "${result}")
				// Delivery is posted to the main looper, so the listener runs on the UI thread; a
				// null listener receives nothing.
				Handler(Looper.getMainLooper()).post {
					updateViewInfoListener?.onReceiveInfo(result, it)
				}
			}
		}
	}
}
