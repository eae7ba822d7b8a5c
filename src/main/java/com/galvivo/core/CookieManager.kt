/*
 * Connects java.net cookie handling and app-level cookie reads and writes to the single WebView
 * cookie store. startSync installs a CookieHandler: its get fills each request's "Cookie" header
 * from the WebView store, and its put writes every Set-Cookie or Set-Cookie2 value back into that
 * store. The getCookie overloads parse the store's "name=value; name=value" string and URL-decode
 * the values. setCookie URL-encodes values and writes them with path=/ and the given domain.
 * removeCookie overwrites matching cookies with an expiry in the past, and all four write methods
 * end by flushing the store.
 */
package com.galvivo.core

import java.net.URI
import java.net.URLDecoder
import java.net.URLEncoder
import java.io.UnsupportedEncodingException
import java.nio.charset.StandardCharsets
import java.util.Arrays

object CookieManager {

    //region HttpClient Sync
    fun startSync() {
        // Replaces any other default handler, including one set elsewhere; a repeat call leaves
        // the same instance installed.
        if (java.net.CookieHandler.getDefault() == null || java.net.CookieHandler.getDefault() !== HttpClientCookieHandler) {
            java.net.CookieHandler.setDefault(HttpClientCookieHandler)
        }
    }

    private val HttpClientCookieHandler = object : java.net.CookieHandler() {
        // Obtained when CookieManager is first initialised, and shared by get and put.
        val webViewCookieManager: android.webkit.CookieManager = android.webkit.CookieManager.getInstance()

        override
        fun get(uri: URI?, requestHeaders: Map<String, List<String>>?): Map<String, List<String>> {
            // A missing cookie becomes an empty string, so the returned map always has exactly one
            // "Cookie" entry, which may be empty.
            val cookie = webViewCookieManager.getCookie(uri?.toString()) ?: ""
            return mutableMapOf<String, List<String>>("Cookie" to Arrays.asList(cookie))
        }

        override
        fun put(uri: URI?, responseHeaders: Map<String, List<String>>?) {
            // Header names match case-insensitively, and each value is stored separately under the
            // full URI string.
            responseHeaders?.keys?.forEach { key ->
                if (key.equals("Set-Cookie", ignoreCase = true) || key.equals("Set-Cookie2", ignoreCase = true)) {
                    responseHeaders[key].orEmpty().forEach { value ->
                        webViewCookieManager.setCookie(uri.toString(), value)
                    }
                }
            }
        }
    }

    /**
     * Has an empty body; once startSync has run, the handler stays the default.
     */
    @Deprecated("4.16.4")
    fun stopSync() {
    }
    //endregion

    fun getCookie(domain: String): Map<String, String> {
        val cookieMap = mutableMapOf<String, String>()
        val cookie = android.webkit.CookieManager.getInstance().getCookie(domain) ?: return cookieMap

        // For the store string "a=1; b=x%3Dy; c=", the pieces are "a=1", " b=x%3Dy" and " c=".
        // Limit 2 keeps any later "=" inside the value. Dropping the empty tail leaves "c" with
        // one token, so it is skipped.
        for (value in cookie.split(";".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()) {
            val cookieTokens = value.split("=".toRegex(), 2).dropLastWhile { it.isEmpty() }.toTypedArray()
            if (cookieTokens.size > 1) {
                try {
                    val key = URLDecoder.decode(cookieTokens[0], "UTF-8")
                    val v = URLDecoder.decode(cookieTokens[1], "UTF-8")
                    // Only the single space after each ";" separator is stripped. A decode failure
                    // skips just that pair and logs a warning.
                    var cookieKey = key
                    if (key.startsWith(" "))
                        cookieKey = cookieKey.substring(1)
                    cookieMap[cookieKey] = v
                } catch (e: IllegalArgumentException) {
                    Logger.coreLog("[CookieManager] getCookie() e: ${e.message}", Logger.LogType.Warning)
                } catch (e: UnsupportedEncodingException) {
                    Logger.coreLog("[CookieManager] getCookie() e: ${e.message}", Logger.LogType.Warning)
                }
            }
        }
        return cookieMap
    }

    fun getCookie(domain: String, key: String): List<String> {
        val result: MutableList<String> = mutableListOf()
        val cookie = android.webkit.CookieManager.getInstance().getCookie(domain) ?: return result

        for (value in cookie.split(";".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()) {
            val cookieTokens = value.split("=".toRegex(), 2).dropLastWhile { it.isEmpty() }.toTypedArray()
            // Names are trimmed and compared case-insensitively, so every matching pair is
            // returned, in the order the store lists them.
            if (cookieTokens.size > 1 && key.equals(cookieTokens[0].trim(), true)) {
                val n = cookieTokens[1]
                try {
                    result.add(URLDecoder.decode(n, "UTF-8"))
                } catch (e: IllegalArgumentException) {
                    Logger.coreLog("[CookieManager] getCookie() e: ${e.message}", Logger.LogType.Warning)
                } catch (e: UnsupportedEncodingException) {
                    Logger.coreLog("[CookieManager] getCookie() e: ${e.message}", Logger.LogType.Warning)
                }
            }
        }
        return result
    }

    fun setCookie(domain: String, key: String, value: String) {
        val cookieManager = android.webkit.CookieManager.getInstance()
        cookieManager.setAcceptCookie(true)
        try {
            // Form encoding turns a space into "+" and ";" into "%3B", so the value cannot end the
            // attribute list; getCookie's URLDecoder reverses this. The key and domain are
            // inserted unencoded.
            val v = URLEncoder.encode(value, StandardCharsets.UTF_8.name())
            val cookieValue = String.format("%s=%s; path=/; domain=%s", key, v, domain)
            cookieManager.setCookie(domain, cookieValue)
        } catch (e: Exception) {
            Logger.coreLog("[CookieManager] setCookie() e: ${e.message}", Logger.LogType.Warning)
        }

        syncCookie()
    }

    fun setCookie(domain: String, mapCookie: Map<String, String?>) {
        val cookieManager = android.webkit.CookieManager.getInstance()
        cookieManager.setAcceptCookie(true)
        for ((key, value) in mapCookie) {
            // A null value is written as "key=", which getCookie later skips because it has no
            // value token.
            val v = value ?: ""
            try {
                val encrpytNew = URLEncoder.encode(v, StandardCharsets.UTF_8.name())
                // Unlike the single-entry overload, this string ends with a trailing ";". A
                // failing entry is logged and the loop continues.
                val cookieValue = String.format("%s=%s; path=/; domain=%s;", key, encrpytNew, domain)
                cookieManager.setCookie(domain, cookieValue)
            } catch (e: Exception) {
                Logger.coreLog("[CookieManager] setCookie() e: ${e.message}", Logger.LogType.Warning)
            }
        }

        syncCookie()
    }

    fun removeCookie(domain: String, key: String) {
        val cookieManager = android.webkit.CookieManager.getInstance()
        cookieManager.setAcceptCookie(true)

        val oldCookie = cookieManager.getCookie(domain) ?: return
        val oldCookies = oldCookie.split(";".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
        for (cookie in oldCookies) {
            // Only tokens[0], the name, is used, so splitting without a limit does not matter
            // here.
            val tokens = cookie.split("=".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
            if (tokens.isNotEmpty() && key.equals(tokens[0].trim(), true)) {
                // Produces "name=;expires=Sat, 1 Jan 2000 00:00:01 UTC;". An empty value with a
                // past expiry removes the cookie.
                val expiredValue = tokens[0].trim { it <= ' ' } + "=" + ";expires=Sat, 1 Jan 2000 00:00:01 UTC;"
                cookieManager.setCookie(domain, expiredValue)
                // The second write adds path=/ and the domain, matching the attributes setCookie
                // uses.
                cookieManager.setCookie(domain, "$expiredValue path=/; domain=$domain;")
            }
        }

        syncCookie()
    }

    /**
     * Expires every cookie the store returns for the domain, in the same two-write way as the
     * keyed overload.
     */
    fun removeCookie(domain: String) {
        val cookieManager = android.webkit.CookieManager.getInstance()
        cookieManager.setAcceptCookie(true)

        val oldCookie = cookieManager.getCookie(domain) ?: return
        val oldCookies = oldCookie.split(";".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
        for (cookie in oldCookies) {
            val tokens = cookie.split("=".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
            if (tokens.isNotEmpty()) {
                val expiredValue = tokens[0].trim { it <= ' ' } + "=" + ";expires=Sat, 1 Jan 2000 00:00:01 UTC;"
                cookieManager.setCookie(domain, expiredValue)
                cookieManager.setCookie(domain, "$expiredValue path=/; domain=$domain;")
            }
        }

        syncCookie()
    }

    private fun syncCookie() {
        // Writes the in-memory store to persistent storage so the changes survive the process.
        android.webkit.CookieManager.getInstance().flush()
    }
}
