/*
 * Exposes analytics operations to a caller that exchanges JSON. Each public method takes a target
 * and a request JSONObject, reads its parameters with opt getters, and calls the like-named static
 * method on the Analytics class in the parent package. Methods with a synchronous result return
 * the string form of a HivePlugin.createResponse object with that value added; the others return
 * an empty string. The two consent-mode methods finish later: their listener builds a response
 * from the error and status list and sends it through the stored ICallEngine under the same
 * target.
 */
package com.galvivo.plugin;

import com.galvivo.ResultAPI;
import com.galvivo.analytics.provider.attributes.AnalyticsAttributes;

import java.util.Currency;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Analytics {

    /**
     * Set once by the constructor and read only inside the consent-mode listeners, where it
     * delivers their later results.
     */
    private ICallEngine callEngine;

    public Analytics(ICallEngine callEngine) {
        this.callEngine = callEngine;
    }
    public String sendAnalyticsLog(String target, JSONObject json) {

        // A missing logData key makes optJSONObject return null, and that null is passed on as is.
        boolean sendAnalyticsLog = com.galvivo.Analytics.sendAnalyticsLog(json.optJSONObject("logData"));

        JSONObject jsonRes = HivePlugin.createResponse(null, json);
        // put declares JSONException; the exception is swallowed so the response is still
        // returned, just without the field.
        try {
            jsonRes.put("sendAnalyticsLog", sendAnalyticsLog);
        } catch (Exception e) {
        }

        String ret = jsonRes.toString();
        return ret;
    }
    public String setEnableTracker(String target, JSONObject json) {

        // valueOf needs the exact enum constant name, so a missing or misspelled trackingType
        // throws IllegalArgumentException, which is not caught here. isEnable is false when
        // absent.
        com.galvivo.Analytics.setEnableTracker(com.galvivo.Analytics.TrackingType.valueOf(json.optString("trackingType")), json.optBoolean("isEnable"));

        // An empty string means this call has no synchronous result.
        String ret = "";
        return ret;
    }
    public String setEnableTrackerWithName(String target, JSONObject json) {

        com.galvivo.Analytics.setEnableTrackerWithName(json.optString("name"), json.optBoolean("isEnable"));

        String ret = "";
        return ret;
    }
    public String sendEvent(String target, JSONObject json) {

        com.galvivo.Analytics.sendEvent(json.optString("eventName"));

        String ret = "";
        return ret;
    }
    public String sendEventWithAttributes(String target, JSONObject json) {

        String eventName = json.optString("eventName");

        JSONObject attributes = json.optJSONObject("attributes");
        JSONObject moduleSpecificAttributes = new JSONObject();
        JSONObject customAttributes = new JSONObject();

        // Each sub-object is optional. If it is absent or not a JSON object, getJSONObject throws
        // and the empty object created above is kept, so AnalyticsAttributes always receives two
        // non-null objects.
        if(attributes != null) {
            try {
                moduleSpecificAttributes = attributes.getJSONObject("moduleSpecificAttributes");
            } catch (JSONException e) {
            }
            try {
                customAttributes = attributes.getJSONObject("customAttributes");
            } catch (JSONException e) {
            }
        }

        com.galvivo.Analytics.sendEventWithAttributes(eventName, new AnalyticsAttributes(moduleSpecificAttributes, customAttributes));

        String ret = "";
        return ret;
    }
    public String sendAdRevenueEvent(String target, JSONObject json) {

        JSONObject analyticsAdRevenueObj = json.optJSONObject("analyticsAdRevenue");
        // Expects the request to carry an analyticsAdRevenue object. revenue defaults to 0 and
        // currency to USD when those keys are absent.
        double optRevenue = analyticsAdRevenueObj.optDouble("revenue", 0);
        String optAdPlatform = analyticsAdRevenueObj.optString("adPlatform");
        String optAdUnitId = analyticsAdRevenueObj.optString("adUnitId");
        String optAdType = analyticsAdRevenueObj.optString("adType");
        String optAdPlacement = analyticsAdRevenueObj.optString("adPlacement");
        String optCurrency = analyticsAdRevenueObj.optString("currency", "USD");

        com.galvivo.Analytics.AnalyticsAdRevenue analyticsAdRevenue = new com.galvivo.Analytics.AnalyticsAdRevenue();
        analyticsAdRevenue.setRevenue(optRevenue);
        analyticsAdRevenue.setAdPlatform(optAdPlatform);
        analyticsAdRevenue.setAdUnitId(optAdUnitId);
        analyticsAdRevenue.setAdType(optAdType);
        analyticsAdRevenue.setAdPlacement(optAdPlacement);
        // Starts from the Locale.US currency and replaces it only when optCurrency is a valid
        // code. For example, "EUR" replaces it, while "XYZ1" makes getInstance throw and the US
        // code is kept.
        Currency currencyObj = Currency.getInstance(Locale.US);
        try {
            currencyObj = Currency.getInstance(optCurrency);
        }catch(Exception ignored){}
        analyticsAdRevenue.setCurrency(currencyObj.getCurrencyCode());

        com.galvivo.Analytics.sendAdRevenueEvent(analyticsAdRevenue);

        String ret = "";
        return ret;
    }
    public String getRemainAnalyticsLogCount(String target, JSONObject json) {

        int remainAnalyticsLogCount = com.galvivo.Analytics.getRemainAnalyticsLogCount();

        // The count is added under a key equal to the method name; a failed put leaves only the
        // base response.
        JSONObject jsonRes = HivePlugin.createResponse(null, json);
        try {
            jsonRes.put("getRemainAnalyticsLogCount", remainAnalyticsLogCount);
        } catch (Exception e) {
        }

        String ret = jsonRes.toString();
        return ret;
    }
    public String sendUserEntryFunnelsLogs(String target, JSONObject json) {

        com.galvivo.Analytics.sendUserEntryFunnelsLogs(json.optString("funnelTrack"), json.optString("optionTag"));

        String ret = "";
        return ret;
    }
    public String setConsent(String target, JSONObject json) {

        String providerName = json.optString("providerName");
        // settings arrives as a JSON string, not an object. Text that is missing or cannot be
        // parsed leaves the empty object, so setConsent then receives an empty map.
        String strSettings = json.optString("settings");
        JSONObject settings = new JSONObject();
        try {
            settings = new JSONObject(strSettings);
        }catch(Exception e){}

        Map<String, String> consentSettings = new HashMap<>();
        Iterator<String> it = settings.keys();
        while(it.hasNext()) {
            String key = it.next();
            // optString turns non-string values into text; for example, {"ads":1} is stored as
            // "1".
            String value = settings.optString(key);
            consentSettings.put(key, value);
        }
        com.galvivo.Analytics.setConsent(providerName, consentSettings);

        String ret = "";
        return ret;
    }
    public String getConsent(String target, JSONObject json) {

        Map<String, String> consent = com.galvivo.Analytics.getConsent(json.optString("providerName"));

        JSONObject jsonRes = HivePlugin.createResponse(null, json);
        JSONObject settings = new JSONObject();
        // Any exception while copying the entries leaves the response without a settings field.
        try {
            for(String key : consent.keySet()) {
                String value = consent.get(key);
                settings.put(key, value);
            }
            // settings is sent as a string holding JSON, the same form that setConsent reads.
            jsonRes.put("settings", settings.toString());
        } catch (Exception e) {
        }
        String ret = jsonRes.toString();
        return ret;
    }
    public String showConsentModeIfRequire(String target, JSONObject json) {

        // checkCmp is false when absent, and a missing consentMode key passes null to fromJson.
        boolean checkCmp = json.optBoolean("checkCmp");
        JSONObject consentModeObj = json.optJSONObject("consentMode");
        com.galvivo.Analytics.ConsentMode consentMode = com.galvivo.Analytics.ConsentMode.Companion.fromJson(consentModeObj);

        // Invoked later with the outcome; this method's own return value never carries it.
        com.galvivo.Analytics.ConsentModeListener listener = new com.galvivo.Analytics.ConsentModeListener() {
            @Override
            public void onConsentModeDismissed(ResultAPI error, List<com.galvivo.Analytics.ConsentMode.ConsentStatus> statusList) {
                JSONObject jsonRes = HivePlugin.createResponse(error, json);
                JSONArray statusArray = new JSONArray();
                try {
                    // If serializing the statuses throws, statusList is left out but the response
                    // is still sent.
                    for (com.galvivo.Analytics.ConsentMode.ConsentStatus status : statusList) {
                        statusArray.put(status.toJson());
                    }

                    jsonRes.put("statusList", statusArray);
                } catch (Exception e) {
                }

                String retStr = jsonRes.toString();
                // The target from the original call is passed back unchanged along with the
                // response.
                callEngine.callEngine(target, retStr);
            }
        };
        // Returns right away; the result arrives only through the listener.
        com.galvivo.Analytics.showConsentModeIfRequire(checkCmp, consentMode, listener);

        String ret = "";
        return ret;
    }
    public String showConsentMode(String target, JSONObject json) {

        JSONObject consentModeObj = json.optJSONObject("consentMode");
        com.galvivo.Analytics.ConsentMode consentMode = com.galvivo.Analytics.ConsentMode.Companion.fromJson(consentModeObj);

        // Builds the same response shape as the listener above: the error result plus a statusList
        // array, sent to the original target.
        com.galvivo.Analytics.ConsentModeListener listener = new com.galvivo.Analytics.ConsentModeListener() {
            @Override
            public void onConsentModeDismissed(ResultAPI error, List<com.galvivo.Analytics.ConsentMode.ConsentStatus> statusList) {
                JSONObject jsonRes = HivePlugin.createResponse(error, json);
                JSONArray statusArray = new JSONArray();
                try {
                    for (com.galvivo.Analytics.ConsentMode.ConsentStatus status : statusList) {
                        statusArray.put(status.toJson());
                    }

                    jsonRes.put("statusList", statusArray);
                } catch (Exception e) {
                }

                String retStr = jsonRes.toString();
                callEngine.callEngine(target, retStr);
            }
        };
        // No checkCmp flag is passed here, unlike showConsentModeIfRequire; the result again comes
        // only through the listener.
        com.galvivo.Analytics.showConsentMode(consentMode, listener);

        String ret = "";
        return ret;
    }

}
