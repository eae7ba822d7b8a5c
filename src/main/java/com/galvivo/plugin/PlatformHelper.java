package com.galvivo.plugin;

import com.galvivo.HiveActivity;
import com.galvivo.ResultAPI;
import com.galvivo.platformhelper.PlatformShare;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PlatformHelper {

    private final ICallEngine callEngine;

    public PlatformHelper(ICallEngine callEngine) {
        this.callEngine = callEngine;
    }

    private static List<String> strings(JSONArray array) {
        List<String> list = new ArrayList<>();
        for (int i = 0; array != null && i < array.length(); i++) {
            list.add(array.optString(i));
        }
        return list;
    }

    private void reply(String targetObject, JSONObject response) {
        callEngine.callEngine(targetObject, response.toString());
    }

    public String share(final String targetObject, final JSONObject jsonParam) {
        PlatformShare platformShare = new PlatformShare(jsonParam.optInt("shareType", 1), jsonParam.optString("shareSubject"),
                jsonParam.optString("shareText"), strings(jsonParam.optJSONArray("shareMedia")));
        com.galvivo.PlatformHelper.share(platformShare, new com.galvivo.PlatformHelper.PlatformHelperListener() {
            @Override
            public void onShare(boolean isSuccess) {
                JSONObject response = HivePlugin.createResponse(null, jsonParam);
                try {
                    response.put("isSuccess", isSuccess);
                } catch (Exception ignored) {
                }
                reply(targetObject, response);
            }
        });
        return "";
    }

    public String requestUserPermissions(final String targetObject, final JSONObject jsonParam) {
        com.galvivo.PlatformHelper.requestUserPermissions(strings(jsonParam.optJSONArray("requests")),
                new com.galvivo.PlatformHelper.RequestUserPermissionsListener() {
                    @Override
                    public void onRequestUserPermissions(ResultAPI resultAPI, ArrayList<String> granted, ArrayList<String> denied) {
                        JSONObject response = HivePlugin.createResponse(resultAPI, jsonParam);
                        try {
                            response.put("granted", new JSONArray(granted));
                            response.put("denied", new JSONArray(denied));
                        } catch (Exception ignored) {
                        }
                        reply(targetObject, response);
                    }
                });
        return "";
    }

    public String completeUpdate(final String targetObject, final JSONObject jsonParam) {
        com.galvivo.PlatformHelper.completeUpdate(jsonParam.optInt("completeState", 1));
        return "";
    }

    public String showInAppBrowser(final String targetObject, final JSONObject jsonParam) {
        com.galvivo.PlatformHelper.InAppBrowserParam param = new com.galvivo.PlatformHelper.InAppBrowserParam(jsonParam.optString("url"),
                jsonParam.optBoolean("autoRedirectToExternalBrowser"),
                jsonParam.isNull("navigationColor") ? null : jsonParam.optString("navigationColor"),
                jsonParam.has("urlBarHiding") ? jsonParam.optBoolean("urlBarHiding") : null);
        com.galvivo.PlatformHelper.showInAppBrowser(param, new com.galvivo.PlatformHelper.InAppBrowserListener() {
            @Override
            public void onInAppBrowser(ResultAPI resultAPI) {
                reply(targetObject, HivePlugin.createResponse(resultAPI, jsonParam));
            }
        });
        return "";
    }

    public String showInAppWebView(final String targetObject, final JSONObject jsonParam) {
        com.galvivo.PlatformHelper.showInAppWebView(new com.galvivo.PlatformHelper.InAppWebViewParam(jsonParam.optString("url")),
                new com.galvivo.PlatformHelper.InAppWebViewListener() {
                    @Override
                    public void onInAppWebView(ResultAPI resultAPI) {
                        reply(targetObject, HivePlugin.createResponse(resultAPI, jsonParam));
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
                if ("share".equals(method)) {
                    share(targetObject, jsonParam);
                } else if ("requestUserPermissions".equals(method)) {
                    requestUserPermissions(targetObject, jsonParam);
                } else if ("completeUpdate".equals(method)) {
                    completeUpdate(targetObject, jsonParam);
                } else if ("showInAppBrowser".equals(method)) {
                    showInAppBrowser(targetObject, jsonParam);
                } else if ("showInAppWebView".equals(method)) {
                    showInAppWebView(targetObject, jsonParam);
                }
            }
        });
        return "";
    }
}
