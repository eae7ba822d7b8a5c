/*
 * Fetches agreement data for an app and device: the constructor puts app, device, MDN, agreement
 * and certification keys into jsonBody, and toCoreRequest targets the get-agreement URL.
 * GetAgreementResponse pulls hive country, the agreement list, a terms review URL and maintenance
 * info out of the data object.
 */
package com.galvivo.protocol.provision

import com.galvivo.core.HiveKeys
import com.galvivo.core.Logger
import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.core.put
import com.galvivo.protocol.UrlManager
import org.json.JSONArray

/**
 * Provision - GetAgreement
 */
internal class GetAgreement : Provision() {

    lateinit var response: GetAgreementResponse

    /**
     * Open so AgreementDetermineBasePlayer's response reuses this parsing; every field keeps its
     * default when isSuccess is false or data is missing.
     */
    open class GetAgreementResponse(coreResponse: Response) :
        ProvisionResponse(coreResponse) {

        var hiveCountry = ""

        var reviewUrl = ""

        var agreementJsonArray: JSONArray? = null

        var maintenanceInfoJsonArray: JSONArray? = null

        init {
            if (isSuccess) {
                try {
                    contentJSONObject.optJSONObject("data")?.let { dataJsonObject ->
                        dataJsonObject.optString("hive_country")?.let {
                            // optString yields an empty string, not null, for a missing key, so
                            // this let always runs and hiveCountry becomes "" in that case.
                            hiveCountry = it
                        }
                        dataJsonObject.optJSONArray("agreement")
                            ?.let { agreementArray ->
                                agreementJsonArray = agreementArray
                                val agreementSize = agreementArray.length()
                                // Later matches overwrite earlier ones, so the last terms entry
                                // with a non-blank review_url wins: terms "a", privacy "b", terms
                                // "" gives "a".
                                for (index in 0 until agreementSize) {
                                    // Non-object entries give null here and are skipped;
                                    // agreementJsonArray still holds the full array, non-terms
                                    // entries included.
                                    agreementArray.optJSONObject(index)
                                        ?.let { agreementJsonObject ->
                                            val type =
                                                agreementJsonObject.optString(
                                                    "type"
                                                )
                                            val url =
                                                agreementJsonObject.optString(
                                                    "review_url"
                                                )
                                            // only a non-blank terms URL replaces the review URL
                                            when (type) {
                                                "terms" -> {
                                                    if (url.isNotBlank()) {
                                                        reviewUrl = url
                                                    }
                                                }
                                            }
                                        }
                                }
                            }
                        // Assigned directly, so it is null when maintenance is absent or not an
                        // array.
                        maintenanceInfoJsonArray =
                            dataJsonObject.optJSONArray("maintenance")
                    }
                } catch (e: Exception) {
                    Logger.protocolLog(e.toString(), Logger.LogType.Warning)
                    // On any parse error, the result code and message are overwritten; fields set
                    // before the failure keep their values.
                    resultCode = -1
                    resultMsg = "[Exception] $e"
                }
            }
        }
    }

    override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.Provision.getAgreement
        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = GetAgreementResponse(coreResponse)
    }

    init {
        put(jsonBody, HiveKeys.KEY_appid)
        put(jsonBody, HiveKeys.KEY_did)
        put(jsonBody, HiveKeys.KEY_is_exist_mdn)
        put(jsonBody, HiveKeys.KEY_mdn)
        put(jsonBody, HiveKeys.KEY_agreement)
        put(jsonBody, HiveKeys.KEY_hive_certification_key)
    }
}
