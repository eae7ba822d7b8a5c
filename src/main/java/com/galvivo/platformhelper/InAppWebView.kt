package com.galvivo.platformhelper

import android.app.Activity
import android.os.Bundle
import com.galvivo.PlatformHelper
import com.galvivo.ResultAPI
import com.galvivo.service.databinding.HiveFullscreenWebviewBinding
import com.galvivo.ui.HiveUiActivity
import com.galvivo.ui.OnActivityLifecycle
import com.galvivo.ui.view.HiveAnimationButton

/** a web page in a full-screen web view over the game; the listener hears when it is closed */
internal class InAppWebView(private val activity: Activity, private val param: PlatformHelper.InAppWebViewParam) : OnActivityLifecycle() {
    private var listener: PlatformHelper.InAppWebViewListener? = null

    fun show(listener: PlatformHelper.InAppWebViewListener) {
        if (param.url.isBlank()) {
            listener.onInAppWebView(ResultAPI(-1, ResultAPI.Code.PlatformHelperInvalidParam, "url is empty"))
            return
        }
        this.listener = listener
        HiveUiActivity.launch(activity, this)
    }

    override fun onCreate(activity: Activity, savedInstanceState: Bundle?) {
        val binding = HiveFullscreenWebviewBinding.inflate(activity.layoutInflater).also { activity.setContentView(it.root) }
        binding.hiveWebview.settings.javaScriptEnabled = true
        binding.hiveWebview.loadUrl(param.url)
        binding.hiveCloseButton.setOnClickedListener(object : HiveAnimationButton.OnClickedListener {
            override fun onClick() = activity.finish()
        })
    }

    override fun onDestroy(activity: Activity) {
        if (isRecreated()) return
        listener?.onInAppWebView(ResultAPI())
        listener = null
    }
}
