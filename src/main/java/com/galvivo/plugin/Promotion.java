package com.galvivo.plugin;

import com.galvivo.HiveActivity;
import com.galvivo.ResultAPI;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class Promotion {
    private final ICallEngine callEngine;

    public Promotion(ICallEngine callEngine) {
        this.callEngine = callEngine;
    }

    private com.galvivo.Promotion.PromotionViewListener viewListener(final String targetObject, final JSONObject jsonParam) {
        return new com.galvivo.Promotion.PromotionViewListener() {
            @Override
            public void onPromotionView(ResultAPI result, com.galvivo.Promotion.PromotionViewResultType promotionEventType) {
                JSONObject response = HivePlugin.createResponse(result, jsonParam);
                try {
                    response.put("promotionEventType", promotionEventType.name());
                } catch (Exception ignored) {}
                callEngine.callEngine(targetObject, response.toString());
            }
        };
    }

    public String processURI(final String targetObject, final JSONObject jsonParam) {
        boolean processed = com.galvivo.Promotion.processURI(jsonParam.optString("uri"));
        JSONObject response = HivePlugin.createResponse(null, jsonParam);
        try {
            response.put("processURI", processed);
        } catch (Exception ignored) {}
        return response.toString();
    }

    /** the engine's argument [key], an enum's name, as that type; null when it names none of them */
    private static <T extends Enum<T>> T typeOf(Class<T> type, JSONObject jsonParam, String key) {
        try {
            return Enum.valueOf(type, jsonParam.optString(key).toUpperCase(Locale.US));
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /** answers the engine that its argument [key] names no type */
    private String invalidType(final String targetObject, final JSONObject jsonParam, String key) {
        ResultAPI result = new ResultAPI(-1, ResultAPI.Code.CommonUnknown, "no " + key + " named \"" + jsonParam.optString(key) + "\"");
        callEngine.callEngine(targetObject, HivePlugin.createResponse(result, jsonParam).toString());
        return "";
    }

    public String showPromotion(final String targetObject, final JSONObject jsonParam) {
        com.galvivo.Promotion.PromotionViewType type = typeOf(com.galvivo.Promotion.PromotionViewType.class, jsonParam, "promotionType");
        if (type == null) return invalidType(targetObject, jsonParam, "promotionType");
        com.galvivo.Promotion.showPromotion(type, jsonParam.optBoolean("isForced"), viewListener(targetObject, jsonParam));
        return "";
    }

    public String showNews(final String targetObject, final JSONObject jsonParam) {
        ArrayList<Integer> giftPidList = null;
        JSONArray pids = jsonParam.optJSONArray("giftPidList");
        if (pids != null) {
            giftPidList = new ArrayList<>();
            for (int i = 0; i < pids.length(); i++) giftPidList.add(pids.optInt(i));
        }
        com.galvivo.Promotion.showNews(jsonParam.optString("menu"), giftPidList, viewListener(targetObject, jsonParam));
        return "";
    }

    private com.galvivo.Promotion.PromotionCustomType customType(JSONObject jsonParam) {
        return typeOf(com.galvivo.Promotion.PromotionCustomType.class, jsonParam, "customType");
    }

    public String showCustomContents(final String targetObject, final JSONObject jsonParam) {
        com.galvivo.Promotion.PromotionCustomType type = customType(jsonParam);
        if (type == null) return invalidType(targetObject, jsonParam, "customType");
        com.galvivo.Promotion.showCustomContents(type, jsonParam.optString("contentsKey"), viewListener(targetObject, jsonParam));
        return "";
    }

    public String showCustomContentsOnGameWindow(final String targetObject, final JSONObject jsonParam) {
        com.galvivo.Promotion.PromotionCustomType type = customType(jsonParam);
        if (type == null) return invalidType(targetObject, jsonParam, "customType");
        com.galvivo.Promotion.showCustomContentsOnGameWindow(type, jsonParam.optString("contentsKey"), viewListener(targetObject, jsonParam));
        return "";
    }

    public String getOfferwallState(final String targetObject, final JSONObject jsonParam) {
        JSONObject response = HivePlugin.createResponse(null, jsonParam);
        try {
            response.put("offerwallState", com.galvivo.Promotion.getOfferwallState().name());
        } catch (Exception ignored) {}
        return response.toString();
    }

    public String showOfferwall(final String targetObject, final JSONObject jsonParam) {
        com.galvivo.Promotion.showOfferwall(viewListener(targetObject, jsonParam));
        return "";
    }

    public String showNativeReview(final String targetObject, final JSONObject jsonParam) {
        com.galvivo.Promotion.showNativeReview();
        return HivePlugin.createResponse(null, jsonParam).toString();
    }

    public String showReview(final String targetObject, final JSONObject jsonParam) {
        com.galvivo.Promotion.showReview(viewListener(targetObject, jsonParam));
        return "";
    }

    public String showExit(final String targetObject, final JSONObject jsonParam) {
        com.galvivo.Promotion.showExit(viewListener(targetObject, jsonParam));
        return "";
    }

    public String getViewInfo(final String targetObject, final JSONObject jsonParam) {
        com.galvivo.Promotion.PromotionCustomType type = customType(jsonParam);
        if (type == null) return invalidType(targetObject, jsonParam, "customType");
        com.galvivo.Promotion.getViewInfo(type, jsonParam.optString("contentsKey"), (result, viewInfo) -> {
            JSONObject response = HivePlugin.createResponse(result, jsonParam);
            JSONArray list = new JSONArray();
            try {
                if (viewInfo != null) {
                    for (com.galvivo.Promotion.PromotionViewInfo info : viewInfo) {
                        list.put(new JSONObject().put("url", info.getUrl()).put("postString", info.getPostString()));
                    }
                }
                response.put("promotionViewInfoList", list);
            } catch (Exception ignored) {}
            callEngine.callEngine(targetObject, response.toString());
        });
        return "";
    }

    public String getBadgeInfo(final String targetObject, final JSONObject jsonParam) {
        com.galvivo.Promotion.getBadgeInfo((result, badgeInfoList) -> {
            JSONObject response = HivePlugin.createResponse(result, jsonParam);
            JSONArray list = new JSONArray();
            try {
                if (badgeInfoList != null) {
                    for (com.galvivo.Promotion.PromotionBadge badge : badgeInfoList) {
                        list.put(new JSONObject().put("target", badge.getTarget().getValue())
                                .put("contentsKey", badge.getContentsKey()).put("badgeType", badge.getBadgeType()));
                    }
                }
                response.put("badgeInfoList", list);
            } catch (Exception ignored) {}
            callEngine.callEngine(targetObject, response.toString());
        });
        return "";
    }

    private com.galvivo.Promotion.PromotionBannerInfoListener bannerInfoListener(final String targetObject, final JSONObject jsonParam) {
        return (result, bannerInfoList) -> {
            JSONObject response = HivePlugin.createResponse(result, jsonParam);
            JSONArray list = new JSONArray();
            try {
                if (bannerInfoList != null) {
                    for (com.galvivo.Promotion.PromotionBanner banner : bannerInfoList) {
                        list.put(banner.getOriginBannerJsonObj());
                    }
                }
                response.put("bannerInfoList", list);
            } catch (Exception ignored) {}
            callEngine.callEngine(targetObject, response.toString());
        };
    }

    public String getBannerInfo(final String targetObject, final JSONObject jsonParam) {
        com.galvivo.Promotion.PromotionCampaignType campaignType = typeOf(com.galvivo.Promotion.PromotionCampaignType.class, jsonParam, "campaignType");
        com.galvivo.Promotion.PromotionBannerType bannerType = typeOf(com.galvivo.Promotion.PromotionBannerType.class, jsonParam, "bannerType");
        if (campaignType == null) return invalidType(targetObject, jsonParam, "campaignType");
        if (bannerType == null) return invalidType(targetObject, jsonParam, "bannerType");
        com.galvivo.Promotion.getBannerInfo(campaignType, bannerType, bannerInfoListener(targetObject, jsonParam));
        return "";
    }

    public String getBannerInfoString(final String targetObject, final JSONObject jsonParam) {
        com.galvivo.Promotion.getBannerInfoString(jsonParam.optString("campaignType"), jsonParam.optString("bannerType"), bannerInfoListener(targetObject, jsonParam));
        return "";
    }

    public String getAppInvitationData(final String targetObject, final JSONObject jsonParam) {
        com.galvivo.Promotion.getAppInvitationData((result, appInvitationData) -> {
            JSONObject response = HivePlugin.createResponse(result, jsonParam);
            try {
                if (appInvitationData != null) response.put("appInvitationData", appInvitationData.toJson());
            } catch (Exception ignored) {}
            callEngine.callEngine(targetObject, response.toString());
        });
        return "";
    }

    public String getAppInvitationSenderInfo(final String targetObject, final JSONObject jsonParam) {
        com.galvivo.Promotion.getAppInvitationSenderInfo((result, senderInfo) -> {
            JSONObject response = HivePlugin.createResponse(result, jsonParam);
            try {
                if (senderInfo != null) response.put("appInvitationSenderInfo", senderInfo.toJson());
            } catch (Exception ignored) {}
            callEngine.callEngine(targetObject, response.toString());
        });
        return "";
    }

    public String showUAShare(final String targetObject, final JSONObject jsonParam) {
        com.galvivo.Promotion.showUAShare(jsonParam.optString("inviteMessage"), jsonParam.optString("inviteLink"),
                result -> callEngine.callEngine(targetObject, HivePlugin.createResponse(result, jsonParam).toString()));
        return "";
    }

    public String setAdditionalInfo(final String targetObject, final JSONObject jsonParam) {
        com.galvivo.Promotion.setAdditionalInfo(jsonParam.optString("additionalInfo"));
        return HivePlugin.createResponse(null, jsonParam).toString();
    }

    public String setEngagementReady(final String targetObject, final JSONObject jsonParam) {
        ResultAPI result = com.galvivo.Promotion.setEngagementReady(jsonParam.optBoolean("isReady"));
        return HivePlugin.createResponse(result, jsonParam).toString();
    }

    public String setEngagementListener(final String targetObject, final JSONObject jsonParam) {
        com.galvivo.Promotion.setEngagementListener((result, engagementEventType, engagementEventState, param) -> {
            JSONObject response = HivePlugin.createResponse(result, jsonParam);
            try {
                response.put("engagementEventType", engagementEventType.getValue());
                response.put("engagementEventState", engagementEventState.getValue());
                response.put("param", param);
            } catch (Exception ignored) {}
            callEngine.callEngine(targetObject, response.toString());
        });
        return HivePlugin.createResponse(null, jsonParam).toString();
    }

    public String updatePromotionData(final String targetObject, final JSONObject jsonParam) {
        com.galvivo.Promotion.updatePromotionData();
        return HivePlugin.createResponse(null, jsonParam).toString();
    }

    public String executeNative(final String method, final String targetObject, final JSONObject jsonParam) {
        switch (method) {
            case "processURI": return processURI(targetObject, jsonParam);
            case "getOfferwallState": return getOfferwallState(targetObject, jsonParam);
            case "setAdditionalInfo": return setAdditionalInfo(targetObject, jsonParam);
            case "setEngagementReady": return setEngagementReady(targetObject, jsonParam);
            case "setEngagementListener": return setEngagementListener(targetObject, jsonParam);
            case "updatePromotionData": return updatePromotionData(targetObject, jsonParam);
            case "showNativeReview": return showNativeReview(targetObject, jsonParam);
        }

        if (!HiveActivity.isActivityInitialized()) {
            com.galvivo.Logger.e("Plugin", "HiveActivity.getRecentActivity() == null");
            return "";
        }

        HiveActivity.INSTANCE.getRecentActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                switch (method) {
                    case "showPromotion": showPromotion(targetObject, jsonParam); break;
                    case "showNews": showNews(targetObject, jsonParam); break;
                    case "showCustomContents": showCustomContents(targetObject, jsonParam); break;
                    case "showCustomContentsOnGameWindow": showCustomContentsOnGameWindow(targetObject, jsonParam); break;
                    case "showOfferwall": showOfferwall(targetObject, jsonParam); break;
                    case "showReview": showReview(targetObject, jsonParam); break;
                    case "showExit": showExit(targetObject, jsonParam); break;
                    case "getViewInfo": getViewInfo(targetObject, jsonParam); break;
                    case "getBadgeInfo": getBadgeInfo(targetObject, jsonParam); break;
                    case "getBannerInfo": getBannerInfo(targetObject, jsonParam); break;
                    case "getBannerInfoString": getBannerInfoString(targetObject, jsonParam); break;
                    case "getAppInvitationData": getAppInvitationData(targetObject, jsonParam); break;
                    case "getAppInvitationSenderInfo": getAppInvitationSenderInfo(targetObject, jsonParam); break;
                    case "showUAShare": showUAShare(targetObject, jsonParam); break;
                }
            }
        });
        return "";
    }
}
