package com.galvivo.plugin;

import com.galvivo.HiveActivity;
import com.galvivo.ResultAPI;

import org.json.JSONObject;

public class SocialV4 {

    private final ICallEngine callEngine;

    public SocialV4(ICallEngine callEngine) {
        this.callEngine = callEngine;
    }

    public String executeNative(final String method, final String targetObject, final JSONObject jsonParam) {
        if (!HiveActivity.isActivityInitialized()) {
            com.galvivo.Logger.e("Plugin", "HiveActivity.getRecentActivity() == null");
            return "";
        }
        final com.galvivo.SocialV4.SocialV4ResultListener listener = new com.galvivo.SocialV4.SocialV4ResultListener() {
            @Override
            public void onResult(ResultAPI resultAPI) {
                callEngine.callEngine(targetObject, HivePlugin.createResponse(resultAPI, jsonParam).toString());
            }
        };
        HiveActivity.INSTANCE.getRecentActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                com.galvivo.SocialV4.ProviderType providerType;
                try {
                    providerType = com.galvivo.SocialV4.ProviderType.valueOf(jsonParam.optString("providerType"));
                } catch (Exception e) {
                    providerType = com.galvivo.SocialV4.ProviderType.HIVE;
                }
                if ("showCommunity".equals(method)) {
                    com.galvivo.SocialV4.ViewType viewType = "Frame".equals(jsonParam.optString("viewType"))
                            ? com.galvivo.SocialV4.ViewType.Frame : com.galvivo.SocialV4.ViewType.FullScreen;
                    com.galvivo.SocialV4.showCommunity(providerType, viewType, listener);
                } else if ("sharePhoto".equals(method)) {
                    com.galvivo.SocialV4.sharePhoto(providerType, listener);
                }
            }
        });
        return "";
    }
}
