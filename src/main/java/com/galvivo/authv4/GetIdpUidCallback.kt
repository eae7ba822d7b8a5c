/*
 * Turns a finished GetIdpUid request into a status and a map from idp_user_id to player_id, then
 * passes both, with the request, to the wrapped callback. The status comes from
 * AuthV4Network.toResultAPI. Entries are read only when that status reports success, so a failed
 * request delivers an empty map.
 */
package com.galvivo.authv4

import com.galvivo.AuthV4
import com.galvivo.ResultAPI
import com.galvivo.logger.LoggerImpl
import com.galvivo.protocol.authv4.GetIdpUid
import org.json.JSONObject

/**
 * 응답 데이터의 idp_user_id - player_id 쌍을 맵으로 만들어 콜백에 전달한다.
 */

internal class GetIdpUidCallback(private val callback: (ResultAPI, GetIdpUid, HashMap<String, Long>) -> Unit) : (GetIdpUid) -> Unit {
    override fun invoke(request: GetIdpUid) {
        // This is a var because a parse failure in the outer try replaces it with an
        // AuthV4InvalidResponseData result.
        var apiResult: ResultAPI = AuthV4Network.toResultAPI(request.response)
        val resultUid: HashMap<String, Long> = HashMap()

        if( apiResult.isSuccess ) {

            try {
                LoggerImpl.d("ResponseProviderFriendsList  Enter isSuccess");
                val data = request.response.data
                // Missing data is not treated as an error: the callback still gets the success
                // status with an empty map.
                if( data == null ) {
                    LoggerImpl.w("ResponseProviderFriendsList  data NULL ......");
                } else {
                    val iterator = 0 until data.length()
                    for (i in iterator) {
                        // Each entry has its own try. An entry missing either key is logged and
                        // skipped, so [{idp_user_id:"a",player_id:5},{idp_user_id:"b"}] yields
                        // {a=5}.
                        try {
                            val uid_pid: JSONObject = data.getJSONObject(i)
                            LoggerImpl.dL(
                                AuthV4.TAG,
                                "Put Before Map<String, Long> UID-PID . : ${uid_pid}"
                            );
                            // A repeated idp_user_id overwrites the earlier value, so the last
                            // entry wins.
                            resultUid.put(
                                uid_pid.getString("idp_user_id"),
                                uid_pid.getLong("player_id")
                            )

                        } catch (ex: Exception) {
                            LoggerImpl.wL(
                                AuthV4.TAG,
                                "Fail?? Put Map<String, Long> UID-PID . : ${data}"
                            );
                            LoggerImpl.w(AuthV4.TAG, "agreed data parse exception: " + ex)
                        }
                    }

                }
            } catch (ex: Exception) {
                val debugMessage = "ResponseProviderFriendsList Exception: ${ex}\n" + request.response
                LoggerImpl.wL(debugMessage)
                LoggerImpl.wR(null, "ResponseProviderFriendsList Exception: " + ex)

                // The success status is replaced by code -8 with the logged response text, and the
                // map still goes to the callback.
                apiResult = ResultAPI(-8, ResultAPI.Code.AuthV4InvalidResponseData, "invalid ProviderFriendsList data: " + debugMessage)
            } finally {
                LoggerImpl.d(AuthV4.TAG, "mapIdpFromProviderUid finally Result ::::: "+resultUid)
            }
        }

        // This runs for success and failure statuses alike, so callers must check apiResult before
        // using the map.
        callback(apiResult, request, resultUid)
    }
}
