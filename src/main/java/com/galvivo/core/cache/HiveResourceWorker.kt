package com.galvivo.core.cache

import android.os.Handler
import com.galvivo.core.Logger
import com.galvivo.core.Network
import com.galvivo.core.Request
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.ExecutorCoroutineDispatcher
import kotlinx.coroutines.launch
import java.util.concurrent.atomic.AtomicBoolean

/** gets told when a resource asked of [HiveResourceLoader] is loaded */
interface HiveResourceLoadingListener {
    /** @param data the resource, or null when it could not be loaded */
    fun onResourceLoaded(url: String, data: ByteArray?)
}

/** one resource asked of [HiveResourceLoader]; the listener is called through [handler] */
class HiveResourceRequestData(
    val url: String,
    val listener: HiveResourceLoadingListener?,
    val handler: Handler
)

/**
 * Works through the loader's queue: each resource comes from the cache or is downloaded and cached.
 */
class HiveResourceWorker(
    private val loader: HiveResourceLoader,
    private val dispatcher: ExecutorCoroutineDispatcher
) {
    private val working = AtomicBoolean(false)

    fun work() {
        if (!working.compareAndSet(false, true)) return
        CoroutineScope(dispatcher).launch {
            try {
                while (!loader.isDelayed()) {
                    val requestData = loader.pollTaskQueue() ?: break
                    val data = loader.readCache(requestData.url) ?: download(requestData.url)
                    requestData.listener?.let { listener ->
                        requestData.handler.post { listener.onResourceLoaded(requestData.url, data) }
                    }
                }
            } finally {
                working.set(false)
            }
        }
    }

    private fun download(url: String): ByteArray? {
        val response = Network.sync(Request(url, Request.MethodType.GET).apply { printNetworkLog = false })
        val content = response.content?.takeIf { response.isSuccess }
        if (content == null) {
            Logger.w("[HiveResourceWorker] download failed: $url (${response.result})")
            return null
        }
        loader.writeCache(url, content)
        return content
    }
}
