package com.galvivo.plugin;

import com.galvivo.HiveActivity;
import com.galvivo.ResultAPI;

import org.json.JSONObject;

public class MatchMaking {

    private final ICallEngine callEngine;

    public MatchMaking(ICallEngine callEngine) {
        this.callEngine = callEngine;
    }

    private void reply(String targetObject, JSONObject jsonParam, ResultAPI resultAPI, JSONObject data) {
        JSONObject response = HivePlugin.createResponse(resultAPI, jsonParam);
        try {
            if (data != null) {
                response.put("data", data);
            }
        } catch (Exception ignored) {
        }
        callEngine.callEngine(targetObject, response.toString());
    }

    private com.galvivo.MatchMaking.MatchMakingDataListener dataListener(final String targetObject, final JSONObject jsonParam) {
        return new com.galvivo.MatchMaking.MatchMakingDataListener() {
            @Override
            public void onMatchMakingData(ResultAPI resultAPI, com.galvivo.MatchMaking.MatchMakingData data) {
                reply(targetObject, jsonParam, resultAPI, data.toJson());
            }
        };
    }

    private com.galvivo.MatchMaking.MatchMakingGroupDataListener groupListener(final String targetObject, final JSONObject jsonParam) {
        return new com.galvivo.MatchMaking.MatchMakingGroupDataListener() {
            @Override
            public void onMatchMakingGroupData(ResultAPI resultAPI, com.galvivo.MatchMaking.MatchMakingGroupData data) {
                reply(targetObject, jsonParam, resultAPI, data.toJson());
            }
        };
    }

    private com.galvivo.MatchMaking.MatchMakingResultListener resultListener(final String targetObject, final JSONObject jsonParam) {
        return new com.galvivo.MatchMaking.MatchMakingResultListener() {
            @Override
            public void onMatchMakingResult(ResultAPI resultAPI) {
                reply(targetObject, jsonParam, resultAPI, null);
            }
        };
    }

    public String executeNative(final String method, final String targetObject, final JSONObject jsonParam) {
        if (!HiveActivity.isActivityInitialized()) {
            com.galvivo.Logger.e("Plugin", "HiveActivity.getRecentActivity() == null");
            return "";
        }
        final int matchId = jsonParam.optInt("matchId");
        final int point = jsonParam.optInt("point");
        final String extraData = jsonParam.isNull("extraData") ? null : jsonParam.optString("extraData");
        final String groupCode = jsonParam.optString("groupCode");
        HiveActivity.INSTANCE.getRecentActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if ("requestMatchMaking".equals(method)) {
                    com.galvivo.MatchMaking.requestMatchMaking(matchId, point, extraData, dataListener(targetObject, jsonParam));
                } else if ("getRequestingStatus".equals(method)) {
                    com.galvivo.MatchMaking.getRequestingStatus(matchId, dataListener(targetObject, jsonParam));
                } else if ("deleteRequesting".equals(method)) {
                    com.galvivo.MatchMaking.deleteRequesting(matchId, resultListener(targetObject, jsonParam));
                } else if ("createGroup".equals(method)) {
                    com.galvivo.MatchMaking.createGroup(matchId, point, extraData, groupListener(targetObject, jsonParam));
                } else if ("joinGroup".equals(method)) {
                    com.galvivo.MatchMaking.joinGroup(matchId, groupCode, point, extraData, groupListener(targetObject, jsonParam));
                } else if ("leaveGroup".equals(method)) {
                    com.galvivo.MatchMaking.leaveGroup(matchId, resultListener(targetObject, jsonParam));
                } else if ("kickGroupUser".equals(method)) {
                    com.galvivo.MatchMaking.kickGroupUser(matchId, jsonParam.optLong("targetPlayerId"), groupListener(targetObject, jsonParam));
                } else if ("getGroupInfoByUser".equals(method)) {
                    com.galvivo.MatchMaking.getGroupInfoByUser(matchId, groupListener(targetObject, jsonParam));
                } else if ("getGroupInfoByGroupCode".equals(method)) {
                    com.galvivo.MatchMaking.getGroupInfoByGroupCode(groupCode, groupListener(targetObject, jsonParam));
                } else if ("updateGroupUser".equals(method)) {
                    com.galvivo.MatchMaking.updateGroupUser(matchId, jsonParam.optBoolean("ready"), point, extraData, groupListener(targetObject, jsonParam));
                } else if ("requestGroupMatching".equals(method)) {
                    com.galvivo.MatchMaking.requestGroupMatching(matchId, groupListener(targetObject, jsonParam));
                } else if ("deleteGroupMatching".equals(method)) {
                    com.galvivo.MatchMaking.deleteGroupMatching(matchId, groupListener(targetObject, jsonParam));
                }
            }
        });
        return "";
    }
}
