/*
 * Describes one HTTP call: url, method, headers, content type, body bytes and timeouts, with the
 * timeouts read from Configuration when each Request is built. Query parameters are appended to
 * url through addUrlParam. The fields declared in the body hold logging and observer state outside
 * the constructor, so copyMirrorInstance copies them by hand.
 */
package com.galvivo.core

import java.net.URLEncoder
import org.json.JSONObject

data class Request (
    // ---- request
    var url : String,
    var method : MethodType = MethodType.POST,

    // ---- Header
    var header : MutableMap<String, String> = mutableMapOf(),
    var contentType : ContentType = ContentType.TEXT_HTML,

    // ---- body
    var body : ByteArray = byteArrayOf(),

    var readTimeoutSeconds: Int = Configuration.readTimeoutSeconds,
    var connectTimeoutSeconds: Int = Configuration.connectTimeoutSeconds
) {
    // ---- 추가항목
    private var isUrlParamFirst : Boolean = true

    // ---- 로그용 바디.
    var logBody : String? = null
    get() {
        // If no log text was set, the body is decoded as a string on every read. Text that parses
        // as a JSON object, such as {"a":1}, is pretty-printed with four-space indentation; any
        // other text is returned as is.
        return field.isNullOrBlank()
            .let {
                if (it) {
                    try {
                        JSONObject(String(body)).toString(4)
                    }
                    catch (e : Exception) {
                        String(body)
                    }
                } else {
                    field
                }
            }
    }

    // ---- Observer Send 여부
    var sendObserver = false

    var printNetworkLog = true
        get() {
            // Returns true whenever Logger.debugNetworkLog is on, so setting this field to false
            // silences logging only while that flag is off.
            return Logger.debugNetworkLog || field
        }

    enum class MethodType(val value : String) {
        POST("POST"), GET("GET"), DELETE("DELETE"), PUT("PUT")
    }
    enum class ContentType(val value: String) {
        TEXT_HTML("text/html"),
        TEXT_PLAIN("text/plain"),
        URL_ENCODING("application/x-www-form-urlencoded"),
        JSON("application/json"),
        GZIP("gzip"),
        OCTET_STREAM("application/octet-stream"),
        ALL("*/*"),
        NONE("none")
    }

    constructor(url: String, body: ByteArray) : this(url = url, method = MethodType.POST, body = body)
    constructor(url: String, method: MethodType) : this(url = url, method = method, body = byteArrayOf())
    constructor() : this(url = "")

    fun addUrlParam(key : String, value : String) {
        val keyEnc = URLEncoder.encode(key, Charsets.UTF_8.name())
        val valueEnc = URLEncoder.encode(value, Charsets.UTF_8.name())
        if(isUrlParamFirst) {
            isUrlParamFirst = false
            url += "?$keyEnc=$valueEnc"
        }
        else {
            url += "&$keyEnc=$valueEnc"
        }
    }

    fun copyMirrorInstance(mirrorUrl : String = url) : Request {
        // copy() carries only constructor properties and shares the same header map and body
        // array. Without the lines below, the four body-declared fields would fall back to their
        // defaults.
        val result = copy(url = mirrorUrl)

        // These read through the getters, so the copy stores the rendered log text. Its
        // printNetworkLog is already true if Logger.debugNetworkLog was on.
        result.logBody = logBody
        result.sendObserver = sendObserver
        result.printNetworkLog = printNetworkLog
        result.isUrlParamFirst = isUrlParamFirst

        return result
    }

    override fun toString(): String {
        var isFirst = true
        val headerString = with(StringBuffer()){
            for(h in header) {
                // Entries after the first start on a new line indented nine spaces, the width of
                // "header = ", so they line up under the first.
                append(if(isFirst) {
                    isFirst = false
                    ""
                } else {
                    "\n         "
                })
                append(h.key)
                append("=[${h.value}]")
            }

            this.toString()
        }

        return "\n" +
                "\n  [Request] : " +
                "\nurl = ${url}" +
                "\nmethod = ${method}" +
                "\nreadTimeoutSeconds = ${readTimeoutSeconds}" +
                "\nconnectTimeoutSeconds = ${connectTimeoutSeconds}" +
                "\nheader = ${headerString}" +
                "\ncontentType = ${contentType.value}" +
                "\nhuman readable body = \n${logBody}" +
                "\n"
    }

    /**
     * logBody, sendObserver, printNetworkLog and isUrlParamFirst take no part in this comparison.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) {return true}
        if (other !is Request) {return false}

        if (url != other.url) {return false}
        if (method != other.method) {return false}
        if (header != other.header) {return false}
        if (contentType != other.contentType) {return false}
        if (body != other.body) {return false}
        if (readTimeoutSeconds != other.readTimeoutSeconds) {return false}
        if (connectTimeoutSeconds != other.connectTimeoutSeconds) {return false}

        return true
    }

    override fun hashCode(): Int {
        var result = url.hashCode()
        result = 31 * result + method.hashCode()
        result = 31 * result + header.hashCode()
        result = 31 * result + contentType.hashCode()
        // The body contributes by its contents, through contentHashCode.
        result = 31 * result + body.contentHashCode()
        result = 31 * result + readTimeoutSeconds.hashCode()
        result = 31 * result + connectTimeoutSeconds.hashCode()
        return result
    }
}
