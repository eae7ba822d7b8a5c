/*
 * The sign-in endpoints of the stand-in game-services server (see StandInServer): AuthV4 (players, their
 * IdPs, tokens, conflicts, blacklist), Provision (metadata, did, terms, maintenance) and ProfileApi, each
 * in the SHA256 envelope, and the login center (SHA1) and active user (MD5) endpoints the v1 Auth names.
 * Everything is kept in memory; the maintenance notices and the blacklist are the server's own data
 * (set through [maintenance] and [blacklist]).
 */
package com.galvivo.standin

import com.galvivo.standin.StandInServer.Answer
import com.galvivo.standin.StandInServer.Envelope
import java.security.MessageDigest
import java.util.Base64
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicLong
import org.json.JSONArray
import org.json.JSONObject

internal object AuthRoutes {
    class Player(val id: Long, val did: String) {
        /** idp id -> idp user id */
        val idps = ConcurrentHashMap<String, String>()
        var name = "Player$id"
    }

    private val nextPlayerId = AtomicLong(10000)
    /** the devices' ids (did), numbers as the SDK reads them */
    private val nextDid = AtomicLong(3_000_000_000)
    val players = ConcurrentHashMap<Long, Player>()
    /** player token -> player id */
    private val playerTokens = ConcurrentHashMap<String, Long>()
    /** authorization code -> (player id, PKCE challenge) */
    private val codes = ConcurrentHashMap<String, Pair<Long, String>>()
    /** access / refresh token -> player id */
    val accessTokens = ConcurrentHashMap<String, Long>()
    private val refreshTokens = ConcurrentHashMap<String, Long>()
    /** IdP tokens this server issued (auth/idp-token): token -> "idp id:user id" */
    private val idpTokens = ConcurrentHashMap<String, String>()

    /** the server's maintenance notices (provision maintenance objects) */
    val maintenance = JSONArray()
    /** the players and devices (did) the server has blacklisted */
    val blacklist: MutableSet<String> = ConcurrentHashMap.newKeySet()
    /** whether the server asks the player to agree to its terms (the term's show) */
    @Volatile var termsShown = false
    /** the IdPs offered to this game */
    val idpList = listOf("guest", "google", "googleplaygames", "facebook")

    fun register() {
        val auth = "/authv4"
        route("$auth/auth/signin") { signIn(it, newGuest(it.body)) }
        route("$auth/auth/signinidp") { signInIdp(it) }
        route("$auth/auth/signinplayer") { call ->
            val player = authorized(call) ?: return@route invalidSession()
            signIn(call, player)
        }
        route("$auth/oauth/token") { oauthToken(it.body) }
        route("$auth/auth/connect") { connect(it) }
        route("$auth/auth/disconnect") { call ->
            val player = authorized(call) ?: return@route invalidSession()
            val idpId = call.body.optString("idp_id")
            if (player.idps[idpId] != call.body.optString("idp_user_id")) return@route result(3001, "not connected")
            player.idps.remove(idpId)
            result(0)
        }
        route("$auth/auth/selectidp") { selectIdp(it) }
        route("$auth/auth/signout") { call ->
            authorized(call) ?: return@route invalidSession()
            playerTokens.remove(call.headers["authorization"])
            result(0)
        }
        route("$auth/player/delete") { call ->
            val player = authorized(call) ?: return@route invalidSession()
            players.remove(player.id)
            playerTokens.values.removeIf { it == player.id }
            result(0)
        }
        route("$auth/idp") {
            result(0).put("data", JSONArray(idpList.map { JSONObject().put("idp_id", it) }))
        }
        route("$auth/blacklist") { call ->
            blocked(call.body.optLong("player_id").toString(), call.body.optString("did"))?.let { return@route it }
            result(0)
        }
        route("$auth/auth/idp-token") { call ->
            // a Play Games server auth code: "<player id>.<client id>.<nonce>"
            val parts = call.body.optString("idp_code").split(".")
            if (parts.size < 3 || parts[0].isBlank()) return@route result(4001, "invalid idp_code")
            val token = UUID.randomUUID().toString()
            idpTokens[token] = "${call.body.optString("idp_id")}:${parts[0]}"
            result(0).put("data", JSONObject().put("idp_user_id", parts[0]).put("idp_token", token))
        }
        route("$auth/player/get-idpuid") { call ->
            val idpId = call.body.optString("idp_id")
            val ids = call.body.optString("idp_user_id").split(",").toSet()
            result(0).put("data", JSONArray(players.values.mapNotNull { p ->
                p.idps[idpId]?.takeIf { it in ids }?.let { JSONObject().put("idp_user_id", it).put("player_id", p.id) }
            }))
        }

        val provision = "/provision/provision"
        route("$provision/metadata-init-interaction") {
            result(0).put("data", JSONObject()
                .put("hive_country", "KR")
                .put("company", "galvivo")
                .put("company_index", 1)
                .put("game_id", "lostcenturia")
                .put("white_list", JSONArray().put("localhost"))
                .put("oauth_clients_info", JSONArray().put(JSONObject().put("issue_order", "0").put("client_id", "standin-client").put("game_index", "1")))
                .put("maintenance", maintenance))
        }
        route("$provision/integration") { call ->
            val did = call.body.optString("did").takeIf { it.isNotBlank() && it != "null" } ?: nextDid.incrementAndGet().toString()
            result(0).put("data", JSONObject().put("did", did))
        }
        route("$provision/get-agreement") {
            result(0).put("data", JSONObject().put("hive_country", "KR").put("agreement", JSONArray()
                .put(JSONObject().put("type", "terms").put("review_url", "http://localhost:${StandInServer.PORT}/terms/view")
                    .put("url", "http://localhost:${StandInServer.PORT}/terms/agree").put("view_mode", "require").put("show", termsShown))))
        }
        route("$provision/addset-info") { result(0) }
        route("$provision/agreement-determine-base-player") { result(0) }
        route("$provision/add-download") { result(0) }
        route("$provision/get-maintenance") { result(0).put("data", JSONObject().put("maintenance", maintenance)) }
        route("$provision/get-blocked-country") { result(0).put("data", JSONObject()) }
        route("$provision/notice-popup-settle-bill") { result(0) }

        route("/profileapi/v4/profile/get-player") { call ->
            val ids = call.body.optJSONArray("player_id") ?: JSONArray()
            result(0).put("data", JSONArray((0 until ids.length()).mapNotNull { players[ids.optLong(it)] }.map {
                JSONObject().put("player_id", it.id).put("profile_name", it.name).put("profile_img", "http://localhost:${StandInServer.PORT}/profile/${it.id}.png")
            }))
        }
    }

    /** an AuthV4 / Provision / ProfileApi endpoint: a handler answers an Answer or its JSON body */
    private fun route(path: String, handler: (StandInServer.Call) -> Any) =
        StandInServer.route(path, Envelope.SHA256) { call -> handler(call).let { it as? Answer ?: Answer(it as JSONObject) } }

    private fun result(code: Int, message: String = if (code == 0) "success" else "error") =
        JSONObject().put("result_code", code).put("result_msg", message)

    private fun answer(json: JSONObject, player: Player? = null, token: String? = null) =
        Answer(json, headers = if (player != null && token != null) mapOf("Authorization" to token) else emptyMap())

    private fun invalidSession() = Answer(result(7001, "invalid session"))

    /** the blacklist answer when the player or device is on the server's blacklist */
    private fun blocked(playerId: String, did: String): Answer? {
        if (playerId !in blacklist && did !in blacklist) return null
        return Answer(result(2001, "user in blacklist").put("data", JSONObject()
            .put("block_category_title", "Account restricted")
            .put("block_msg", "This account is restricted for breaking the terms of service.")
            .put("block_category_action", 2)
            .put("block_button", "EXIT")))
    }

    private fun newGuest(body: JSONObject): Player {
        val player = Player(nextPlayerId.incrementAndGet(), body.optString("did"))
        player.idps["guest"] = player.did
        players[player.id] = player
        return player
    }

    fun authorized(call: StandInServer.Call): Player? {
        val id = playerTokens[call.headers["authorization"] ?: return null] ?: return null
        return players[id]?.takeIf { call.body.optLong("player_id", id) == id }
    }

    /**
     * a new player token and an authorization code for [player], after the blacklist; a player with refunded
     * purchases not yet repaid (IapRoutes) signs in as a refund user (2300)
     */
    private fun signIn(call: StandInServer.Call, player: Player, data: JSONObject = JSONObject()): Answer {
        blocked(player.id.toString(), call.body.optString("did"))?.let { return it }
        val token = "pt-" + UUID.randomUUID()
        playerTokens[token] = player.id
        val code = "ac-" + UUID.randomUUID()
        codes[code] = player.id to call.body.optString("code_challenge")
        val result = if (IapRoutes.owesRepayment(player.id.toString())) result(2300, "refund user") else result(0)
        return answer(result.put("authorization_code", code).put("data", data.put("player_id", player.id)), player, token)
    }

    /** the IdP user the request proves: a token this server issued, or the Google stand-in's id token */
    private fun verifiedIdpUser(body: JSONObject): String? {
        val idpId = body.optString("idp_id")
        val userId = body.optString("idp_user_id")
        val token = body.optString("idp_token")
        if (userId.isBlank() || token.isBlank()) return null
        if (idpTokens[token] == "$idpId:$userId") return userId
        val claims = runCatching { JSONObject(String(Base64.getUrlDecoder().decode(token.substringAfter('.')))) }.getOrNull()
        return userId.takeIf { claims?.optString("sub") == userId }
    }

    private fun signInIdp(call: StandInServer.Call): Answer {
        val idpId = call.body.optString("idp_id")
        val userId = verifiedIdpUser(call.body) ?: return Answer(result(4002, "invalid idp token"))
        val player = players.values.firstOrNull { it.idps[idpId] == userId }
            ?: newGuest(call.body).also { it.idps.remove("guest"); it.idps[idpId] = userId }
        val list = JSONArray(player.idps.map { (id, user) -> JSONObject().put("idp_id", id).put("idp_user_id", user) })
        return signIn(call, player, JSONObject().put("idp_id", idpId).put("idp_user_id", userId).put("list", list))
    }

    private fun oauthToken(body: JSONObject): Answer {
        val playerId = when (body.optString("grant_type")) {
            "authorization_code" -> {
                val (id, challenge) = codes.remove(body.optString("idp_code")) ?: return Answer(result(4001, "invalid code"))
                val digest = MessageDigest.getInstance("SHA-256").digest(body.optString("code_verifier").toByteArray())
                if (Base64.getUrlEncoder().withoutPadding().encodeToString(digest) != challenge) return Answer(result(4001, "invalid code_verifier"))
                id
            }
            "refresh_token" -> refreshTokens.remove(body.optString("refresh_token")) ?: return Answer(result(7002, "invalid refresh token"))
            else -> return Answer(result(4001, "unsupported grant_type"))
        }
        val access = "at-" + UUID.randomUUID()
        val refresh = "rt-" + UUID.randomUUID()
        accessTokens[access] = playerId
        refreshTokens[refresh] = playerId
        return Answer(result(0).put("data", JSONObject().put("access_token", access).put("refresh_token", refresh).put("expires_in", 3600)))
    }

    private fun connect(call: StandInServer.Call): Answer {
        val player = authorized(call) ?: return invalidSession()
        val idpId = call.body.optString("idp_id")
        val userId = verifiedIdpUser(call.body) ?: return Answer(result(4002, "invalid idp token"))
        val holder = players.values.firstOrNull { it.idps[idpId] == userId }
        if (holder != null && holder.id != player.id) {
            return Answer(result(1002, "conflict player").put("data", JSONObject().put("player_id", holder.id).put("idp_id", idpId).put("idp_user_id", userId)))
        }
        player.idps[idpId] = userId
        return Answer(result(0))
    }

    /** the IdP moves from the conflicting player to the signed-in one */
    private fun selectIdp(call: StandInServer.Call): Answer {
        val player = authorized(call) ?: return invalidSession()
        val other = call.body.optJSONObject("player") ?: return Answer(result(4001, "no player"))
        val idpId = other.optString("idp_id")
        val userId = other.optString("idp_user_id")
        val holder = players[other.optLong("player_id")]
        if (holder == null || holder.idps[idpId] != userId) return Answer(result(4001, "no such conflict"))
        holder.idps.remove(idpId)
        player.idps[idpId] = userId
        return Answer(result(0).put("data", JSONObject().put("player_id", player.id)
            .put("idp_list", JSONArray(player.idps.map { (id, user) -> JSONObject().put("idp_id", id).put("idp_user_id", user) }))))
    }
}
