package com.galvivo.plugin;

import com.galvivo.HiveActivity;
import com.galvivo.ResultAPI;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Push {

    private final ICallEngine callEngine;

    public Push(ICallEngine callEngine) {
        this.callEngine = callEngine;
    }

    private void reply(String targetObject, JSONObject jsonParam, ResultAPI resultAPI, String key, JSONObject value) {
        JSONObject response = HivePlugin.createResponse(resultAPI, jsonParam);
        try {
            if (value != null) {
                response.put(key, value);
            }
        } catch (Exception ignored) {
        }
        callEngine.callEngine(targetObject, response.toString());
    }

    private com.galvivo.Push.RemotePushListener remotePushListener(final String targetObject, final JSONObject jsonParam) {
        return new com.galvivo.Push.RemotePushListener() {
            @Override
            public void onPushToken(ResultAPI resultAPI, com.galvivo.Push.RemotePush remotePush) {
                reply(targetObject, jsonParam, resultAPI, "remotePush", remotePush != null ? remotePush.toJson() : null);
            }
        };
    }

    private com.galvivo.Push.PushSettingListener pushSettingListener(final String targetObject, final JSONObject jsonParam) {
        return new com.galvivo.Push.PushSettingListener() {
            @Override
            public void onPushSetting(ResultAPI resultAPI, com.galvivo.Push.PushSetting pushSetting) {
                reply(targetObject, jsonParam, resultAPI, "pushSetting", pushSetting != null ? pushSetting.toJson() : null);
            }
        };
    }

    public String getRemotePush(final String targetObject, final JSONObject jsonParam) {
        com.galvivo.Push.getRemotePush(remotePushListener(targetObject, jsonParam));
        return "";
    }

    public String setRemotePush(final String targetObject, final JSONObject jsonParam) {
        JSONObject remotePushJson = jsonParam.optJSONObject("remotePush");
        com.galvivo.Push.RemotePush remotePush = remotePushJson == null ? null
                : new com.galvivo.Push.RemotePush(remotePushJson.optBoolean("isAgreeNotice"), remotePushJson.optBoolean("isAgreeNight"));
        com.galvivo.Push.setRemotePush(remotePush, remotePushListener(targetObject, jsonParam));
        return "";
    }

    public String registerLocalPush(final String targetObject, final JSONObject jsonParam) {
        com.galvivo.Push.LocalPush localPush = com.galvivo.Push.LocalPush.Companion.fromJson(jsonParam.optJSONObject("localPush"));
        com.galvivo.Push.registerLocalPush(localPush, new com.galvivo.Push.LocalPushListener() {
            @Override
            public void onLocalPush(ResultAPI resultAPI, com.galvivo.Push.LocalPush localPush) {
                reply(targetObject, jsonParam, resultAPI, "localPush", localPush != null ? localPush.toJson() : null);
            }
        });
        return "";
    }

    public String unregisterLocalPush(final String targetObject, final JSONObject jsonParam) {
        com.galvivo.Push.unregisterLocalPush(jsonParam.optInt("noticeID"));
        return "";
    }

    public String unregisterLocalPushes(final String targetObject, final JSONObject jsonParam) {
        ArrayList<Integer> noticeIds = new ArrayList<>();
        JSONArray array = jsonParam.optJSONArray("noticeIDs");
        for (int i = 0; array != null && i < array.length(); i++) {
            noticeIds.add(array.optInt(i));
        }
        com.galvivo.Push.unregisterLocalPushes(noticeIds);
        return "";
    }

    public String unregisterAllLocalPushes(final String targetObject, final JSONObject jsonParam) {
        com.galvivo.Push.unregisterAllLocalPushes();
        return "";
    }

    public String setForegroundPush(final String targetObject, final JSONObject jsonParam) {
        JSONObject setting = jsonParam.optJSONObject("pushSetting");
        if (setting == null) {
            setting = new JSONObject();
        }
        com.galvivo.Push.setForegroundPush(new com.galvivo.Push.PushSetting(setting.optBoolean("useForegroundRemotePush", true),
                setting.optBoolean("useForegroundLocalPush", true)), pushSettingListener(targetObject, jsonParam));
        return "";
    }

    public String getForegroundPush(final String targetObject, final JSONObject jsonParam) {
        com.galvivo.Push.getForegroundPush(pushSettingListener(targetObject, jsonParam));
        return "";
    }

    public String requestPushPermission(final String targetObject, final JSONObject jsonParam) {
        com.galvivo.Push.requestPushPermission();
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
                if ("getRemotePush".equals(method)) {
                    getRemotePush(targetObject, jsonParam);
                } else if ("setRemotePush".equals(method)) {
                    setRemotePush(targetObject, jsonParam);
                } else if ("registerLocalPush".equals(method)) {
                    registerLocalPush(targetObject, jsonParam);
                } else if ("unregisterLocalPush".equals(method)) {
                    unregisterLocalPush(targetObject, jsonParam);
                } else if ("unregisterLocalPushes".equals(method)) {
                    unregisterLocalPushes(targetObject, jsonParam);
                } else if ("unregisterAllLocalPushes".equals(method)) {
                    unregisterAllLocalPushes(targetObject, jsonParam);
                } else if ("setForegroundPush".equals(method)) {
                    setForegroundPush(targetObject, jsonParam);
                } else if ("getForegroundPush".equals(method)) {
                    getForegroundPush(targetObject, jsonParam);
                } else if ("requestPushPermission".equals(method)) {
                    requestPushPermission(targetObject, jsonParam);
                }
            }
        });
        return "";
    }
}
