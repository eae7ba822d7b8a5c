/*
 * Stand-in for the game-services servers (the company's AuthV4, Provision, IAP, promotion, analytics,
 * push, data store, match making and chat servers), which are not here and are not rebuilt. A small
 * HTTP server on this machine (http://localhost:18586, the address the dev zone of
 * protocol/HexUrl.kt points at) answers the endpoints the SDK's jobs call, each in its protocol
 * family's envelope, and keeps what it is told in memory. The routes of each area are in the
 * *Routes objects beside this file.
 */
package com.galvivo.standin

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.security.MessageDigest
import java.util.Base64
import java.util.concurrent.Executors
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec
import org.json.JSONObject

object StandInServer {
    const val PORT = 18586
    private const val LISTENING = "galvivo.standin.listening"

    /** how a protocol family wraps its body; null hash: plain JSON */
    enum class Envelope(val hash: String?, val timestampHeader: String, val signatureHeader: String) {
        /** AuthV4, Provision, Membership, ProfileApi: AES-128 keyed by SHA-256 of the timestamp, signed with SHA-256 */
        SHA256("SHA-256", "TIMESTAMP", "SIGNATURE"),
        /** ActiveUser: the same with MD5 */
        MD5("MD5", "REQ-TIMESTAMP", "REQ-AUTHKEY"),
        /** LoginCenter: the same with SHA-1 */
        SHA1("SHA-1", "Timestamp", "Hash"),
        PLAIN(null, "", "")
    }

    /** one call: the path under its server group, the decoded body, the request headers, the HTTP method, the URL's query */
    class Call(val path: String, val body: JSONObject, val headers: Map<String, String>, val raw: ByteArray, val method: String = "POST", val query: String? = null)

    /** an answer: JSON body, HTTP status, extra headers; [raw] (a page, an image) is sent instead of the body, typed by the Content-Type header */
    class Answer(val body: JSONObject, val status: Int = 200, val headers: Map<String, String> = emptyMap(), val raw: ByteArray? = null)

    private class Route(val envelope: Envelope, val handler: (Call) -> Answer)

    private val routes = LinkedHashMap<String, Route>()
    private var server: HttpServer? = null

    /** [path] is the full path, e.g. "/authv4/auth/signin"; a path ending in a star takes every path under it */
    fun route(path: String, envelope: Envelope, handler: (Call) -> Answer) {
        routes[path] = Route(envelope, handler)
    }

    /** the areas whose endpoints this server answers */
    private val areas: List<() -> Unit> = listOf(
        AnalyticsRoutes::register,
        PromotionRoutes::register,
        IapRoutes::register,
        AuthRoutes::register,
        DeviceManagementRoutes::register,
        DataStoreRoutes::register,
        MatchMakingRoutes::register,
        PushRoutes::register,
        ChatRoutes::register,
        SocialRoutes::register,
    )

    @Synchronized
    fun start() {
        if (server != null && System.getProperties()[LISTENING] === server) return
        if (routes.isEmpty()) areas.forEach { it() }
        // the port is held by this server's copy in an earlier Robolectric sandbox of this JVM: this copy takes it over
        (System.getProperties()[LISTENING] as? HttpServer)?.stop(0)
        server = HttpServer.create(InetSocketAddress("localhost", PORT), 0).apply {
            executor = Executors.newCachedThreadPool()
            createContext("/") { exchange -> serve(exchange) }
            start()
        }
        System.getProperties()[LISTENING] = server
    }

    @Synchronized
    fun stop() {
        server?.let {
            it.stop(0)
            System.getProperties().remove(LISTENING)
        }
        server = null
    }

    private fun find(path: String): Route? = routes[path]
        ?: routes.entries.firstOrNull { it.key.endsWith("/*") && path.startsWith(it.key.dropLast(1)) }?.value

    private fun serve(exchange: HttpExchange) {
        exchange.use {
            val path = exchange.requestURI.path
            val route = find(path)
            if (route == null) {
                exchange.sendResponseHeaders(404, -1)
                return
            }
            val headers = exchange.requestHeaders.entries.associate { it.key.lowercase() to it.value.first() }
            val raw = exchange.requestBody.readBytes()
            val env = route.envelope
            val plain = if (env.hash != null && raw.isNotEmpty()) {
                crypt(Cipher.DECRYPT_MODE, env, headers[env.timestampHeader.lowercase()] ?: "", Base64.getDecoder().decode(raw))
            } else raw
            val body = runCatching { JSONObject(String(plain)) }.getOrDefault(JSONObject())
            val answer = route.handler(Call(path, body, headers, raw, exchange.requestMethod, exchange.requestURI.query))
            val content = answer.raw ?: answer.body.toString().toByteArray()
            answer.headers.forEach { (k, v) -> exchange.responseHeaders.add(k, v) }
            // one request per connection: a kept-alive one the client reuses as the server closes it is reset
            exchange.responseHeaders.add("Connection", "close")
            val out = if (env.hash != null) {
                val timestamp = (System.currentTimeMillis() / 1000).toString()
                exchange.responseHeaders.add(env.timestampHeader, timestamp)
                exchange.responseHeaders.add(env.signatureHeader, hex(digest(env.hash, content)))
                Base64.getEncoder().encode(crypt(Cipher.ENCRYPT_MODE, env, timestamp, content))
            } else content
            if ("Content-Type" !in answer.headers) exchange.responseHeaders.add("Content-Type", if (env.hash != null) "text/plain" else "application/json")
            exchange.sendResponseHeaders(answer.status, out.size.toLong().takeIf { it > 0 } ?: -1)
            if (out.isNotEmpty()) exchange.responseBody.write(out)
        }
    }

    private fun digest(algorithm: String, data: ByteArray) = MessageDigest.getInstance(algorithm).digest(data)

    private fun hex(bytes: ByteArray) = bytes.joinToString("") { "%02x".format(it) }

    /** AES-128/CBC, zero IV, key: the first 16 hex characters of the timestamp's hash (as core.Crypto does it) */
    private fun crypt(mode: Int, env: Envelope, timestamp: String, data: ByteArray): ByteArray {
        val key = hex(digest(env.hash!!, timestamp.toByteArray())).substring(0, 16).toByteArray()
        return Cipher.getInstance("AES/CBC/PKCS5Padding").run {
            init(mode, SecretKeySpec(key, "AES"), IvParameterSpec(ByteArray(16)))
            doFinal(data)
        }
    }
}
