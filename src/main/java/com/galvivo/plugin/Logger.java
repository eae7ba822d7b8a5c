/*
 * Forwards log requests from the engine to both com.galvivo.Logger and android.util.Log at the
 * same level, and reads or replaces the library's log filter. Each level method reads tag and msg
 * from trans, using "" when absent, and returns "". getLogFilter is the only method that returns
 * data.
 */
package com.galvivo.plugin;

import android.util.Log;

import org.json.JSONObject;

public class Logger {
    private ICallEngine callEngine;

    public Logger(ICallEngine callEngine) {
        this.callEngine = callEngine;
    }

    /**
     * Despite its name, this writes at verbose level to both loggers.
     */
    public String log(String callbackPath, JSONObject trans) {
        String tag = trans.optString("tag");
        String msg = trans.optString("msg");
        com.galvivo.Logger.v(tag, msg);
        Log.v(tag, msg);
        return "";
    }

    public String d(String callbackPath, JSONObject trans) {
        String tag = trans.optString("tag");
        String msg = trans.optString("msg");
        com.galvivo.Logger.d(tag, msg);
        Log.d(tag, msg);
        return "";
    }

    public String i(String callbackPath, JSONObject trans) {
        String tag = trans.optString("tag");
        String msg = trans.optString("msg");
        com.galvivo.Logger.i(tag, msg);
        Log.i(tag, msg);
        return "";
    }

    public String w(String callbackPath, JSONObject trans) {
        String tag = trans.optString("tag");
        String msg = trans.optString("msg");
        com.galvivo.Logger.w(tag, msg);
        Log.w(tag, msg);
        return "";
    }

    public String e(String callbackPath, JSONObject trans) {
        String tag = trans.optString("tag");
        String msg = trans.optString("msg");
        com.galvivo.Logger.e(tag, msg);
        Log.e(tag, msg);
        return "";
    }

    /**
     * Both names must match LogType constants exactly. valueOf throws IllegalArgumentException on
     * an unknown name, which is swallowed; because the filter is installed only after both names
     * parse, a bad value leaves the current filter unchanged. A missing logFilter object also
     * changes nothing.
     */
    public String setLogFilter(String callbackPath, JSONObject trans) {
        JSONObject logFilterJson = trans.optJSONObject("logFilter");
        if(logFilterJson != null) {
            try {
                com.galvivo.Logger.LogType coreLog = com.galvivo.Logger.LogType.valueOf(logFilterJson.getString("coreLog"));
                com.galvivo.Logger.LogType serviceLog = com.galvivo.Logger.LogType.valueOf(logFilterJson.getString("serviceLog"));

                com.galvivo.Logger.LogFilter logFilter = new com.galvivo.Logger.LogFilter();
                logFilter.setCoreLog(coreLog);
                logFilter.setServiceLog(serviceLog);

                com.galvivo.Logger.setLogFilter(logFilter);
            } catch (Exception ignored) {}
        }
        return "";
    }

    /**
     * Returns the current filter as constant names under logFilter. If reading it throws, for
     * example on a null filter, the response is returned without that key.
     */
    public String getLogFilter(String callbackPath, JSONObject trans) {
        JSONObject response = HivePlugin.createResponse(null, trans);

        com.galvivo.Logger.LogFilter logFilter = com.galvivo.Logger.getLogFilter();
        try {
            JSONObject logFilterJson = new JSONObject();
            logFilterJson.put("coreLog", logFilter.getCoreLog().name());
            logFilterJson.put("serviceLog", logFilter.getServiceLog().name());

            response.put("logFilter", logFilterJson);
        } catch (Exception ignored) {}

        return response.toString();
    }
}
