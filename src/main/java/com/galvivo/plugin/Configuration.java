/*
 * Exposes the process-wide com.galvivo.Configuration.INSTANCE to a caller that names a method and
 * passes a JSON object, and returns the outcome as a string. Most getters build a base response
 * with HivePlugin.createResponse(null, jsonParam), add the value under a key equal to the method
 * name, and return the JSON text. Setters read their input from jsonParam, pass it to the
 * singleton, and return an empty string. getMetaData is the only asynchronous method: it returns
 * at once and later delivers its response through the injected ICallEngine to the same
 * targetObject. Most JSON-building failures are caught and ignored, so the caller then receives
 * the base response without the value key.
 */
package com.galvivo.plugin;

import com.galvivo.Permission;
import com.galvivo.ResultAPI;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no configuration state of its own; every read and write goes to the shared singleton, so
 * changes made here are seen by any other code that uses it.
 */
public class Configuration {

    /**
     * Used only by the getMetaData callback, to push a result back to the caller after the initial
     * call has already returned.
     */
    private ICallEngine callEngine;
    public Configuration(ICallEngine callEngine){
        this.callEngine = callEngine;
    }

    /**
     * Builds one snapshot from the root configuration map plus the SDK version. Only the keys
     * listed below are copied. In org.json, put with a null value removes the key, so a setting
     * absent from the map is left out of "config" rather than sent as null.
     */
    public String getConfiguration(String targetObject, JSONObject jsonParam) {
        JSONObject response = HivePlugin.createResponse(null, jsonParam);
        try {
            JSONObject config = new JSONObject();
            Map<String, Object> rootConfig = com.galvivo.Configuration.INSTANCE.getConfiguration();
            config.put("hiveSDKVersion", com.galvivo.Configuration.INSTANCE.getHiveSDKVersion());
            config.put("appId", rootConfig.get("appId"));
            config.put("serverId", rootConfig.get("serverId"));
            config.put("zone", rootConfig.get("zone"));
            config.put("useLog", rootConfig.get("useLog"));
            config.put("useAgeGateU13", rootConfig.get("useAgeGateU13"));
            config.put("gameLanguage", rootConfig.get("gameLanguage"));
            config.put("permissions", rootConfig.get("permissions"));
            config.put("company", rootConfig.get("company"));
            config.put("channel", rootConfig.get("channel"));
            config.put("market", rootConfig.get("market"));
            config.put("httpConnectTimeout", rootConfig.get("httpConnectTimeout"));
            config.put("httpReadTimeout", rootConfig.get("httpReadTimeout"));
            config.put("maxGameLogSize", rootConfig.get("maxGameLogSize"));
            config.put("trackers", rootConfig.get("trackers"));
            config.put("systemUI", rootConfig.get("systemUI"));
            // The snapshot is nested under "getConfiguration" instead of being merged into the top
            // level, so it cannot clash with the fields that createResponse adds.
            response.put("getConfiguration", config);
        } catch (Exception e){
        }
        // If anything above throws, including the map lookup itself, the base response is returned
        // without a "getConfiguration" entry, and the caller gets no error field explaining why.
        return response.toString();
    }

    /**
     * Typical getter: the value goes under a key that matches the method name, so a caller can
     * find it without knowing the method it called.
     */
    public String getHiveSDKVersion(String targetObject, JSONObject jsonParam) {
        JSONObject response = HivePlugin.createResponse(null, jsonParam);
        try {
            response.put("getHiveSDKVersion", com.galvivo.Configuration.INSTANCE.getHiveSDKVersion());
        } catch (Exception e){
        }
        return response.toString();
    }

    public String getReferenceSDKVersion(String targetObject, JSONObject jsonParam) {
        JSONObject response = HivePlugin.createResponse(null, jsonParam);
        try {
            response.put("getReferenceSDKVersion", com.galvivo.Configuration.INSTANCE.getReferenceSDKVersion());
        } catch (Exception e){
        }
        return response.toString();
    }

    public String getAppId(String targetObject, JSONObject jsonParam) {
        JSONObject response = HivePlugin.createResponse(null, jsonParam);
        try {
            response.put("getAppId", com.galvivo.Configuration.INSTANCE.getAppId());
        } catch (Exception e){
        }
        return response.toString();
    }

    public String setAppId(String targetObject, JSONObject jsonParam) {
        // optString returns an empty string when the key is missing, and that empty string is
        // passed to the singleton as the new app id.
        String value = jsonParam.optString("setAppId");
        com.galvivo.Configuration.INSTANCE.setAppId(value);
        return "";
    }

    public String getZone(String targetObject, JSONObject jsonParam) {
        JSONObject response = HivePlugin.createResponse(null, jsonParam);
        try {
            // name() sends the enum constant's identifier. A null zone would throw inside the try,
            // which leaves "getZone" out of the response.
            response.put("getZone", com.galvivo.Configuration.INSTANCE.getZone().name());
        } catch (Exception e){
        }
        return response.toString();
    }

    public String setZone(String targetObject, JSONObject jsonParam) {
        // Upper-casing lets lowercase input match the enum constant names, and Locale.US keeps the
        // casing the same on devices set to other locales, such as Turkish. A missing or unknown
        // value makes valueOf throw IllegalArgumentException. This is not caught here, so it
        // propagates to the caller and the zone stays unchanged.
        com.galvivo.Configuration.ZoneType value = com.galvivo.Configuration.ZoneType.valueOf(jsonParam.optString("setZone").toUpperCase(Locale.US));
        com.galvivo.Configuration.INSTANCE.setZone(value);
        return "";
    }

    public String getServerId(String targetObject, JSONObject jsonParam) {
        JSONObject response = HivePlugin.createResponse(null, jsonParam);
        try {
            response.put("getServerId", com.galvivo.Configuration.INSTANCE.getServerId());
        } catch (Exception e){
        }
        return response.toString();
    }

    public String setServerId(String targetObject, JSONObject jsonParam) {
        String value = jsonParam.optString("setServerId");
        com.galvivo.Configuration.INSTANCE.setServerId(value);
        return "";
    }

    public String updateServerId(String targetObject, JSONObject jsonParam) {
        // Same input pattern as setServerId, but it calls the singleton's updateServerId, and the
        // input key is "updateServerId".
        String value = jsonParam.optString("updateServerId");
        com.galvivo.Configuration.INSTANCE.updateServerId(value);
        return "";
    }

    public String setGameLanguage(String targetObject, JSONObject jsonParam) {
        String value = jsonParam.optString("setGameLanguage");
        // Unlike most methods, this starts from an empty JSONObject rather than createResponse, so
        // the reply holds only the echoed value and none of the common response fields.
        JSONObject response = new JSONObject();
        try {
            com.galvivo.Configuration.INSTANCE.setGameLanguage(value);
            response.put("setGameLanguage", value);
        } catch (Exception e){
        }
        // If the singleton throws, the reply is "{}". That lets a caller tell failure apart from
        // success, which echoes the value.
        return response.toString();
    }

    public String updateGameLanguage(String targetObject, JSONObject jsonParam) {
        String value = jsonParam.optString("updateGameLanguage");
        // Same echo pattern as setGameLanguage. The reply is "{}" when the update throws.
        JSONObject response = new JSONObject();
        try {
            com.galvivo.Configuration.INSTANCE.updateGameLanguage(value);
            response.put("updateGameLanguage", value);
        } catch (Exception e){
        }
        return response.toString();
    }

    public String getUseLog(String targetObject, JSONObject jsonParam) {
        JSONObject response = HivePlugin.createResponse(null, jsonParam);
        try {
            response.put("getUseLog", com.galvivo.Configuration.INSTANCE.getUseLog());
        } catch (Exception e){
        }
        return response.toString();
    }

    public String setUseLog(String targetObject, JSONObject jsonParam) {
        // optBoolean yields false when the key is missing or not a boolean, and it also accepts
        // the strings "true" and "false". A bad input therefore turns logging off instead of
        // failing.
        Boolean value = jsonParam.optBoolean("setUseLog");
        com.galvivo.Configuration.INSTANCE.setUseLog(value);
        return "";
    }

    public String getAgeGateU13(String targetObject, JSONObject jsonParam) {
        JSONObject response = HivePlugin.createResponse(null, jsonParam);
        try {
            response.put("getAgeGateU13", com.galvivo.Configuration.INSTANCE.getAgeGateU13());
        } catch (Exception e){
        }
        return response.toString();
    }

    public String setAgeGateU13(String targetObject, JSONObject jsonParam) {
        // As with setUseLog, a missing or malformed value is read as false.
        Boolean value = jsonParam.optBoolean("setAgeGateU13");
        com.galvivo.Configuration.INSTANCE.setAgeGateU13(value);
        return "";
    }

    public String getAgeGateU16Agree(String targetObject, JSONObject jsonParam) {
        JSONObject response = HivePlugin.createResponse(null, jsonParam);
        try {
            response.put("getAgeGateU16Agree", com.galvivo.Configuration.INSTANCE.getAgeGateU16Agree());
        } catch (Exception e){
        }
        return response.toString();
    }

    public String getLegalGuardianConsentAgree(String targetObject, JSONObject jsonParam) {
        JSONObject response = HivePlugin.createResponse(null, jsonParam);
        try {
            response.put("getLegalGuardianConsentAgree", com.galvivo.Configuration.INSTANCE.getLegalGuardianConsentAgree());
        } catch (Exception e){
        }
        return response.toString();
    }

    public String getPermissions(String targetObject, JSONObject jsonParam) {
        JSONObject response = HivePlugin.createResponse(null, jsonParam);
        try {
            // The map's values are declared as Object and cast to Boolean below. One non-Boolean
            // value throws ClassCastException, which drops the whole "getPermissions" entry, not
            // just that permission.
            Map<com.galvivo.Configuration.HIVEPermissionType, Object> permissions = com.galvivo.Configuration.INSTANCE.getPermissions();
            JSONObject permissionValue = new JSONObject();
            for(com.galvivo.Configuration.HIVEPermissionType permission : permissions.keySet()) {
                Boolean value = (Boolean) permissions.get(permission);
                // Keys are written with the enum's toString, which is the form setPermissions
                // expects back through valueOf, as long as toString is not overridden.
                permissionValue.put(permission.toString(), value);
            }
            response.put("getPermissions", permissionValue);
        } catch (Exception e){
        }
        return response.toString();
    }

    public String setPermissions(String targetObject, JSONObject jsonParam) {
        Map<com.galvivo.Configuration.HIVEPermissionType, Boolean> values = new HashMap<>();
        try {
            // The "setPermissions" field is itself a JSON string and is parsed a second time here.
            // A missing field or unparseable text throws JSONException. That is caught, and the
            // map passed on is empty or only partly filled.
            JSONObject jsonValues = new JSONObject(jsonParam.getString("setPermissions"));
            Iterator<?> keys = jsonValues.keys();
            while (keys.hasNext()) {
                String key = keys.next().toString();
                // An unknown permission name makes valueOf throw IllegalArgumentException, which
                // the JSONException catch does not cover, so it propagates. In that case
                // setPermissions is never called. A non-boolean value, by contrast, is caught, and
                // the entries read before it are still applied.
                values.put(com.galvivo.Configuration.HIVEPermissionType.valueOf(key), jsonValues.getBoolean(key));
            }
        } catch (JSONException e){
        }
        com.galvivo.Configuration.INSTANCE.setPermissions(values);
        return "";
    }

    public String getCompany(String targetObject, JSONObject jsonParam) {
        JSONObject response = HivePlugin.createResponse(null, jsonParam);
        try {
            response.put("getCompany", com.galvivo.Configuration.INSTANCE.getCompany());
        } catch (Exception e){
        }
        return response.toString();
    }

    public String setCompany(String targetObject, JSONObject jsonParam) {
        String value = jsonParam.optString("setCompany");
        com.galvivo.Configuration.INSTANCE.setCompany(value);
        return "";
    }

    public String getHttpConnectTimeout(String targetObject, JSONObject jsonParam) {
        JSONObject response = HivePlugin.createResponse(null, jsonParam);
        try {
            response.put("getHttpConnectTimeout", com.galvivo.Configuration.INSTANCE.getHttpConnectTimeout());
        } catch (Exception e){
        }
        return response.toString();
    }

    public String setHttpConnectTimeout(String targetObject, JSONObject jsonParam) {
        // optInt returns 0 when the key is missing or not numeric, so an absent value sets a
        // timeout of 0 rather than leaving the current one in place.
        Integer value = jsonParam.optInt("setHttpConnectTimeout");
        com.galvivo.Configuration.INSTANCE.setHttpConnectTimeout(value);
        return "";
    }

    public String getHttpReadTimeout(String targetObject, JSONObject jsonParam) {
        JSONObject response = HivePlugin.createResponse(null, jsonParam);
        try {
            response.put("getHttpReadTimeout", com.galvivo.Configuration.INSTANCE.getHttpReadTimeout());
        } catch (Exception e){
        }
        return response.toString();
    }

    public String setHttpReadTimeout(String targetObject, JSONObject jsonParam) {
        // Same defaulting as setHttpConnectTimeout: a missing value becomes 0.
        Integer value = jsonParam.optInt("setHttpReadTimeout");
        com.galvivo.Configuration.INSTANCE.setHttpReadTimeout(value);
        return "";
    }

    public String getMaxGameLogSize(String targetObject, JSONObject jsonParam) {
        JSONObject response = HivePlugin.createResponse(null, jsonParam);
        try {
            response.put("getMaxGameLogSize", com.galvivo.Configuration.INSTANCE.getMaxGameLogSize());
        } catch (Exception e){
        }
        return response.toString();
    }

    public String setMaxGameLogSize(String targetObject, JSONObject jsonParam) {
        // A missing or non-numeric value is stored as 0.
        Integer value = jsonParam.optInt("setMaxGameLogSize");
        com.galvivo.Configuration.INSTANCE.setMaxGameLogSize(value);
        return "";
    }

    public String getHiveCountry(String targetObject, JSONObject jsonParam) {
        JSONObject response = HivePlugin.createResponse(null, jsonParam);
        try {
            response.put("getHiveCountry", com.galvivo.Configuration.INSTANCE.getHiveCountry());
        } catch (Exception e){
        }
        return response.toString();
    }

    public String getChannel(String targetObject, JSONObject jsonParam) {
        JSONObject response = HivePlugin.createResponse(null, jsonParam);
        try {
            response.put("getChannel", com.galvivo.Configuration.INSTANCE.getChannel());
        } catch (Exception e){
        }
        return response.toString();
    }

    public String setChannel(String targetObject, JSONObject jsonParam) {
        String value = jsonParam.optString("setChannel");
        com.galvivo.Configuration.INSTANCE.setChannel(value);
        return "";
    }

    public String getMarket(String targetObject, JSONObject jsonParam) {
        JSONObject response = HivePlugin.createResponse(null, jsonParam);
        try {
            response.put("getMarket", com.galvivo.Configuration.INSTANCE.getMarket());
        } catch (Exception e){
        }
        return response.toString();
    }

    public String setMarket(String targetObject, JSONObject jsonParam) {
        String value = jsonParam.optString("setMarket");
        com.galvivo.Configuration.INSTANCE.setMarket(value);
        return "";
    }

    public String getHiveTimeZone(String targetObject, JSONObject jsonParam) {
        JSONObject response = HivePlugin.createResponse(null, jsonParam);
        try {
            response.put("getHiveTimeZone", com.galvivo.Configuration.INSTANCE.getHiveTimeZone());
        } catch (Exception e){
        }
        return response.toString();
    }

    public String getQQAppId(String targetObject, JSONObject jsonParam) {
        JSONObject response = HivePlugin.createResponse(null, jsonParam);
        try {
            response.put("getQQAppId", com.galvivo.Configuration.INSTANCE.getQqAppId());
        } catch (Exception e){
        }
        return response.toString();
    }

    public String getSystemUI(String targetObject, JSONObject jsonParam) {
        JSONObject response = HivePlugin.createResponse(null, jsonParam);
        try {
            response.put("getSystemUI", com.galvivo.Configuration.INSTANCE.getSystemUI());
        } catch (Exception e){
        }
        return response.toString();
    }

    public String setSystemUI(String targetObject, JSONObject jsonParam) {
        // optInt gives 0 for a missing value. A fractional number is truncated, for example 3.9
        // becomes 3.
        Integer value = jsonParam.optInt("setSystemUI");
        com.galvivo.Configuration.INSTANCE.setSystemUI(value);
        return "";
    }

    public String getAnalyticsSendLimit(String targetObject, JSONObject jsonParam) {
        JSONObject response = HivePlugin.createResponse(null, jsonParam);
        try {
            response.put("getAnalyticsSendLimit", com.galvivo.Configuration.INSTANCE.getAnalyticsSendLimit());
        } catch (Exception e){
        }
        return response.toString();
    }

    public String setAnalyticsSendLimit(String targetObject, JSONObject jsonParam) {
        // Missing input sets the limit to 0. How the singleton treats 0 is decided there.
        Integer value = jsonParam.optInt("setAnalyticsSendLimit");
        com.galvivo.Configuration.INSTANCE.setAnalyticsSendLimit(value);
        return "";
    }

    public String getAnalyticsQueueLimit(String targetObject, JSONObject jsonParam) {
        JSONObject response = HivePlugin.createResponse(null, jsonParam);
        try {
            response.put("getAnalyticsQueueLimit", com.galvivo.Configuration.INSTANCE.getAnalyticsQueueLimit());
        } catch (Exception e){
        }
        return response.toString();
    }

    public String setAnalyticsQueueLimit(String targetObject, JSONObject jsonParam) {
        // Same 0 default as the send limit.
        Integer value = jsonParam.optInt("setAnalyticsQueueLimit");
        com.galvivo.Configuration.INSTANCE.setAnalyticsQueueLimit(value);
        return "";
    }

    public String getAnalyticsSendCycleSeconds(String targetObject, JSONObject jsonParam) {
        JSONObject response = HivePlugin.createResponse(null, jsonParam);
        try {
            response.put("getAnalyticsSendCycleSeconds", com.galvivo.Configuration.INSTANCE.getAnalyticsSendCycleSeconds());
        } catch (Exception e){
        }
        return response.toString();
    }

    public String setAnalyticsSendCycleSeconds(String targetObject, JSONObject jsonParam) {
        // The explicit default of 0 covers a missing or non-numeric value. The double is then
        // narrowed to float, so for example 2.5 passes through exactly, but very precise values
        // lose digits.
        Double value = jsonParam.optDouble("setAnalyticsSendCycleSeconds", 0);
        com.galvivo.Configuration.INSTANCE.setAnalyticsSendCycleSeconds(value.floatValue());
        return "";
    }

    public String setHivePermissionViewOn(String targetObject, JSONObject jsonParam) {
        // Reads the key "isOn", not the method name, unlike most setters here.
        boolean value = jsonParam.optBoolean("isOn");
        com.galvivo.Configuration.INSTANCE.setHivePermissionViewOn(value);
        return "";
    }

    public String getPermissionViewData(String targetObject, JSONObject jsonParam) {
        JSONObject response = HivePlugin.createResponse(null, jsonParam);
        // When "language" is absent, the text "failed" is compared against the language values
        // like any other code. If nothing matches, LanguageEN from the next line stays selected.
        String language = jsonParam.optString("language", "failed");
        com.galvivo.Configuration.HiveLanguage hiveLanguage = com.galvivo.Configuration.HiveLanguage.LanguageEN; // default
        // The else-if is tested on the first constant whose value does not match. So "id" selects
        // LanguageIN at once, unless the very first constant's value is "id". Any other unmatched
        // code walks the whole list and keeps the English default.
        for (com.galvivo.Configuration.HiveLanguage hl : com.galvivo.Configuration.HiveLanguage.values()) {
            if (hl.getValue().equals(language)){
                hiveLanguage = hl;
                break;
            } else if (language.equals("id")){
                // exclusive for id language
                hiveLanguage = com.galvivo.Configuration.HiveLanguage.LanguageIN;
                break;
            }
        }
        // A null result leaves the response without a "data" entry, and no error is reported.
        Permission.PermissionViewData permissionViewData = com.galvivo.Configuration.INSTANCE.getPermissionViewData(hiveLanguage);
        JSONObject data = new JSONObject();
        if (permissionViewData != null) {
            try {
                data.put("contents", permissionViewData.getContents());
                JSONArray permissionsArray = new JSONArray();
                for (Permission.PermissionViewUnitData unitData : permissionViewData.getPermissions()) {
                    JSONObject unit = new JSONObject();
                    unit.put("contents", unitData.getContents());
                    unit.put("nativePermissionName", unitData.getNativePermissionName());
                    // The category is sent as its id, not as an enum name, so the receiving side
                    // has to map ids back.
                    unit.put("permissionCategory", unitData.getPermissionCategory().getId());
                    unit.put("title", unitData.getTitle());
                    permissionsArray.put(unit);
                }
                data.put("permissions", permissionsArray);

                JSONArray commonsArray = new JSONArray();
                // Commons entries are serialized with exactly the same four fields as permissions.
                // Both loops must stay in step if a field is added.
                for (Permission.PermissionViewUnitData unitData : permissionViewData.getCommons()) {
                    JSONObject unit = new JSONObject();
                    unit.put("contents", unitData.getContents());
                    unit.put("nativePermissionName", unitData.getNativePermissionName());
                    unit.put("permissionCategory", unitData.getPermissionCategory().getId());
                    unit.put("title", unitData.getTitle());
                    commonsArray.put(unit);
                }
                data.put("commons", commonsArray);
                // "data" is attached only after both arrays are built. If any unit throws, for
                // example because of a null category, the whole "data" entry is missing rather
                // than partly filled.
                response.put("data", data);
            } catch (Exception e){
            }
        }
        return response.toString();
    }

    public String getHiveCertificationKey(String targetObject, JSONObject jsonParam) {
        JSONObject response = HivePlugin.createResponse(null, jsonParam);
        try {
            response.put("getHiveCertificationKey", com.galvivo.Configuration.INSTANCE.getHiveCertificationKey());
        } catch (Exception e){
        }
        return response.toString();
    }

    public String setHiveCertificationKey(String targetObject, JSONObject jsonParam) {
        // Takes the key from the "appKey" field, not "setHiveCertificationKey".
        String value = jsonParam.optString("appKey");
        com.galvivo.Configuration.INSTANCE.setHiveCertificationKey(value);
        return "";
    }

    public String setHiveTheme(String targetObject, JSONObject jsonParam) {
        // Reads "hiveThemeType", the same key getHiveTheme writes, so a value from getHiveTheme
        // can be passed straight back.
        String value = jsonParam.optString("hiveThemeType");
        // Conversion from the string to the enum is done entirely by Companion.getEnum. What an
        // unknown or empty string yields is decided there.
        com.galvivo.Configuration.HiveTheme hiveTheme = com.galvivo.Configuration.HiveTheme.Companion.getEnum(value);

        com.galvivo.Configuration.INSTANCE.setHiveTheme(hiveTheme);
        return "";
    }

    public String getHiveTheme(String targetObject, JSONObject jsonParam) {
        JSONObject response = HivePlugin.createResponse(null, jsonParam);
        try {
            // This getter breaks the key-equals-method-name pattern and reports the theme under
            // "hiveThemeType". A null theme throws inside the try, which leaves that key out.
            response.put("hiveThemeType", com.galvivo.Configuration.INSTANCE.getHiveTheme().name());
        } catch (Exception e){
        }
        return response.toString();
    }

    public String setCrossPromotionBannerShowing(String targetObject, JSONObject jsonParam) {
        // Missing or malformed input is read as false.
        Boolean value = jsonParam.optBoolean("setCrossPromotionBannerShowing");
        com.galvivo.Configuration.INSTANCE.setCrossPromotionBannerShowing(value);
        return "";
    }


    public String getCrossPromotionBannerShowing(String targetObject, JSONObject jsonParam) {
        JSONObject response = HivePlugin.createResponse(null, jsonParam);
        try {
            response.put("getCrossPromotionBannerShowing", com.galvivo.Configuration.INSTANCE.getCrossPromotionBannerShowing());
        } catch (Exception e){
        }
        return response.toString();
    }

    public String setConfigurations(String targetObject, JSONObject jsonParam) {
        String typeAsString = jsonParam.optString("configType");
        String value = jsonParam.optString("value");

        try {
            // The type string must match a HiveConfigType constant name exactly, with no case
            // conversion, unlike setZone. An invalid name is printed and ignored, the setting is
            // not applied, and the caller still gets an empty string.
            com.galvivo.Configuration.HiveConfigType configType = com.galvivo.Configuration.HiveConfigType.valueOf(typeAsString);
            com.galvivo.Configuration.INSTANCE.setConfigurations(configType, value);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public String setHiveOrientation(String targetObject, JSONObject jsonParam) {
        // Passes the raw string with no validation here. An absent key gives an empty string.
        String value = jsonParam.optString("hiveOrientation");
        com.galvivo.Configuration.INSTANCE.setHiveOrientation(value);
        return "";
    }

    public String getMetaData(String targetObject, JSONObject jsonParam) {
        String key = jsonParam.optString("key");
        // forceReload defaults to false, so the caller has to request a reload explicitly.
        Boolean forceReload = jsonParam.optBoolean("forceReload", false);
        // Returns an empty string straight away. The real result arrives later through the
        // listener and is not tied to this return value.
        com.galvivo.Configuration.INSTANCE.getMetaData(key, forceReload, new com.galvivo.Configuration.GetMetaDataListener() {
            @Override
            public void onGetMetaData(ResultAPI result, String data) {
                // Here the response is built from the actual ResultAPI, unlike the synchronous
                // getters, which pass null. jsonParam is the object from the original call,
                // captured by the listener.
                JSONObject response = HivePlugin.createResponse(result, jsonParam);
                try {
                    response.put("value", data);
                } catch (Exception e){
                    e.printStackTrace();
                }
                String resultString = response.toString();
                // Delivers the response to the same targetObject that made the request. Which
                // thread runs this is set by the singleton's getMetaData.
                callEngine.callEngine(targetObject, resultString);
            }
        });
        return "";
    }

    public String setHiveCommunityUrl(String targetObject, JSONObject jsonParam) {
        // The URL is passed on as read, with no format check. A missing key gives an empty string.
        String url = jsonParam.optString("hiveCommunityUrl");
        com.galvivo.Configuration.INSTANCE.setHiveCommunityUrl(url);
        return "";
    }

    public String setUseHercules(String targetObject, JSONObject jsonParam) {
        // Unlike the other boolean setters, a missing "enable" defaults to true, so a request
        // without that field turns the feature on.
        Boolean value = jsonParam.optBoolean("enable", true);
        com.galvivo.Configuration.INSTANCE.setUseHercules(value);
        return "";
    }

    public String getChatConnectionTimeout(String targetObject, JSONObject jsonParam) {
        JSONObject response = HivePlugin.createResponse(null, jsonParam);
        try {
            // Same getter pattern; a failure leaves "getChatConnectionTimeout" out of the
            // response.
            response.put("getChatConnectionTimeout", com.galvivo.Configuration.INSTANCE.getChatConnectionTimeout());
        } catch (Exception e){
        }
        return response.toString();
    }

    public String setChatConnectionTimeout(String targetObject, JSONObject jsonParam) {
        // Missing or non-numeric input is stored as 0, like the HTTP timeouts.
        Integer value = jsonParam.optInt("setChatConnectionTimeout");
        com.galvivo.Configuration.INSTANCE.setChatConnectionTimeout(value);
        return "";
    }

}
