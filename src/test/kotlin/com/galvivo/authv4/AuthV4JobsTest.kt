package com.galvivo.authv4

import android.view.View
import android.widget.TextView
import com.android.billingclient.api.PlayStoreStandIn
import com.galvivo.AuthV4
import com.galvivo.AuthV4.ProviderType
import com.galvivo.IAPV4
import com.galvivo.ProviderGoogle
import com.galvivo.ResultAPI
import com.galvivo.SocialFacebook
import com.galvivo.authv4.AuthV4Host.await
import com.galvivo.authv4.AuthV4Host.connect
import com.galvivo.authv4.AuthV4Host.setup
import com.galvivo.authv4.AuthV4Host.signIn
import com.galvivo.authv4.AuthV4Host.signOut
import com.galvivo.iapv4.market.google.PlayStoreReceipt
import com.galvivo.iapv4.repayment.R
import com.galvivo.logger.LoggerImpl
import com.galvivo.standin.AuthRoutes
import com.galvivo.standin.IapRoutes
import com.galvivo.standin.facebook.FacebookDevice
import com.galvivo.ui.HiveUiActivity
import com.galvivo.ui.Resource
import com.google.android.gms.games.PlayGames
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog

/** each job of the AuthV4 facade once, against the stand-in server */
@RunWith(RobolectricTestRunner::class)
@Config(instrumentedPackages = [AuthV4Host.SANDBOX])
class AuthV4JobsTest {
    @Before
    fun start() = AuthV4Host.start()

    @Test
    fun setupGetsTheDidAndTheIdps() {
        val setup = setup()
        assertTrue(setup.result.toString(), setup.result.isSuccess)
        assertFalse(setup.did.isNullOrBlank())
        assertEquals(listOf(ProviderType.GUEST, ProviderType.GOOGLE, ProviderType.GOOGLE_PLAY_GAMES, ProviderType.FACEBOOK), setup.idps)
        assertFalse(setup.isAutoSignIn)
    }

    @Test
    fun guestSignInMakesAPlayerThenAutoSignInSignsItInAgain() {
        assertEquals(ResultAPI.Code.AuthV4NotInitialized, signIn(ProviderType.GUEST).result.code)
        setup()
        val guest = signIn(ProviderType.GUEST)
        assertTrue(guest.result.toString(), guest.result.isSuccess)
        val player = guest.player!!
        val token = player.accessToken
        assertTrue(token.isNotBlank())
        assertEquals(player.playerId, AuthV4.getPlayerInfo()?.playerId)
        assertEquals(ResultAPI.Code.AuthV4AlreadyAuthorized, signIn(ProviderType.GUEST).result.code)

        AuthV4Impl.memoryReset() // the game starts again
        val again = setup()
        assertTrue(again.result.toString(), again.isAutoSignIn)
        val auto = signIn(ProviderType.AUTO)
        assertTrue(auto.result.toString(), auto.result.isSuccess)
        assertEquals(player.playerId, auto.player?.playerId)
        assertNotEquals(token, auto.player?.accessToken)
    }

    @Test
    fun signOutEndsTheSession() {
        setup()
        signIn(ProviderType.GUEST)
        assertTrue(signOut().isSuccess)
        assertNull(AuthV4.getPlayerInfo())
        assertEquals(ResultAPI.Code.AuthV4InvalidSession, signOut().code)
        assertEquals(ResultAPI.Code.AuthV4SigninFirst, signIn(ProviderType.AUTO).result.code)
    }

    @Test
    fun playerDeleteRemovesThePlayer() {
        setup()
        val id = AuthV4Host.guest().playerId
        val deleted: ResultAPI = await { done -> AuthV4.playerDelete { done(it) } }
        assertTrue(deleted.isSuccess)
        assertFalse(AuthRoutes.players.containsKey(id))
        assertNull(AuthV4.getPlayerInfo())
    }

    @Test
    fun connectAndDisconnectGoogle() {
        setup()
        signIn(ProviderType.GUEST)
        val connected = connect(ProviderType.GOOGLE)
        assertTrue(connected.result.toString(), connected.result.isSuccess)
        val google = AuthV4.getPlayerInfo()!!.providerInfoData[ProviderType.GOOGLE]
        assertFalse(google?.providerUserId.isNullOrBlank())

        val disconnected: ResultAPI = await { done -> AuthV4.disconnect(ProviderType.GOOGLE) { done(it) } }
        assertTrue(disconnected.isSuccess)
        assertNull(AuthV4.getPlayerInfo()!!.providerInfoData[ProviderType.GOOGLE])
        val again: ResultAPI = await { done -> AuthV4.disconnect(ProviderType.GOOGLE) { done(it) } }
        assertEquals(ResultAPI.Code.AuthV4InvalidProviderType, again.code)
    }

    @Test
    fun googleSignInFindsThePlayerItIsConnectedTo() {
        setup()
        val first = AuthV4Host.guest(ProviderType.GOOGLE)
        assertNotNull(first.providerInfoData[ProviderType.GOOGLE])
        signOut()
        assertEquals(first.playerId, signIn(ProviderType.GOOGLE).player?.playerId)
    }

    @Test
    fun facebookSignInMakesAPlayerOfTheFacebookUser() {
        setup()
        val player = AuthV4Host.guest(ProviderType.FACEBOOK)
        assertEquals(FacebookDevice.USER_ID, player.providerInfoData[ProviderType.FACEBOOK]?.providerUserId)
        assertEquals(player.playerId, AuthRoutes.players.values.single { it.idps["facebook"] == FacebookDevice.USER_ID }.id)
    }

    @Test
    fun afterAFacebookSignInTheGameReadsTheProfileAndTheFriends() {
        setup()
        AuthV4Host.guest(ProviderType.FACEBOOK)
        val me: Pair<ResultAPI, List<SocialFacebook.ProfileFacebook>?> = await { done -> SocialFacebook.getMyProfile { r, p -> done(r to p) } }
        assertEquals(FacebookDevice.USER_ID, me.second?.single()?.uid)
        val friends: ResultAPI = await { done -> SocialFacebook.getFriends { r, _ -> done(r) } }
        assertTrue(friends.toString(), friends.isSuccess)
    }

    @Test
    fun connectingAnIdpOfAnotherPlayerIsAConflictTheGameSettles() {
        setup()
        val holder = AuthV4Host.guest().playerId
        connect(ProviderType.GOOGLE)
        signOut()
        val current = AuthV4Host.guest().playerId

        val conflict = connect(ProviderType.GOOGLE)
        assertEquals(ResultAPI.Code.AuthV4ConflictPlayer, conflict.result.code)
        assertEquals(holder, conflict.player?.playerId)

        // the signed-in player takes the IdP
        val selected: AuthV4Result = await { done -> AuthV4.selectConflict(current) { r, p -> done(AuthV4Result(r, p)) } }
        assertTrue(selected.result.toString(), selected.result.isSuccess)
        assertNotNull(selected.player!!.providerInfoData[ProviderType.GOOGLE])
        assertFalse(AuthRoutes.players[holder]!!.idps.containsKey("google"))

        // no conflict left to settle
        val none: AuthV4Result = await { done -> AuthV4.selectConflict(holder) { r, p -> done(AuthV4Result(r, p)) } }
        assertEquals(ResultAPI.Code.AuthV4InvalidConflictInfo, none.result.code)
    }

    @Test
    fun selectingTheOtherPlayerSignsInAsIt() {
        setup()
        val holder = AuthV4Host.guest().playerId
        connect(ProviderType.GOOGLE)
        signOut()
        signIn(ProviderType.GUEST)
        connect(ProviderType.GOOGLE)
        val switched: AuthV4Result = await { done -> AuthV4.selectConflict(holder) { r, p -> done(AuthV4Result(r, p)) } }
        assertTrue(switched.result.toString(), switched.result.isSuccess)
        assertEquals(holder, AuthV4.getPlayerInfo()?.playerId)

        signOut()
        signIn(ProviderType.GUEST)
        connect(ProviderType.GOOGLE)
        val resolved: ResultAPI = await { done -> AuthV4.resolveConflict { done(it) } }
        assertTrue(resolved.isSuccess)
        assertNull(AuthV4.getPlayerInfo()!!.providerInfoData[ProviderType.GOOGLE])
    }

    @Test
    fun profileOfKnownPlayers() {
        setup()
        val id = AuthV4Host.guest().playerId
        val profiles: Pair<ResultAPI, ArrayList<AuthV4.ProfileInfo>?> = await { done ->
            AuthV4.getProfile(arrayListOf(id, 1L)) { r, list -> done(r to list) }
        }
        assertTrue(profiles.first.isSuccess)
        assertEquals(listOf(id), profiles.second!!.map { it.playerId })
        assertEquals("Player$id", profiles.second!![0].playerName)

        val empty: ResultAPI = await { done -> AuthV4.getProfile(arrayListOf()) { r, _ -> done(r) } }
        assertEquals(ResultAPI.Code.AuthV4InvalidParam, empty.code)
    }

    @Test
    fun maintenanceNoticesComeFromTheServer() {
        setup()
        AuthRoutes.maintenance.put(JSONObject().put("type", 1).put("title", "Server work").put("message", "back at 10")
            .put("button", "OK").put("action", 3).put("remaining_time", 60))
        val quiet: Pair<ResultAPI, ArrayList<AuthV4.AuthV4MaintenanceInfo>?> = await { done ->
            AuthV4.checkMaintenance(false) { r, list -> done(r to list) }
        }
        assertTrue(quiet.first.isSuccess)
        assertEquals("Server work", quiet.second!!.single().title)
        assertEquals(AuthV4.AuthV4MaintenanceActionType.DONE, quiet.second!!.single().action)

        // shown: the answer comes when the popup closes
        val shown: Pair<ResultAPI, ArrayList<AuthV4.AuthV4MaintenanceInfo>?> = await({ AuthV4Host.closePopup() }) { done ->
            AuthV4.checkMaintenance(true) { r, list -> done(r to list) }
        }
        assertEquals(1, shown.second!!.size)

        // three buttons of the server's own: the first takes the close button's place
        AuthRoutes.maintenance.put(0, JSONObject().put("type", 1).put("title", "Server work").put("message", "back at 10").put("button_list", JSONArray()
            .put(JSONObject().put("action", 1).put("url", "https://notice.example").put("button", "Notice"))
            .put(JSONObject().put("action", 2).put("button", "Quit")).put(JSONObject().put("action", 3).put("button", "OK"))))
        var close: View? = null
        await<ResultAPI>({ close = ShadowDialog.getLatestDialog()?.findViewById(Resource.getViewId(it, "hive_default_popup_dialog_close")); AuthV4Host.closePopup() }) { done ->
            AuthV4.checkMaintenance(true) { r, _ -> done(r) }
        }
        assertEquals(View.VISIBLE, close!!.visibility)
    }

    @Test
    fun anAuthKeySignInKeepsTheKeyOutOfTheLog() {
        setup()
        AuthV4.signInWithAuthKey("secret-auth-key") { _, _ -> }
        AuthV4.connectWithAuthKey("secret-auth-key") { _, _ -> }
        assertTrue(ShadowLog.getLogs().none { "secret-auth-key" in it.msg })
    }

    @Test
    fun blacklistedPlayersAreTold() {
        setup()
        val id = AuthV4Host.guest().playerId
        val clean: Pair<ResultAPI, ArrayList<AuthV4.AuthV4MaintenanceInfo>?> = await { done -> AuthV4.checkBlacklist(false) { r, l -> done(r to l) } }
        assertTrue(clean.first.isSuccess)
        assertTrue(clean.second!!.isEmpty())

        AuthRoutes.blacklist += id.toString()
        val blocked: Pair<ResultAPI, ArrayList<AuthV4.AuthV4MaintenanceInfo>?> = await({ AuthV4Host.closePopup() }) { done ->
            AuthV4.checkBlacklist(true) { r, l -> done(r to l) }
        }
        assertEquals(ResultAPI.Code.AuthV4UserInBlacklist, blocked.first.code)
        assertEquals("Account restricted", blocked.second!!.single().title)
    }

    @Test
    fun blacklistedDeviceCannotSignIn() {
        val did = setup().did!!
        AuthRoutes.blacklist += did
        val signIn = AuthV4Host.await<AuthV4Result>({ AuthV4Host.closePopup() }) { done ->
            AuthV4.signIn(ProviderType.GUEST) { r, p -> done(AuthV4Result(r, p)) }
        }
        assertEquals(ResultAPI.Code.AuthV4UserInBlacklist, signIn.result.code)
        assertNull(AuthV4.getPlayerInfo())
    }

    @Test
    fun termsPageOpensAfterSetup() {
        val early: ResultAPI = await { done -> AuthV4.showTerms { done(it) } }
        assertEquals(ResultAPI.Code.AuthV4NotInitialized, early.code)
        setup()
        var linked: android.content.Intent? = null
        val shown: ResultAPI = await({
            // a link of the page to another app: it may open only what a browser may, not the game's own screens
            val page = it.findViewById<android.webkit.WebView>(Resource.getViewId(it, "hive_authv4_webview"))
            org.robolectric.Shadows.shadowOf(page).webViewClient.shouldOverrideUrlLoading(page, "intent:#Intent;action=VIEW;component=${it.packageName}/${HiveUiActivity::class.java.name};end")
            linked = org.robolectric.Shadows.shadowOf(it).nextStartedActivity
            it.findViewById<android.view.View>(com.galvivo.ui.Resource.getViewId(it, "hive_authv4_close_button")).performClick()
        }) { done ->
            AuthV4.showTerms { done(it) }
        }
        assertTrue(shown.toString(), shown.isSuccess)
        assertNull(linked!!.component)
        assertTrue(linked!!.hasCategory(android.content.Intent.CATEGORY_BROWSABLE))
        val backed: ResultAPI = await({ it.onBackPressed() }) { done -> AuthV4.showTerms { done(it) } }
        assertTrue(backed.toString(), backed.isSuccess)
    }

    @Test
    fun theTermsToAgreeToAtSetupAnswerTheBackKey() {
        AuthRoutes.termsShown = true
        // the first back key warns, the second leaves the terms: the game is told to exit
        val setup: ResultAPI = await({ it.onBackPressed() }) { done -> AuthV4.setup { result, _, _, _ -> done(result) } }
        assertEquals(ResultAPI.Code.AuthV4AgreementFail_DoExit, setup.code)
    }

    @Test
    fun chatbotAndAdultConfirmOpenAtTheirOwnAddresses() {
        setup()
        val urls = java.util.concurrent.CopyOnWriteArrayList<String>()
        LoggerImpl.setLoggerListener { _, _, message -> Regex("\\burl : (\\S+)").find(message)?.let { urls += it.groupValues[1] } }
        try {
            val close: (HiveUiActivity) -> Unit = { it.findViewById<View>(Resource.getViewId(it, "hive_authv4_close_button")).performClick() }
            val chatbot: ResultAPI = await(close) { done -> AuthV4.showChatbotInquiry("{}") { done(it) } }
            val adult: ResultAPI = await(close) { done -> AuthV4.showAdultConfirm { done(it) } }
            assertTrue("$chatbot $adult", chatbot.isSuccess && adult.isSuccess)
        } finally {
            LoggerImpl.removeLoggerListener()
        }
        assertEquals(listOf("http://localhost:18586/chatbot/chat/cs", "http://localhost:18586/adultconfirm/"), urls.distinct())
    }

    @Test
    fun googlePlayerIdIsThePlayGamesPlayersOwn() {
        val answer: Triple<ResultAPI, String, String> = await { done ->
            ProviderGoogle.getGooglePlayerId(object : ProviderGoogle.GooglePlayerIdListener {
                override fun onPlayerIdResult(resultAPI: ResultAPI, googlePlayerId: String, authCode: String) = done(Triple(resultAPI, googlePlayerId, authCode))
            })
        }
        assertTrue(answer.first.toString(), answer.first.isSuccess)
        assertEquals(PlayGames.playerId, answer.second)
        assertTrue(answer.third, answer.third.startsWith("${PlayGames.playerId}.")) // the server auth code names the player
    }

    @Test
    fun aPlayerWithARefundedPurchaseRepaysItBeforeTheSignInAnswers() {
        setup()
        val id = AuthV4Host.guest().playerId
        await<ResultAPI> { done ->
            IAPV4.marketConnect(object : IAPV4.IAPV4MarketInfoListener {
                override fun onIAPV4MarketInfo(result: ResultAPI, iapV4TypeList: ArrayList<IAPV4.IAPV4Type>?) = done(result)
            })
        }
        await<ResultAPI> { done ->
            IAPV4.getProductInfo(object : IAPV4.IAPV4ProductInfoListener {
                override fun onIAPV4ProductInfo(result: ResultAPI, iapV4ProductList: ArrayList<IAPV4.IAPV4Product>?, balance: Int) = done(result)
            })
        }
        PlayStoreStandIn.payNextPurchase()
        val receipt = await<IAPV4.IAPV4Receipt?> { done ->
            IAPV4.purchase("lc_gem_100", "", 1, object : IAPV4.IAPV4PurchaseListener {
                override fun onIAPV4Purchase(result: ResultAPI, iapV4Receipt: IAPV4.IAPV4Receipt?) = done(iapV4Receipt)
            })
        } as PlayStoreReceipt
        await<ResultAPI> { done ->
            IAPV4.transactionFinish("lc_gem_100", object : IAPV4.IAPV4TransactionFinishListener {
                override fun onIAPV4TransactionFinish(result: ResultAPI, marketPid: String) = done(result)
            })
        }
        assertTrue(IapRoutes.refund(receipt.orderId!!)) // Play's refund notice

        AuthV4Impl.memoryReset() // the game starts again
        setup()
        var listed: String? = null
        val signIn = await<AuthV4Result>({ screen ->
            val pay = screen.findViewById<TextView>(R.id.hive_repayment_rectangle_2_item_button) ?: return@await
            val start = screen.findViewById<TextView>(R.id.hive_repayment_rectangle_2_start_game_button)
            if (listed == null) {
                listed = pay.text.toString()
                PlayStoreStandIn.payNextPurchase()
                pay.performClick()
            } else if (start.isEnabled) {
                start.performClick()
            }
        }) { done -> AuthV4.signIn(ProviderType.AUTO) { result, player -> done(AuthV4Result(result, player)) } }
        assertEquals("\$0.99\nPay again", listed)
        assertEquals(ResultAPI.Code.RefundUser, signIn.result.code)
        assertEquals(id, signIn.player?.playerId)
        assertFalse(IapRoutes.owesRepayment(id.toString()))
    }

    @Test
    fun accessTokenIsRefreshed() {
        setup()
        val empty: Pair<ResultAPI, String?> = await { done -> AuthV4.refreshAccessToken { r, t -> done(r to t) } }
        assertEquals(ResultAPI.Code.AuthV4SigninFirst, empty.first.code)
        val old = AuthV4Host.guest().accessToken
        val refreshed: Pair<ResultAPI, String?> = await { done -> AuthV4.refreshAccessToken { r, t -> done(r to t) } }
        assertTrue(refreshed.first.isSuccess)
        assertNotEquals(old, refreshed.second)
        assertEquals(refreshed.second, AuthV4.getPlayerInfo()?.accessToken)
    }
}
