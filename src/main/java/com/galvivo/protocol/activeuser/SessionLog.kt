/*
 * Sends session logs to the active-user endpoint and reads back server limits on log creation. The
 * init block picks the body keys, and toCoreRequest sets the session-log URL. toResponse builds
 * SessionLogResponse after the parent has handled the reply.
 */
package com.galvivo.protocol.activeuser

import com.galvivo.core.HiveKeys.*
import com.galvivo.core.Logger
import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.core.put
import com.galvivo.protocol.UrlManager

class SessionLog : ActiveUser() {
    init {
        jsonBody.put(KEY_api)
        jsonBody.put(KEY_appid)
        jsonBody.put(KEY_did)
        jsonBody.put(KEY_game_language)
        jsonBody.put(KEY_hive_country)
        jsonBody.put(KEY_server_id)
        jsonBody.put(KEY_sessions)
        jsonBody.put(KEY_timezone)

    }

    override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.ActiveUser.sessionLog
        return super.toCoreRequest()
    }

    lateinit var response: SessionLogResponse
        private set

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = SessionLogResponse(coreResponse)
    }

    class SessionLogResponse(coreResponse: Response) : ActiveUserResponse(coreResponse) {
        var session_max_num = 1 // 세션 로그 생성수 제어 기능- 하이브센터 서버로 부터 세션 로그 생성수 최대값을 응답받음 (default.1)
        var session_max_time = 0 // 로컬 세션 로그 노출시간 제어 - 하이브센터 서버로 부터 노출 최대 시간을 응답 받음 (default.0)

        init {
            if (isSuccess) {
                try {
                    // Without a "config" object, or with either key absent, the defaults of 1 and
                    // 0 stay in place.
                    contentJSONObject.optJSONObject("config")?.let {
                        session_max_num = it.optInt("session_max_num", 1)
                        session_max_time = it.optInt("session_max_time", 0)
                    }
                } catch (e: Exception) {
                    Logger.protocolLog(e.toString(), Logger.LogType.Warning)
                    // A parse failure marks the reply as failed with errno -1, but any limit read
                    // before the throw is kept.
                    errno = -1
                    error = "[Exception] $e"
                }
            }
        }
    }
}
