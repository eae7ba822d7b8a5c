/*
 * Builds the agreement request for the active-user endpoint and turns its reply into a typed
 * result that also updates global settings. The init block lists the request keys. toCoreRequest
 * points coreRequest at UrlManager.ActiveUser.getAgreement, and toResponse runs the base handling
 * before building GetAgreementResponse. That constructor may seed HiveTime from the reply's Date
 * header. Then, only on success, it copies agreement, company, timezone and OAuth client fields
 * into its own properties and into Configuration, so later code can read them from either place.
 */
package com.galvivo.protocol.activeuser

import com.galvivo.core.Configuration
import com.galvivo.core.HiveKeys
import com.galvivo.core.HiveTime
import com.galvivo.core.Logger
import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.core.put
import com.galvivo.protocol.UrlManager
import java.sql.Timestamp
import java.text.SimpleDateFormat
import java.util.Locale
import org.json.JSONArray
import org.json.JSONObject

internal class GetAgreement : ActiveUser() {
    /**
     * Assigned only in toResponse, so reading it earlier throws
     * UninitializedPropertyAccessException; its setter is internal.
     */
    lateinit var response: GetAgreementResponse internal set

    init {
        // Keys placed in jsonBody for this call; unlike GetConfig it sends app_version_display and
        // omits timestamp and timezone_offset.
        jsonBody.put(HiveKeys.KEY_agreement_sms)
        jsonBody.put(HiveKeys.KEY_agreement_version)
        jsonBody.put(HiveKeys.KEY_api)
        jsonBody.put(HiveKeys.KEY_appid)
        jsonBody.put(HiveKeys.KEY_appversion)
        jsonBody.put(HiveKeys.KEY_app_version_display)
        jsonBody.put(HiveKeys.KEY_country)
        jsonBody.put(HiveKeys.KEY_did)
        jsonBody.put(HiveKeys.KEY_game_language)
        jsonBody.put(HiveKeys.KEY_hive_country)
        jsonBody.put(HiveKeys.KEY_language)
        jsonBody.put(HiveKeys.KEY_mdn)
        jsonBody.put(HiveKeys.KEY_platform)
        jsonBody.put(HiveKeys.KEY_server_id)
        jsonBody.put(HiveKeys.KEY_timezone)
    }

    override fun toCoreRequest(): Request {
        // The URL is set on coreRequest before the base method returns the request.
        coreRequest.url = UrlManager.ActiveUser.getAgreement

        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)

        response = GetAgreementResponse(coreResponse)
    }

    class GetAgreementResponse internal constructor(coreResponse: Response) : ActiveUserResponse(coreResponse) {
        /**
         * These defaults stay in place when the call fails or a section is missing; an agreement
         * object present without show or version gives 0 through optInt instead of -1.
         */
        var agreement_show = -1
        var agreement_version = -1
        var agreement_url= ""
        var agreement_review_url = ""
        var agreement_scheme = ""
        var typeTerms = true
        var agreement_ex_show = -1
        var agreement_ex_url= ""
        var appindex = -1
        var hive_country: String? = ""
        var company = ""
        var companyName = ""
        var gameId = ""
        var primaryClientId = ""
        var gameIndex = ""
        var typeSms = false
        var timezone: JSONObject? = null
        var companyIndex = 0
        var oauthClientsInfo: JSONArray? = null

        init {
            // Take the base time from the server's Date header if none is set yet
            try {
                // Only a response that finds no base time sets it, so an existing value is not
                // moved by later replies.
                if (!HiveTime.isSetBaseTime()) {
                    val date = coreResponse.header["Date"] as String?
                    if (date != null) {
                        // The fixed Locale.US pattern reads the HTTP date form with English day
                        // and month names whatever the device locale is. A header that does not
                        // fit makes parse throw, which is logged as a warning without affecting
                        // success.
                        val sdf = SimpleDateFormat("EEE',' dd' 'MMM' 'yyyy HH':'mm':'ss zzz", Locale.US)
                        val d = sdf.parse(date)
                        if (d != null) {
                            HiveTime.baseTime = Timestamp(d.time)
                        }
                    }
                }
            } catch (e: Exception) {
                Logger.protocolLog(e.toString(), Logger.LogType.Warning)
            }

            // Fields are read only for successful replies; any exception inside marks the result
            // failed with errno -1 but keeps values already copied.
            if (isSuccess) {
                try {
                    var jsonObj: JSONObject?
                    jsonObj = contentJSONObject.optJSONObject("agreement") //"agreement":{"show":1, "version":0, "url":"http://", "review_url":"", "scheme":""},
                    if (jsonObj != null) {
                        agreement_show = jsonObj.optInt("show")
                        agreement_version = jsonObj.optInt("version")
                        agreement_url = jsonObj.optString("url")
                        agreement_review_url = jsonObj.optString("review_url")
                        agreement_scheme = jsonObj.optString("scheme")
                        // optBoolean yields false for a missing flag, so typeTerms loses its true
                        // default when an agreement object arrives without is_show_terms.
                        typeTerms = jsonObj.optBoolean("is_show_terms")
                        typeSms = jsonObj.optBoolean("is_show_sms")
                    }
                    jsonObj = contentJSONObject.optJSONObject("agreement_ex") //"agreement_ex":{"url":"http://"},
                    // Presence of agreement_ex alone decides agreement_ex_show: absent gives 0,
                    // present gives 1 plus its url, which may be empty.
                    if (jsonObj == null) { // If not exists "agreement_ex" tag
                        agreement_ex_show = 0
                    }
                    else {
                        agreement_ex_show = 1
                        agreement_ex_url = jsonObj.optString("url")
                    }

                    // A missing appindex becomes 0 and a missing hive_country an empty string, and
                    // both overwrite Configuration.
                    appindex = contentJSONObject.optInt("appindex")
                    Configuration.appindex = appindex

                    val hiveCountry = contentJSONObject.optString("hive_country")
                    hive_country = hiveCountry
                    Configuration.hiveCountry = hiveCountry

                    jsonObj = contentJSONObject.optJSONObject("timezone")
                    // Configuration.timezone is replaced only when the reply carries a timezone
                    // object, so an earlier value survives otherwise.
                    if (jsonObj != null) {
                        timezone = jsonObj
                        Configuration.timezone = jsonObj
                    }

                    company = contentJSONObject.optString("company")
                    Configuration.company = company

                    companyName = contentJSONObject.optString("company_name")
                    Configuration.companyName = companyName

                    companyIndex = contentJSONObject.optInt("company_index")
                    Configuration.companyIndex = companyIndex

                    gameId = contentJSONObject.optString("game_id")
                    Configuration.gameId = gameId

                    Configuration.minGooglePlayServices = contentJSONObject.optInt("min_google_play_services", 0)

                    val array = contentJSONObject.optJSONArray("oauth_clients_info")
                    if(array != null) {
                        for (i in 0..array.length()) {
                            val obj = array.optJSONObject(i) ?: continue
                            // issue_order is compared as a string, so a numeric 0 also matches. If
                            // several clients have order 0, the last one sets primaryClientId and
                            // gameIndex; if none do, both keep their earlier values.
                            if (obj.optString("issue_order") == "0") {
                                val clientId = obj.optString("client_id")
                                Configuration.primaryClientId = clientId
                                primaryClientId = clientId

                                val gameIndex = obj.optString("game_index")
                                Configuration.gameIndex = gameIndex
                                this.gameIndex = gameIndex
                            }
                        }
                    }
                    oauthClientsInfo = array
                } catch (e: Exception) {
                    Logger.protocolLog(e.toString(), Logger.LogType.Warning)
                    errno = -1
                    error = "[Exception] $e"
                }
            }
        }
    }
}
