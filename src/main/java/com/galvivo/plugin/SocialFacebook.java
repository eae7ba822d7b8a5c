package com.galvivo.plugin;

import com.galvivo.HiveActivity;
import com.galvivo.ResultAPI;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SocialFacebook {

    private final ICallEngine callEngine;

    public SocialFacebook(ICallEngine callEngine) {
        this.callEngine = callEngine;
    }

    private void reply(String targetObject, JSONObject jsonParam, ResultAPI resultAPI, String key, Object value) {
        JSONObject response = HivePlugin.createResponse(resultAPI, jsonParam);
        try {
            if (value != null) {
                response.put(key, value);
            }
        } catch (Exception ignored) {
        }
        callEngine.callEngine(targetObject, response.toString());
    }

    private com.galvivo.SocialFacebook.ProfileListener profileListener(final String targetObject, final JSONObject jsonParam) {
        return new com.galvivo.SocialFacebook.ProfileListener() {
            @Override
            public void onProfile(ResultAPI resultAPI, List<com.galvivo.SocialFacebook.ProfileFacebook> profiles) {
                JSONArray array = new JSONArray();
                try {
                    if (profiles != null) {
                        for (com.galvivo.SocialFacebook.ProfileFacebook profile : profiles) {
                            array.put(new JSONObject().put("uid", profile.uid).put("email", profile.email)
                                    .put("username", profile.username).put("profileImageUrl", profile.profileImageUrl));
                        }
                    }
                } catch (Exception ignored) {
                }
                reply(targetObject, jsonParam, resultAPI, "profiles", array);
            }
        };
    }

    private com.galvivo.SocialFacebook.SocialFacebookMessage message(JSONObject jsonParam) {
        com.galvivo.SocialFacebook.SocialFacebookMessage message = new com.galvivo.SocialFacebook.SocialFacebookMessage();
        message.message = jsonParam.optString("message");
        message.dialogTitle = jsonParam.optString("dialogTitle");
        message.data = jsonParam.optString("data");
        JSONArray recipients = jsonParam.optJSONArray("recipients");
        if (recipients != null) {
            message.recipients = new String[recipients.length()];
            for (int i = 0; i < recipients.length(); i++) {
                message.recipients[i] = recipients.optString(i);
            }
        }
        return message;
    }

    public String executeNative(final String method, final String targetObject, final JSONObject jsonParam) {
        if (!HiveActivity.isActivityInitialized()) {
            com.galvivo.Logger.e("Plugin", "HiveActivity.getRecentActivity() == null");
            return "";
        }
        HiveActivity.INSTANCE.getRecentActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if ("getMyProfile".equals(method)) {
                    com.galvivo.SocialFacebook.getMyProfile(profileListener(targetObject, jsonParam));
                } else if ("getFriends".equals(method)) {
                    com.galvivo.SocialFacebook.getFriends(profileListener(targetObject, jsonParam));
                } else if ("sendMessage".equals(method)) {
                    com.galvivo.SocialFacebook.sendMessage(message(jsonParam), new com.galvivo.SocialFacebook.SendMessageFacebookListener() {
                        @Override
                        public void onSendMessageFacebook(ResultAPI resultAPI) {
                            reply(targetObject, jsonParam, resultAPI, null, null);
                        }
                    });
                } else if ("showInvitationDialog".equals(method)) {
                    com.galvivo.SocialFacebook.showInvitationDialog(message(jsonParam), new com.galvivo.SocialFacebook.ShowInvitationDialogListener() {
                        @Override
                        public void onShowInvitationDialog(ResultAPI resultAPI, List<String> recipients) {
                            reply(targetObject, jsonParam, resultAPI, "recipients", recipients != null ? new JSONArray(recipients) : null);
                        }
                    });
                } else if ("postFacebook".equals(method)) {
                    com.galvivo.SocialFacebook.postFacebook(jsonParam.optString("contentURL"), new com.galvivo.SocialFacebook.PostFacebookListener() {
                        @Override
                        public void onPostFacebook(ResultAPI resultAPI) {
                            reply(targetObject, jsonParam, resultAPI, null, null);
                        }
                    });
                }
            }
        });
        return "";
    }
}
