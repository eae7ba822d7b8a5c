package com.galvivo.plugin;

import com.galvivo.HiveActivity;
import com.galvivo.ResultAPI;
import com.galvivo.module.HiveModuleManager;
import com.galvivo.module.interfaces.HiveChat;

import org.json.JSONObject;

/** bridges the chat server's requests (protocol/chat) through the Chat module */
public class Chat {

    private final ICallEngine callEngine;

    public Chat(ICallEngine callEngine) {
        this.callEngine = callEngine;
    }

    public String executeNative(final String method, final String targetObject, final JSONObject jsonParam) {
        if (!HiveActivity.isActivityInitialized()) {
            com.galvivo.Logger.e("Plugin", "HiveActivity.getRecentActivity() == null");
            return "";
        }
        final HiveChat.ChatListener listener = new HiveChat.ChatListener() {
            @Override
            public void onChat(ResultAPI resultAPI, JSONObject data) {
                JSONObject response = HivePlugin.createResponse(resultAPI, jsonParam);
                try {
                    if (data != null) {
                        response.put("data", data);
                    }
                } catch (Exception ignored) {
                }
                callEngine.callEngine(targetObject, response.toString());
            }
        };
        final HiveChat chat = (HiveChat) HiveModuleManager.INSTANCE.getHiveModule(HiveChat.class.getName());
        if (chat == null) {
            listener.onChat(new ResultAPI(-13, ResultAPI.Code.CommonLibraryMissing, "HiveChat"), null);
            return "";
        }
        final String channelId = jsonParam.optString("channelId");
        final String password = jsonParam.isNull("password") ? null : jsonParam.optString("password");
        HiveActivity.INSTANCE.getRecentActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if ("createChannel".equals(method)) {
                    chat.createChannel(channelId, password, jsonParam.optString("channelName"), jsonParam.optInt("maxMemberCount", 100),
                            jsonParam.optString("type"), listener);
                } else if ("deleteChannel".equals(method)) {
                    chat.deleteChannel(channelId, listener);
                } else if ("enterChannel".equals(method)) {
                    chat.enterChannel(channelId, password, listener);
                } else if ("exitChannel".equals(method)) {
                    chat.exitChannel(channelId, listener);
                } else if ("getChannelInfo".equals(method)) {
                    chat.getChannelInfo(channelId, listener);
                } else if ("getChannelMembers".equals(method)) {
                    chat.getChannelMembers(channelId, listener);
                } else if ("getChannels".equals(method)) {
                    chat.getChannels(jsonParam.optString("queryString"), listener);
                } else if ("getChannelsByUser".equals(method)) {
                    chat.getChannelsByUser(listener);
                } else if ("blockMember".equals(method)) {
                    chat.blockMember(jsonParam.optString("blockPlayerId"), listener);
                } else if ("unblockMember".equals(method)) {
                    chat.unblockMember(jsonParam.optString("blockedPlayerId"), listener);
                } else if ("getBlockMembers".equals(method)) {
                    chat.getBlockMembers(listener);
                } else if ("getSocketToken".equals(method)) {
                    chat.getSocketToken(listener);
                }
            }
        });
        return "";
    }
}
