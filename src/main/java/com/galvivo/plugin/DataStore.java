/*
 * Passes engine-side data store requests to com.galvivo.DataStore and reports each outcome back as
 * JSON. HivePlugin hands every request to executeNative, which moves to the recent activity's UI
 * thread and routes by method name to set, get, getMyData or getUsersData. Each of these starts a
 * call with a listener and returns an empty string at once. The listener builds a reply with
 * HivePlugin.createResponse, adds any payload, and passes the string to callEngine with the
 * caller's targetObject.
 */
package com.galvivo.plugin;

import android.text.TextUtils;

import com.galvivo.HiveActivity;
import com.galvivo.ResultAPI;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class DataStore {

    /**
     * Receives every reply string. HivePlugin builds this object with itself as the engine.
     */
    private final ICallEngine callEngine;

    public DataStore(ICallEngine callEngine) {
        this.callEngine = callEngine;
    }

    /**
     * A non-empty data field takes priority, and key and value are then ignored. Missing fields
     * read as empty strings through optString.
     */
    public String set(final String targetObject, final JSONObject jsonParam) {
        String key = jsonParam.optString("key");
        String value = jsonParam.optString("value");
        String data = jsonParam.optString("data");
        if (TextUtils.isEmpty(data)) {
            com.galvivo.DataStore.set(key, value, new com.galvivo.DataStore.DataStoreSetListener() {
                @Override
                public void onDataStoreSet(ResultAPI resultAPI) {
                    String callHandler = HivePlugin.createResponse(resultAPI, jsonParam).toString();
                    callEngine.callEngine(targetObject, callHandler);
                }
            });
        } else {
            // If data cannot be parsed, it becomes an empty object, so an empty map is still
            // submitted and answered.
            JSONObject dataJsonObject;
            try {
                dataJsonObject = new JSONObject(data);
            } catch (Exception e) {
                dataJsonObject = new JSONObject();
            }
            Map<String, String> dataMap = new HashMap<>();
            Iterator<String> iterator = dataJsonObject.keys();
            while (iterator.hasNext()) {
                String dataKey = iterator.next();
                // optString turns each value into text. For example, data {"lv":3,"name":"a"}
                // gives the map lv="3", name="a".
                dataMap.put(dataKey, dataJsonObject.optString(dataKey));
            }
            com.galvivo.DataStore.set(dataMap, new com.galvivo.DataStore.DataStoreSetListener() {
                @Override
                public void onDataStoreSet(ResultAPI resultAPI) {
                    String callHandler = HivePlugin.createResponse(resultAPI, jsonParam).toString();
                    callEngine.callEngine(targetObject, callHandler);
                }
            });
        }
        // This return only acknowledges the dispatch. The outcome arrives later through
        // callEngine.
        return "";
    }

    public String get(final String targetObject, final JSONObject jsonParam) {
        String key = jsonParam.optString("key");
        com.galvivo.DataStore.get(key, new com.galvivo.DataStore.DataStoreGetListener() {
            @Override
            public void onDataStoreGet(ResultAPI resultAPI, String value) {
                JSONObject handlerJsonObject = HivePlugin.createResponse(resultAPI, jsonParam);
                try {
                    // A null value leaves out the data key, so the reply carries only the result
                    // fields.
                    if (value != null) {
                        handlerJsonObject.put("data", value);
                    }
                } catch (Exception ignored) {
                }
                String callHandler = handlerJsonObject.toString();
                callEngine.callEngine(targetObject, callHandler);
            }
        });
        return "";
    }

    public String getMyData(final String targetObject, final JSONObject jsonParam) {
        com.galvivo.DataStore.getMyData(new com.galvivo.DataStore.DataStoreMyDataListener() {
            @Override
            public void onDataStoreMyData(ResultAPI resultAPI, Map<String, String> myData) {
                JSONObject handlerJsonObject = HivePlugin.createResponse(resultAPI, jsonParam);
                JSONObject myDataJsonObject = new JSONObject();
                try {
                    for (String key : myData.keySet()) {
                        myDataJsonObject.put(key, myData.get(key));
                    }
                    // The pairs are sent as a JSON string, not a nested object, so the receiver
                    // must parse this field again. If building it throws, the reply is still sent
                    // without myData.
                    handlerJsonObject.put("myData", myDataJsonObject.toString());
                } catch (Exception ignored) {
                }
                String callHandler = handlerJsonObject.toString();
                callEngine.callEngine(targetObject, callHandler);
            }
        });
        return "";
    }

    public String getUsersData(final String targetObject, final JSONObject jsonParam) {
        String key = jsonParam.optString("key");
        com.galvivo.DataStore.getUsersData(key, new com.galvivo.DataStore.DataStoreUsersDataListener() {
            @Override
            public void onDataStoreUsersData(ResultAPI resultAPI, String usersDataKey, Map<Long, String> usersData) {
                JSONObject handlerJsonObject = HivePlugin.createResponse(resultAPI, jsonParam);
                JSONObject myDataJsonObject = new JSONObject();
                try {
                    handlerJsonObject.put("key", usersDataKey);
                    for (Long userNo : usersData.keySet()) {
                        // Numeric user numbers become decimal keys: 1024L becomes "1024".
                        String uKey = userNo.toString();
                        String uData = usersData.get(userNo);
                        myDataJsonObject.put(uKey, uData);
                    }
                    handlerJsonObject.put("usersData", myDataJsonObject.toString());
                } catch (Exception ignored) {
                }
                String callHandler = handlerJsonObject.toString();
                callEngine.callEngine(targetObject, callHandler);
            }
        });
        return "";
    }

    public String executeNative(final String method, final String targetObject, final JSONObject jsonParam) {
        // Without an initialized activity, nothing runs and no reply is ever sent; only a line is
        // logged.
        if (!HiveActivity.isActivityInitialized()) {
            com.galvivo.Logger.e("Plugin", "HiveActivity.getRecentActivity() == null");
            return "";
        }
        // The work is posted to the UI thread, so the empty return below comes before the chosen
        // method runs. A method name matching none of the four branches gets no reply.
        HiveActivity.INSTANCE.getRecentActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if ("set".equals(method)) {
                    set(targetObject, jsonParam);
                } else if ("get".equals(method)) {
                    get(targetObject, jsonParam);
                } else if ("getMyData".equals(method)) {
                    getMyData(targetObject, jsonParam);
                } else if ("getUsersData".equals(method)) {
                    getUsersData(targetObject, jsonParam);
                }
            }
        });
        return "";
    }

}
