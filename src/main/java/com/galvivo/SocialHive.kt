package com.galvivo

import com.galvivo.logger.LoggerImpl
import com.galvivo.social.SocialHiveImpl
import org.json.JSONObject

/** the Hive social server: a request to one of its paths (e.g. "social/connect") with its parameters */
object SocialHive {
    @JvmStatic val TAG: String = SocialHive::class.java.simpleName

    fun interface AsyncRequestListener {
        fun onComplete(result: ResultAPI, response: JSONObject?)
    }

    @JvmStatic
    fun asyncRequest(path: String, params: JSONObject, listener: AsyncRequestListener) {
        LoggerImpl.apiCalledLog(TAG, "path = $path")
        SocialHiveImpl.asyncRequest(path, params, listener)
    }
}
