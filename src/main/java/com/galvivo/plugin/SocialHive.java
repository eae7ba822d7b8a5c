package com.galvivo.plugin;

import com.galvivo.HiveActivity;
import com.galvivo.ResultAPI;

import org.json.JSONObject;

public class SocialHive {

    private final ICallEngine callEngine;

    public SocialHive(ICallEngine callEngine) {
        this.callEngine = callEngine;
    }

    public String asyncRequest(final String targetObject, final JSONObject jsonParam) {
        JSONObject params = jsonParam.optJSONObject("params");
        com.galvivo.SocialHive.asyncRequest(jsonParam.optString("path"), params != null ? params : new JSONObject(),
                new com.galvivo.SocialHive.AsyncRequestListener() {
                    @Override
                    public void onComplete(ResultAPI resultAPI, JSONObject response) {
                        JSONObject reply = HivePlugin.createResponse(resultAPI, jsonParam);
                        try {
                            if (response != null) {
                                reply.put("response", response);
                            }
                        } catch (Exception ignored) {
                        }
                        callEngine.callEngine(targetObject, reply.toString());
                    }
                });
        return "";
    }

    public String executeNative(final String method, final String targetObject, final JSONObject jsonParam) {
        if (!HiveActivity.isActivityInitialized()) {
            com.galvivo.Logger.e("Plugin", "HiveActivity.getRecentActivity() == null");
            return "";
        }
        HiveActivity.INSTANCE.getRecentActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if ("asyncRequest".equals(method)) {
                    asyncRequest(targetObject, jsonParam);
                }
            }
        });
        return "";
    }
}
