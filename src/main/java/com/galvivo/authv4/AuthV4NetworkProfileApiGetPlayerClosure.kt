/*
 * Turns a GetPlayer response into a list of profile entries and passes it, with the ResultAPI
 * converted from the response, to the stored callback.
 */
package com.galvivo.authv4

import com.galvivo.AuthV4
import com.galvivo.ResultAPI
import com.galvivo.logger.LoggerImpl
import com.galvivo.protocol.profileapi.GetPlayer
import com.galvivo.protocol.profileapi.ProfileApi

import java.util.ArrayList

internal class AuthV4NetworkProfileApiGetPlayerClosure(val callback: (ResultAPI, ArrayList<AuthV4.ProfileInfo>?) -> Unit)
    : (GetPlayer) -> Unit {
    override fun invoke(r: GetPlayer) {
        // A failed response yields null. A successful one always yields a list, which is empty
        // when data is null or no entry parses.
        val playerList: ArrayList<AuthV4.ProfileInfo>? = if (r.response.isSuccess) {
            val profileList = ArrayList<AuthV4.ProfileInfo>()
            r.response.data?.let {
                for (i in 0 until it.length()) {
                    val profile = AuthV4.ProfileInfo()
                    // getLong throws when player_id is missing or not numeric, so that entry is
                    // logged and skipped while the others are still added.
                    try {
                        val json = it.getJSONObject(i)
                        profile.playerId = json.getLong("player_id")
                        profile.playerName = json.optString("profile_name")
                        profile.playerImageUrl = json.optString("profile_img")
                        profileList.add(profile)
                    } catch (ignore: Exception) {
                        LoggerImpl.w("invalid profile info. : $it")
                    }
                }
            }
            profileList
        } else null
        // The result comes only from the response, so it can report success even when fewer
        // profiles were parsed than the server sent.
        callback.invoke(
            AuthV4Network.toResultAPI(r.response as ProfileApi.ProfileApiResponse),
            playerList
        )
    }
}
