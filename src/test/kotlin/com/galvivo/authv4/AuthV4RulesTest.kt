package com.galvivo.authv4

import com.galvivo.AuthV4
import com.galvivo.AuthV4.ProviderType
import com.galvivo.ResultAPI
import com.galvivo.authv4.AuthV4Network.getMaintenanceInfoList
import com.galvivo.authv4.appupdate.AppUpdate
import com.galvivo.core.Crypto
import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.core.Result
import com.galvivo.core.StringUtil
import com.galvivo.protocol.authv4.AuthV4 as AuthV4Protocol
import com.galvivo.protocol.provision.Provision
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** the rules the sign-in jobs rest on */
@RunWith(RobolectricTestRunner::class)
@Config(instrumentedPackages = [AuthV4Host.SANDBOX])
class AuthV4RulesTest {
    /** an AuthV4 answer in its envelope, as the server sends it */
    private fun answer(content: String, ok: Boolean = true): AuthV4Protocol.AuthV4Response {
        // The key is rebuilt from the TIMESTAMP header: the first 16 hex characters of its
        // SHA-256, taken as 16 bytes, which is the key size AES-128 needs.
        val timestamp = "1700000000"
        val key = StringUtil.toHexString(Crypto.sha256(timestamp.toByteArray()))!!.substring(0, 16).toByteArray()
        val body = StringUtil.toBase64Encode(Crypto.encrypt(Crypto.CryptoType.AES128, key, content.toByteArray()))
        // SIGNATURE is taken over the plain content, not over the encrypted body.
        val header = mutableMapOf("TIMESTAMP" to timestamp, "SIGNATURE" to StringUtil.toHexString(Crypto.sha256(content.toByteArray()))!!)
        // An offline answer has status 0 and a NotConnected result, whatever body it carries.
        val result = if (ok) Result(Result.Code.Success) else Result(Result.Code.NotConnected, "offline")
        return AuthV4Protocol.AuthV4Response(Response(if (ok) 200 else 0, header, body, Request(), result))
    }

    /**
     * Builds a minimal envelope that holds only a result code and a message.
     */
    private fun resultOf(code: Int) = AuthV4Network.toResultAPI(answer("""{"result_code":$code,"result_msg":"m"}"""))

    @Test
    fun serverResultCodesBecomeResultApiCodes() {
        assertTrue(resultOf(0).isSuccess)
        // The pairs check both the ResultAPI code and the errorCode it carries, for example -11
        // for a conflicting player.
        assertEquals(ResultAPI.Code.AuthV4ConflictPlayer to -11, resultOf(1002).let { it.code to it.errorCode })
        assertEquals(ResultAPI.Code.AuthV4SignOutNotAllowGuestLogout, resultOf(1006).code)
        assertEquals(ResultAPI.Code.AuthV4UserInBlacklist to -12, resultOf(2001).let { it.code to it.errorCode })
        // Like 0, the codes 2004 and 9001 are expected to count as success.
        assertTrue(resultOf(2004).isSuccess)
        assertEquals(ResultAPI.Code.AuthV4InvalidParam, resultOf(2401).code)
        assertEquals(ResultAPI.Code.AuthV4InvalidSession to -9, resultOf(7001).let { it.code to it.errorCode })
        assertEquals(ResultAPI.Code.AuthV4ServiceShutdown, resultOf(6003).code)
        assertTrue(resultOf(9001).isSuccess)
        assertEquals(ResultAPI.Code.AuthV4ServerResponseError, resultOf(5000).code)
        // A failed transport is reported as a network error with errorCode -5, even though the
        // body "{}" has no result_code.
        assertEquals(ResultAPI.Code.AuthV4NetworkError to -5, AuthV4Network.toResultAPI(answer("{}", ok = false)).let { it.code to it.errorCode })
    }

    @Test
    fun blacklistDataBecomesANotice() {
        // block_category_action 1 is expected to become OPEN_URL.
        val blocked = answer("""{"result_code":2001,"data":{"block_category_title":"T","block_msg":"M","block_category_action":1,"block_category_url":"u"}}""")
        val info = with(AuthV4Network) { blocked.getBlacklistData() }!!
        assertEquals("T", info.title)
        assertEquals(AuthV4.AuthV4MaintenanceActionType.OPEN_URL, info.action)
        assertFalse(info.button.isBlank()) // the system's OK when the server names no button
        // An answer without blacklist data gives no notice.
        assertNull(with(AuthV4Network) { answer("""{"result_code":0}""").getBlacklistData() })
    }

    @Test
    fun maintenanceNoticesWithTheirExtraButtons() {
        // The list holds an update notice with an unknown action (9) and one exit button, a work
        // notice with a null button list, and a string that is not an object.
        val list = JSONArray()
            .put(JSONObject().put("type", 2).put("title", "update").put("action", 9)
                .put("button_list", JSONArray().put(JSONObject().put("action", 2).put("url", "x").put("button", "Exit"))))
            .put(JSONObject().put("type", 1).put("title", "work").put("action", 1).put("button_list", JSONObject.NULL))
            .put("not a notice")
        // The response carries only a Failed result, so the notices come from the array passed in.
        val response = Provision.ProvisionResponse(Response(request = Request(), result = Result(Result.Code.Failed)))
        val infos = with(AuthV4Network) { response.getMaintenanceInfoList(list) }
        // The plain string is dropped, which leaves two notices.
        assertEquals(2, infos.size)
        assertEquals(AuthV4.AuthV4MaintenanceActionType.DONE, infos[0].action) // unknown action
        assertEquals(AuthV4.AuthV4MaintenanceActionType.EXIT, infos[0].exButtons!!.single().action)
        assertNull(infos[1].exButtons)
        // an update notice the player may close (its strongest action DONE) is a flexible update, else an immediate one
        assertEquals(AppUpdate.AppUpdateType.Flexible, AppUpdate.appUpdateType(infos[0]))
        // The type 1 notice is not taken as an update, so the answer is -1 rather than an update
        // type.
        assertEquals(-1, AppUpdate.appUpdateType(infos[1]))
        // A type 2 notice whose own action is EXIT and that has no extra buttons.
        val exit = AuthV4.AuthV4MaintenanceInfo(2, "u", "", "", AuthV4.AuthV4MaintenanceActionType.EXIT, "", 0, "", "")
        assertEquals(AppUpdate.AppUpdateType.Immediate, AppUpdate.appUpdateType(exit))
    }

    @Test
    fun providerTypesByTheirIdpId() {
        assertEquals(ProviderType.GOOGLE_PLAY_GAMES, ProviderType.getProviderType("GooglePlayGames"))
        // An unknown idp id gives null, not a default provider.
        assertNull(ProviderType.getProviderType("unknown"))
        // A provider outside ProviderType keeps the name it was given.
        val custom = AuthV4.ProviderInfo("custom_idp", "u1")
        assertEquals("custom_idp", custom.providerName)
        assertEquals(ProviderType.GOOGLE.value, AuthV4.ProviderInfo(ProviderType.GOOGLE, "u2").providerName)
    }

    @Test
    fun theSignedInPlayerOutlivesTheProcess() {
        // Clears whatever an earlier test left in the stored account.
        AuthV4Account.clear()
        val player = AuthV4.PlayerInfo().apply {
            playerId = 7
            playerToken = "pt"
            accessToken = "at"
            providerInfoData[ProviderType.GOOGLE] = AuthV4.ProviderInfo(ProviderType.GOOGLE, "g1")
            customProviderInfoData["custom_idp"] = AuthV4.ProviderInfo("custom_idp", "c1")
        }
        AuthV4Account.save(player, "rt", expiresIn = 30)
        // a new process reads it back from the device's properties, for auto sign-in
        AuthV4Account.forget()
        assertNull(AuthV4Account.readPlayerInfo())
        val read = AuthV4Account.storedPlayerInfo()!!
        assertEquals(7L, read.playerId)
        assertEquals("g1", read.providerInfoData[ProviderType.GOOGLE]?.providerUserId)
        assertEquals("c1", read.customProviderInfoData["custom_idp"]?.providerUserId)
        // With expiresIn 30, a margin of 0 is not yet expired, but a margin of 60 reaches past the
        // 30 and is.
        assertFalse(AuthV4Account.isExpire(0))
        assertTrue(AuthV4Account.isExpire(60)) // Protocol renews it a minute before it ends
        AuthV4Account.clear()
        assertNull(AuthV4Account.storedPlayerInfo())
    }
}
