package com.galvivo.promotion

import android.net.Uri
import android.webkit.ValueCallback
import com.galvivo.ResultAPI
import com.galvivo.base.HivePicture

/** hands the picked file (or nothing) to the web page that asked for one */
internal class PromotionImplPromotionWebChromeClientOnShowFileChooserClosure(
    private val filePathCallback: ValueCallback<Array<Uri>>?
) : HivePicture.ChooserResultListener {
    override fun onChooserResult(result: ResultAPI, uri: Uri?) {
        filePathCallback?.onReceiveValue(if (result.isSuccess && uri != null) arrayOf(uri) else null)
    }
}
