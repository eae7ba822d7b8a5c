package com.galvivo.plugin;

import com.galvivo.HiveActivity;
import com.galvivo.ResultAPI;

import org.json.JSONObject;

public class ProviderGoogle {

    private final ICallEngine callEngine;

    public ProviderGoogle(ICallEngine callEngine) {
        this.callEngine = callEngine;
    }

    private com.galvivo.ProviderGoogle.GoogleAchievementsListener achievementsListener(final String targetObject, final JSONObject jsonParam) {
        return new com.galvivo.ProviderGoogle.GoogleAchievementsListener() {
            @Override
            public void onAchievementsResult(ResultAPI resultAPI) {
                callEngine.callEngine(targetObject, HivePlugin.createResponse(resultAPI, jsonParam).toString());
            }
        };
    }

    private com.galvivo.ProviderGoogle.GoogleLeaderboardsListener leaderboardsListener(final String targetObject, final JSONObject jsonParam) {
        return new com.galvivo.ProviderGoogle.GoogleLeaderboardsListener() {
            @Override
            public void onLeaderboardsResult(ResultAPI resultAPI) {
                callEngine.callEngine(targetObject, HivePlugin.createResponse(resultAPI, jsonParam).toString());
            }
        };
    }

    public String achievementsReveal(final String targetObject, final JSONObject jsonParam) {
        com.galvivo.ProviderGoogle.achievementsReveal(jsonParam.optString("achievementId"), achievementsListener(targetObject, jsonParam));
        return "";
    }

    public String achievementsUnlock(final String targetObject, final JSONObject jsonParam) {
        com.galvivo.ProviderGoogle.achievementsUnlock(jsonParam.optString("achievementId"), achievementsListener(targetObject, jsonParam));
        return "";
    }

    public String achievementsIncrement(final String targetObject, final JSONObject jsonParam) {
        com.galvivo.ProviderGoogle.achievementsIncrement(jsonParam.optString("achievementId"), jsonParam.optInt("value"),
                achievementsListener(targetObject, jsonParam));
        return "";
    }

    public String showAchievements(final String targetObject, final JSONObject jsonParam) {
        com.galvivo.ProviderGoogle.showAchievements(achievementsListener(targetObject, jsonParam));
        return "";
    }

    public String leaderboardsSubmitScore(final String targetObject, final JSONObject jsonParam) {
        com.galvivo.ProviderGoogle.leaderboardsSubmitScore(jsonParam.optString("leaderboardId"), jsonParam.optLong("score"),
                leaderboardsListener(targetObject, jsonParam));
        return "";
    }

    public String showLeaderboards(final String targetObject, final JSONObject jsonParam) {
        com.galvivo.ProviderGoogle.showLeaderboards(leaderboardsListener(targetObject, jsonParam));
        return "";
    }

    public String getGooglePlayerId(final String targetObject, final JSONObject jsonParam) {
        com.galvivo.ProviderGoogle.getGooglePlayerId(new com.galvivo.ProviderGoogle.GooglePlayerIdListener() {
            @Override
            public void onPlayerIdResult(ResultAPI resultAPI, String googlePlayerId, String authCode) {
                JSONObject rootData = HivePlugin.createResponse(resultAPI, jsonParam);
                try {
                    rootData.put("googlePlayerId", googlePlayerId);
                    rootData.put("authCode", authCode);
                } catch (Exception e) {
                }
                callEngine.callEngine(targetObject, rootData.toString());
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
                if ("achievementsReveal".equals(method)) {
                    achievementsReveal(targetObject, jsonParam);
                } else if ("achievementsUnlock".equals(method)) {
                    achievementsUnlock(targetObject, jsonParam);
                } else if ("achievementsIncrement".equals(method)) {
                    achievementsIncrement(targetObject, jsonParam);
                } else if ("showAchievements".equals(method)) {
                    showAchievements(targetObject, jsonParam);
                } else if ("leaderboardsSubmitScore".equals(method)) {
                    leaderboardsSubmitScore(targetObject, jsonParam);
                } else if ("showLeaderboards".equals(method)) {
                    showLeaderboards(targetObject, jsonParam);
                } else if ("getGooglePlayerId".equals(method)) {
                    getGooglePlayerId(targetObject, jsonParam);
                }
            }
        });
        return "";
    }
}
