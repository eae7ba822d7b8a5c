/*
 * Bridges calls named by string from a game engine to the native AuthV4 SDK and its Helper,
 * turning each call's JSON parameters into SDK arguments and each SDK result into a JSON string.
 * The entry point is executeNative on either the outer class or the inner Helper. A few getters
 * return their JSON at once, while every other name is posted to the UI thread of the most recent
 * activity and returns an empty string. Asynchronous replies start from HivePlugin.createResponse,
 * built from the SDK result and the original parameters, and are extended with converted player,
 * provider or maintenance data. They are then sent through the one ICallEngine given to the AuthV4
 * constructor, together with the caller's targetObject. The private converters at the end serve
 * both classes.
 */
package com.galvivo.plugin;

import android.app.Activity;
import android.text.TextUtils;

import com.galvivo.HiveActivity;
import com.galvivo.Permission;
import com.galvivo.ResultAPI;
import com.galvivo.base.Android;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Each outer-class handler takes (targetObject, jsonParam) and returns a String. Handlers that
 * call asynchronous SDK methods return "" at once and deliver the real answer later through
 * callEngine. isAutoSignIn, getAgeGateU13 and getPlayerInfo instead return their JSON directly to
 * the caller of executeNative.
 */
public class AuthV4 {

    /**
     * A non-static inner class, so every Helper holds its enclosing AuthV4 and can use that
     * class's private converters such as playerInfoToJson and idpListToJSONArray. Because Helper
     * declares no getAgeGateU13, a call to it from here resolves to the outer method. Each handler
     * forwards to com.galvivo.AuthV4.Helper.INSTANCE and, when a listener is passed, replies with
     * the common response plus a "playerInfo" object.
     */
    public class Helper {
    
        /**
         * Receives every asynchronous Helper reply. The AuthV4 constructor passes the same
         * instance it keeps for itself, so both classes answer through one engine bridge.
         */
        private ICallEngine callEngine;
    
        public Helper(ICallEngine callEngine) {
            this.callEngine = callEngine;
        }
    
        /**
         * Reads "providerType", uppercases it and looks up the matching ProviderType constant. A
         * missing or empty value calls nothing and sends no reply, because optString returns ""
         * for an absent key. The uppercased name must match a constant exactly, since Enum.valueOf
         * throws IllegalArgumentException for any other name. The reply carries the createResponse
         * fields and the player under "playerInfo".
         */
        public String syncAccount(String targetObject, JSONObject jsonParam) {
    
            String providerTypeNameString = jsonParam.optString("providerType");
    
            if (!"".equals(providerTypeNameString) && providerTypeNameString != null) {
                // Locale.US keeps the uppercasing independent of the device language, so an input
                // like "Abc" becomes "ABC" before the enum lookup on every device. With some
                // default locales the letter i would uppercase to a different character and the
                // lookup would no longer match.
                providerTypeNameString = providerTypeNameString.toUpperCase(Locale.US);
                if (!"".equals(providerTypeNameString) && providerTypeNameString != null) {
                    com.galvivo.AuthV4.ProviderType targetProviderType = com.galvivo.AuthV4.ProviderType.valueOf(providerTypeNameString);
                    com.galvivo.AuthV4.Helper.INSTANCE.syncAccount(targetProviderType, new com.galvivo.AuthV4.Helper.AuthV4HelperListener() {
                        @Override
                        public void onAuthV4Helper(ResultAPI result, com.galvivo.AuthV4.PlayerInfo playerInfo) {
    
                            // createResponse receives the original parameters as well as the
                            // result, so the reply is built from both before "playerInfo" is
                            // added. The same three steps (build the response, add the player,
                            // call the engine) repeat in every Helper listener below.
                            JSONObject rootData = HivePlugin.createResponse(result, jsonParam);
                            JSONObject playerInfoJson;
                            // playerInfoToJson swallows any exception. A null playerInfo, for
                            // example from a failed call, therefore becomes an empty object, and
                            // the reply still carries "playerInfo": {}.
                            playerInfoJson = playerInfoToJson(playerInfo);
                            // A failed put is ignored so that the reply is sent anyway, only
                            // without the player object.
                            try {
                                rootData.put("playerInfo", playerInfoJson);
                            } catch (Exception e) {
                            }
                            String resultJsonString = rootData.toString();
            
                            // targetObject goes back unchanged as the first argument, so the
                            // engine side can match this reply to the call that asked for it. This
                            // message is the caller's only way to learn the outcome, because the
                            // method itself returned "" earlier.
                            callEngine.callEngine(targetObject, resultJsonString);
                        }
                    });
                }
            }
            
            // Returned at once whether or not an SDK call was made. The actual answer, if any,
            // arrives later through callEngine.
            return "";
        }
    
        /**
         * No fields from jsonParam reach the SDK call. The parameters are only echoed into the
         * reply through createResponse.
         */
        public String signIn(String targetObject, JSONObject jsonParam) {
            com.galvivo.AuthV4.Helper.INSTANCE.signIn(new com.galvivo.AuthV4.Helper.AuthV4HelperListener() {
                
                @Override
                public void onAuthV4Helper(ResultAPI result, com.galvivo.AuthV4.PlayerInfo playerInfo) {
                    
                    JSONObject rootData = HivePlugin.createResponse(result, jsonParam);
                    JSONObject playerInfoJson;
                    playerInfoJson = playerInfoToJson(playerInfo);
                    try {
                        rootData.put("playerInfo", playerInfoJson);
                    } catch (Exception e) {
                    }
                    String resultJsonString = rootData.toString();
                    
                    callEngine.callEngine(targetObject, resultJsonString);
                }
            });
            
            return "";
        }
    
        /**
         * Unlike the outer signOut, this Helper listener also receives a PlayerInfo. Its reply
         * therefore carries "playerInfo" too, which becomes an empty object when the SDK passes
         * null.
         */
        public String signOut(String targetObject, JSONObject jsonParam) {
    
            com.galvivo.AuthV4.Helper.INSTANCE.signOut(new com.galvivo.AuthV4.Helper.AuthV4HelperListener() {
                @Override
                public void onAuthV4Helper(ResultAPI result, com.galvivo.AuthV4.PlayerInfo playerInfo) {
                    
                    
                    JSONObject rootData = HivePlugin.createResponse(result, jsonParam);
                    JSONObject playerInfoJson;
                    playerInfoJson = playerInfoToJson(playerInfo);
                    try {
                        rootData.put("playerInfo", playerInfoJson);
                    } catch (Exception e) {
                    }
                    String resultJsonString = rootData.toString();
                    
                    callEngine.callEngine(targetObject, resultJsonString);
                }
            });
            
            return "";
        }
    
        /**
         * Same reply shape as the Helper signOut: the common response fields plus a "playerInfo"
         * object, with no request fields passed to the SDK.
         */
        public String playerDelete(String targetObject, JSONObject jsonParam) {
            com.galvivo.AuthV4.Helper.INSTANCE.playerDelete(new com.galvivo.AuthV4.Helper.AuthV4HelperListener() {
                @Override
                public void onAuthV4Helper(ResultAPI result, com.galvivo.AuthV4.PlayerInfo playerInfo) {
                    JSONObject rootData = HivePlugin.createResponse(result, jsonParam);
                    JSONObject playerInfoJson;
                    playerInfoJson = playerInfoToJson(playerInfo);
                    try {
                        rootData.put("playerInfo", playerInfoJson);
                    } catch (Exception e) {
                    }
                    String resultJsonString = rootData.toString();
                    
                    callEngine.callEngine(targetObject, resultJsonString);
                }
            });
            
            return "";
        }
    
        /**
         * Parses "providerType" the same way as syncAccount, so a missing value sends no reply.
         * This reply names the player "playerInfo", whereas the outer connect stores it under
         * "conflictPlayer". Engine code reading either reply must use the matching key.
         */
        public String connect(String targetObject, JSONObject jsonParam) {
    
            String providerTypeNameString = jsonParam.optString("providerType");
    
            if (!"".equals(providerTypeNameString) && providerTypeNameString != null) {
                providerTypeNameString = providerTypeNameString.toUpperCase(Locale.US);
                if (!"".equals(providerTypeNameString) && providerTypeNameString != null) {
                    com.galvivo.AuthV4.ProviderType providerType = com.galvivo.AuthV4.ProviderType.valueOf(providerTypeNameString);
                    com.galvivo.AuthV4.Helper.INSTANCE.connect(providerType, new com.galvivo.AuthV4.Helper.AuthV4HelperListener() {
                        @Override
                        public void onAuthV4Helper(ResultAPI result, com.galvivo.AuthV4.PlayerInfo playerInfo) {
    
                            JSONObject rootData = HivePlugin.createResponse(result, jsonParam);
                            JSONObject playerInfoJson;
                            playerInfoJson = playerInfoToJson(playerInfo);
                            try {
                                rootData.put("playerInfo", playerInfoJson);
                            } catch (Exception e) {
                            }
                            String resultJsonString = rootData.toString();
            
                            callEngine.callEngine(targetObject, resultJsonString);
                        }
                    });
                }
            }
            
            return "";
        }
    
        /**
         * Reads the same "providerType" key as connect and requires an exact enum name after
         * uppercasing. It does not use the free-form "providerName" key of the outer
         * disconnectWithName.
         */
        public String disconnect(String targetObject, JSONObject jsonParam) {
    
            String providerNameString = jsonParam.optString("providerType");
    
            if (!"".equals(providerNameString) && providerNameString != null) {
                providerNameString = providerNameString.toUpperCase(Locale.US);
                if (!"".equals(providerNameString) && providerNameString != null) {
                    com.galvivo.AuthV4.ProviderType providerType = com.galvivo.AuthV4.ProviderType.valueOf(providerNameString);
                    com.galvivo.AuthV4.Helper.INSTANCE.disconnect(providerType, new com.galvivo.AuthV4.Helper.AuthV4HelperListener() {
                        @Override
                        public void onAuthV4Helper(ResultAPI result, com.galvivo.AuthV4.PlayerInfo playerInfo) {
    
                            JSONObject rootData = HivePlugin.createResponse(result, jsonParam);
                            JSONObject playerInfoJson;
                            playerInfoJson = playerInfoToJson(playerInfo);
                            try {
                                rootData.put("playerInfo", playerInfoJson);
                            } catch (Exception e) {
                            }
                            String resultJsonString = rootData.toString();
            
                            callEngine.callEngine(targetObject, resultJsonString);
                        }
                    });
                }
            }
            
            return "";
        }
    
        /**
         * No parameters are passed to the SDK. The listener still replies with a player object,
         * empty if the SDK gives none.
         */
        public String showLeaderboard(String targetObject, JSONObject jsonParam) {
            com.galvivo.AuthV4.Helper.INSTANCE.showLeaderboard(new com.galvivo.AuthV4.Helper.AuthV4HelperListener() {
                @Override
                public void onAuthV4Helper(ResultAPI result, com.galvivo.AuthV4.PlayerInfo playerInfo) {
    
                    JSONObject rootData = HivePlugin.createResponse(result, jsonParam);
                    JSONObject playerInfoJson;
                    playerInfoJson = playerInfoToJson(playerInfo);
                    try {
                        rootData.put("playerInfo", playerInfoJson);
                    } catch (Exception e) {
                    }
                    String resultJsonString = rootData.toString();
    
                    callEngine.callEngine(targetObject, resultJsonString);
                }
            });
    
            return "";
        }
    
        public String showAchievements(String targetObject, JSONObject jsonParam) {
    
            com.galvivo.AuthV4.Helper.INSTANCE.showAchievements(new com.galvivo.AuthV4.Helper.AuthV4HelperListener() {
                @Override
                public void onAuthV4Helper(ResultAPI result, com.galvivo.AuthV4.PlayerInfo playerInfo) {
    
                    JSONObject rootData = HivePlugin.createResponse(result, jsonParam);
                    JSONObject playerInfoJson;
                    playerInfoJson = playerInfoToJson(playerInfo);
                    try {
                        rootData.put("playerInfo", playerInfoJson);
                    } catch (Exception e) {
                    }
                    String resultJsonString = rootData.toString();
    
                    callEngine.callEngine(targetObject, resultJsonString);
                }
            });
            
            return "";
        }

        /**
         * The listener is built first so both branches below share it. An absent or empty
         * "playerData" object opens the conflict view with no extra data. Otherwise the view
         * receives a ConflictSingleViewInfo built from that object.
         */
        public String showConflict(String targetObject, JSONObject jsonParam) {

            com.galvivo.AuthV4.Helper.AuthV4HelperListener listener = new com.galvivo.AuthV4.Helper.AuthV4HelperListener() {
                @Override
                public void onAuthV4Helper(ResultAPI result, com.galvivo.AuthV4.PlayerInfo playerInfo) {

                    JSONObject rootData = HivePlugin.createResponse(result, jsonParam);
                    JSONObject playerInfoJson;
                    playerInfoJson = playerInfoToJson(playerInfo);
                    try {
                        rootData.put("playerInfo", playerInfoJson);
                    } catch (Exception e) {
                    }
                    String resultJsonString = rootData.toString();
    
                    callEngine.callEngine(targetObject, resultJsonString);
                }
            };

            final JSONObject playerData = jsonParam.optJSONObject("playerData");
            // optJSONObject returns null both when the key is missing and when its value is not an
            // object. Those two cases and an empty {} all take the no-data path.
            if (playerData == null || playerData.length() == 0) {

                com.galvivo.AuthV4.Helper.INSTANCE.showConflict(listener);
                return "";
            }

            final Map<String, Object> mapData = Android.INSTANCE.jsonToMap(playerData);
            // "player_id" is required on this path. Casting to Number and calling longValue
            // accepts either an Integer or a Long from the map, so 12345 becomes 12345L. A null
            // value fails at longValue before the SDK is reached.
            final long playerId = ((Number)mapData.get("player_id")).longValue();
            final com.galvivo.AuthV4.Helper.ConflictSingleViewInfo viewInfo = new com.galvivo.AuthV4.Helper.ConflictSingleViewInfo(playerId);
            // "game_data" is optional and is read from the original JSON, not from mapData. When
            // it is absent, the view info goes to the SDK with only the player id.
            final JSONObject gameData = playerData.optJSONObject("game_data");
            if (gameData != null) {
                viewInfo.setGameData(Android.INSTANCE.jsonToMap(gameData));
            }

            com.galvivo.AuthV4.Helper.INSTANCE.showConflict(viewInfo, listener);

            return "";
        }

        /**
         * Passes no request fields to the SDK. The reply uses the same "playerInfo" shape as
         * signIn.
         */
        public String switchAccount(String targetObject, JSONObject jsonParam) {
            com.galvivo.AuthV4.Helper.INSTANCE.switchAccount(new com.galvivo.AuthV4.Helper.AuthV4HelperListener() {
                @Override
                public void onAuthV4Helper(ResultAPI result, com.galvivo.AuthV4.PlayerInfo playerInfo) {
    
                    JSONObject rootData = HivePlugin.createResponse(result, jsonParam);
                    JSONObject playerInfoJson;
                    playerInfoJson = playerInfoToJson(playerInfo);
                    try {
                        rootData.put("playerInfo", playerInfoJson);
                    } catch (Exception e) {
                    }
                    String resultJsonString = rootData.toString();
    
                    callEngine.callEngine(targetObject, resultJsonString);
                }
            });

            return "";
        }

        /**
         * executeNative reaches this method under the name "resolveConflict". The Helper prefix
         * keeps it apart from the outer resolveConflict, whose listener carries no player and
         * whose reply has no "playerInfo".
         */
        public String helperResolveConflict(String targetObject, JSONObject jsonParam) {

            com.galvivo.AuthV4.Helper.INSTANCE.resolveConflict(new com.galvivo.AuthV4.Helper.AuthV4HelperListener() {
                @Override
                public void onAuthV4Helper(ResultAPI result, com.galvivo.AuthV4.PlayerInfo playerInfo) {
    
                    JSONObject rootData = HivePlugin.createResponse(result, jsonParam);
                    JSONObject playerInfoJson;
                    playerInfoJson = playerInfoToJson(playerInfo);
                    try {
                        rootData.put("playerInfo", playerInfoJson);
                    } catch (Exception e) {
                    }
                    String resultJsonString = rootData.toString();
    
                    callEngine.callEngine(targetObject, resultJsonString);
                }
            });

            return "";
        }
        
        /**
         * Runs synchronously on the calling thread and returns its JSON directly instead of
         * through callEngine. createResponse gets null in place of a ResultAPI because no SDK
         * callback produces one here.
         */
        public String getIDPList(String targetObject, JSONObject jsonParam) {

            ArrayList<com.galvivo.AuthV4.ProviderType> idp = com.galvivo.AuthV4.Helper.INSTANCE.getIdpList();
            JSONObject rootData = HivePlugin.createResponse(null, jsonParam);
            // idpListToJSONArray returns null when the list is null, and JSONObject.put with a
            // null value removes the mapping. The answer then has no "idpList" key at all rather
            // than an empty array.
            JSONArray idpArray = idpListToJSONArray(idp);
            try {
                rootData.put("idpList", idpArray);
            } catch (Exception e) {
            }
            
            return rootData.toString();
        }
        
        /**
         * An empty or missing "leaderboardId" skips the call entirely and sends nothing back.
         * "score" defaults to 0 when absent, because optLong returns 0 for a missing key.
         */
        public String leaderboardsSubmitScore(String targetObject, JSONObject jsonParam) {
            
            final String leaderboardId = jsonParam.optString("leaderboardId");
            final long score = jsonParam.optLong("score");
            
            if (TextUtils.isEmpty(leaderboardId)) {
                return "";
            }
            
            final String handler = jsonParam.optString("handler");
            // "handler" only decides whether a reply is wanted. Without it the score is submitted
            // and no message is ever sent back, so {"leaderboardId":"lb1","score":1200} submits
            // 1200 silently. With any non-empty handler value, the listener form is used and the
            // engine gets a reply.
            if (TextUtils.isEmpty(handler)) {
                
                com.galvivo.AuthV4.Helper.INSTANCE.leaderboardsSubmitScore(leaderboardId, score);
                return "";
            }

            com.galvivo.AuthV4.Helper.INSTANCE.leaderboardsSubmitScore(leaderboardId, score, new com.galvivo.AuthV4.Helper.AuthV4HelperListener() {
                @Override
                public void onAuthV4Helper(ResultAPI result, com.galvivo.AuthV4.PlayerInfo playerInfo) {
                    
                    JSONObject rootData = HivePlugin.createResponse(result, jsonParam);
                    JSONObject playerInfoJson;
                    playerInfoJson = playerInfoToJson(playerInfo);
                    try {
                        rootData.put("playerInfo", playerInfoJson);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    String resultJsonString = rootData.toString();
    
                    callEngine.callEngine(targetObject, resultJsonString);
                }
            });

            return "";
        }
        
        /**
         * Same pattern as leaderboardsSubmitScore: no achievement id means no call, and no handler
         * means a call without a reply.
         */
        public String achievementsReveal(String targetObject, JSONObject jsonParam) {
    
            final String achievementId = jsonParam.optString("achievementId");
    
            if (TextUtils.isEmpty(achievementId)) {
                return "";
            }
            
            final String handler = jsonParam.optString("handler");
            if (TextUtils.isEmpty(handler)) {
                
                com.galvivo.AuthV4.Helper.INSTANCE.achievementsReveal(achievementId);
                return "";
            }

            com.galvivo.AuthV4.Helper.INSTANCE.achievementsReveal(achievementId, new com.galvivo.AuthV4.Helper.AuthV4HelperListener() {
                @Override
                public void onAuthV4Helper(ResultAPI result, com.galvivo.AuthV4.PlayerInfo playerInfo) {
    
                    JSONObject rootData = HivePlugin.createResponse(result, jsonParam);
                    JSONObject playerInfoJson;
                    playerInfoJson = playerInfoToJson(playerInfo);
                    try {
                        rootData.put("playerInfo", playerInfoJson);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    String resultJsonString = rootData.toString();
    
                    callEngine.callEngine(targetObject, resultJsonString);
                }
            });
            
            return "";
        }
        
        public String achievementsUnlock(String targetObject, JSONObject jsonParam) {
            final String achievementId = jsonParam.optString("achievementId");

            if (TextUtils.isEmpty(achievementId)) {
                return "";
            }

            final String handler = jsonParam.optString("handler");
            if (TextUtils.isEmpty(handler)) {

                com.galvivo.AuthV4.Helper.INSTANCE.achievementsUnlock(achievementId);
                return "";
            }

            com.galvivo.AuthV4.Helper.INSTANCE.achievementsUnlock(achievementId, new com.galvivo.AuthV4.Helper.AuthV4HelperListener() {
                @Override
                public void onAuthV4Helper(ResultAPI result, com.galvivo.AuthV4.PlayerInfo playerInfo) {

                    JSONObject rootData = HivePlugin.createResponse(result, jsonParam);
                    JSONObject playerInfoJson;
                    playerInfoJson = playerInfoToJson(playerInfo);
                    try {
                        rootData.put("playerInfo", playerInfoJson);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    String resultJsonString = rootData.toString();

                    callEngine.callEngine(targetObject, resultJsonString);
                }
            });

            return "";
        }

        /**
         * The value is read before the id check and defaults to 0 when missing, since optInt
         * returns 0. Given an id but no "value", the SDK is still called, with an increment of 0.
         */
        public String achievementsIncrement(String targetObject, JSONObject jsonParam) {
            final String achievementId = jsonParam.optString("achievementId");
            final int value = jsonParam.optInt("value");
            if (TextUtils.isEmpty(achievementId)) {
                return "";
            }

            final String handler = jsonParam.optString("handler");
            if (TextUtils.isEmpty(handler)) {

                com.galvivo.AuthV4.Helper.INSTANCE.achievementsIncrement(achievementId, value);
                return "";
            }

            com.galvivo.AuthV4.Helper.INSTANCE.achievementsIncrement(achievementId, value, new com.galvivo.AuthV4.Helper.AuthV4HelperListener() {
                @Override
                public void onAuthV4Helper(ResultAPI result, com.galvivo.AuthV4.PlayerInfo playerInfo) {

                    JSONObject rootData = HivePlugin.createResponse(result, jsonParam);
                    JSONObject playerInfoJson;
                    playerInfoJson = playerInfoToJson(playerInfo);
                    try {
                        rootData.put("playerInfo", playerInfoJson);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    String resultJsonString = rootData.toString();

                    callEngine.callEngine(targetObject, resultJsonString);
                }
            });
            return "";
        }
        
        /**
         * getIDPList and getAgeGateU13 answer synchronously and return JSON, and getAgeGateU13
         * here runs the enclosing AuthV4 method. Every other name, known or not, is posted to the
         * UI thread. A name that matches no branch inside the Runnable does nothing, and the
         * caller still receives "".
         */
        public String executeNative(String method, String targetObject, JSONObject jsonParam) {
    
            if ("getIDPList".equals(method)) {
                return getIDPList(targetObject, jsonParam);
            } else if ("getAgeGateU13".equals(method)) {
                return getAgeGateU13(targetObject, jsonParam);
            }

            final HiveActivity activity = HiveActivity.INSTANCE;
            // Without an initialized activity there is no UI thread to post to. The call is
            // dropped after logging, and the caller never receives a reply.
            if (activity.isActivityInitialized() == false) {
                com.galvivo.Logger.e("Plugin", "HiveActivity.getRecentActivity() == null");
                return "";
            }

            Activity ac = HiveActivity.INSTANCE.getRecentActivity();
            // runOnUiThread runs the Runnable immediately when already on the UI thread and queues
            // it otherwise. The dispatch below may therefore happen before or after this method
            // returns "".
            ac.runOnUiThread(new Runnable() {
                public void run() {
                    // The handlers' return values are discarded here. Only their callEngine
                    // messages reach the caller.
                    if ("syncAccount".equals(method)) {
                        
                        syncAccount(targetObject, jsonParam);
                    } else if ("signIn".equals(method)) {
                        
                        signIn(targetObject, jsonParam);
                    } else if ("signOut".equals(method)) {
                        
                        signOut(targetObject, jsonParam);
                    } else if ("playerDelete".equals(method)) {
                        
                        playerDelete(targetObject, jsonParam);
                    } else if ("connect".equals(method)) {
                        
                        connect(targetObject, jsonParam);
                    } else if ("disconnect".equals(method)) {
                        
                        disconnect(targetObject, jsonParam);
                    } else if ("leaderboardsSubmitScore".equals(method)) {
                        
                        leaderboardsSubmitScore(targetObject, jsonParam);
                    } else if ("showLeaderboard".equals(method)) {
                        
                        showLeaderboard(targetObject, jsonParam);
                    } else if ("achievementsReveal".equals(method)) {
                        
                        achievementsReveal(targetObject, jsonParam);
                    } else if ("achievementsUnlock".equals(method)) {

                        achievementsUnlock(targetObject, jsonParam);
                    } else if ("achievementsIncrement".equals(method)) {

                        achievementsIncrement(targetObject, jsonParam);
                    } else if ("showAchievements".equals(method)) {
                        
                        showAchievements(targetObject, jsonParam);

                    } else if ("showConflict".equals(method)) {

                        showConflict(targetObject, jsonParam);

                    } else if ("switchAccount".equals(method)) {
                        
                        switchAccount(targetObject, jsonParam);
                    } else if ("resolveConflict".equals(method)) {
                        
                        helperResolveConflict(targetObject, jsonParam);
                    } else if ("getAgeGateU13".equals(method)) {
                        
                        getAgeGateU13(targetObject, jsonParam);
                    }
                }
            });
            
            return "";
        }
    }
    
    /**
     * Built once in the constructor with the same ICallEngine as the outer class. Helper calls are
     * routed through this field's executeNative, which is separate from the outer router.
     */
    public Helper helper;
    
    /**
     * Destination for every asynchronous reply of the outer class. It holds the same instance that
     * the Helper uses.
     */
    private ICallEngine callEngine;
    
    /**
     * The Helper is created with the same engine as this object. Both executeNative routers can
     * therefore be used as soon as the constructor returns.
     */
    public AuthV4(ICallEngine callEngine) {
        helper = new Helper(callEngine);
        this.callEngine = callEngine;
    }

    /**
     * The reply adds "isAutoSignIn", "did" and "providerTypeList" to the common response fields.
     * All three are written inside one try. A failure part way, such as a null providerTypeList
     * making the loop throw, keeps the keys written before it and still sends the reply.
     */
    public String setup(final String targetObject, final JSONObject jsonParam) {
        com.galvivo.AuthV4.setup(new com.galvivo.AuthV4.AuthV4SetupListener() {

            @Override
            public void onAuthV4Setup(ResultAPI result, boolean isAutoSignIn, String did, ArrayList<com.galvivo.AuthV4.ProviderType> providerTypeList) {

                JSONObject rootData = HivePlugin.createResponse(result, jsonParam);

                try {
                    rootData.put("isAutoSignIn", isAutoSignIn);
                    rootData.put("did", did);
                    JSONArray providerTypeListJson = new JSONArray();
                    for (com.galvivo.AuthV4.ProviderType providerType : providerTypeList) {
                        JSONObject providerTypeJson = new JSONObject();
                        // Each ProviderType is put into the array as the enum object itself, not
                        // as a JSON object or a numeric index.
                        providerTypeListJson.put(providerType);
                    }
                    rootData.put("providerTypeList", providerTypeListJson);
                } catch (Exception e) {
                }

                String resultJsonString = rootData.toString();

                callEngine.callEngine(targetObject, resultJsonString);
            }
        });

        return "";
    }

    /**
     * Uses the same providerType parsing as Helper.syncAccount but calls the static AuthV4.signIn
     * with a sign-in listener. A missing or empty providerType means no call and no reply.
     */
    public String signIn(final String targetObject, final JSONObject jsonParam) {

        String targetProviderTypeName = jsonParam.optString("providerType");

        if (!"".equals(targetProviderTypeName) && targetProviderTypeName != null) {
            targetProviderTypeName = targetProviderTypeName.toUpperCase(Locale.US);
            if (!"".equals(targetProviderTypeName) && targetProviderTypeName != null) {
                com.galvivo.AuthV4.signIn(com.galvivo.AuthV4.ProviderType.valueOf(targetProviderTypeName), new com.galvivo.AuthV4.AuthV4SignInListener() {

                    @Override
                    public void onAuthV4SignIn(ResultAPI result, com.galvivo.AuthV4.PlayerInfo playerInfo) {

                        JSONObject rootData = HivePlugin.createResponse(result, jsonParam);
                        JSONObject playerInfoJson = playerInfoToJson(playerInfo);

                        try {

                            rootData.put("playerInfo", playerInfoJson);
                        } catch (Exception e) {
                        }

                        String resultJsonString = rootData.toString();

                        callEngine.callEngine(targetObject, resultJsonString);
                    }

                });
            }
        }

        return "";
    }

    /**
     * Only a non-empty "authKey" starts the sign-in. optString returns "" for a missing key, so
     * absent and empty values both end here without a reply.
     */
    public String signInWithAuthKey(final String targetObject, final JSONObject jsonParam) {

        String authKey = jsonParam.optString("authKey");

        if (!"".equals(authKey) && authKey != null) {

            com.galvivo.AuthV4.signInWithAuthKey(authKey, new com.galvivo.AuthV4.AuthV4SignInListener() {

                @Override
                public void onAuthV4SignIn(ResultAPI result, com.galvivo.AuthV4.PlayerInfo playerInfo) {

                    JSONObject rootData = HivePlugin.createResponse(result, jsonParam);
                    JSONObject playerInfoJson = playerInfoToJson(playerInfo);
                    try {
                        rootData.put("playerInfo", playerInfoJson);
                    } catch (Exception e) {

                    }
                    String resultJsonString = rootData.toString();

                    callEngine.callEngine(targetObject, resultJsonString);
                }

            });
        }

        return "";
    }

    /**
     * The sign-out listener receives only a ResultAPI. The reply is just the createResponse output
     * with no player object, unlike the Helper signOut.
     */
    public String signOut(final String targetObject, final JSONObject jsonParam) {

        com.galvivo.AuthV4.signOut(new com.galvivo.AuthV4.AuthV4SignOutListener() {

            @Override
            public void onAuthV4SignOut(ResultAPI result) {

                JSONObject rootData = HivePlugin.createResponse(result, jsonParam);

                String resultJsonString = rootData.toString();

                callEngine.callEngine(targetObject, resultJsonString);
            }
        });
        
        return "";
    }

    /**
     * Reuses the sign-out listener type, so its reply has the same shape as signOut: result fields
     * only.
     */
    public String playerDelete(final String targetObject, final JSONObject jsonParam) {

        com.galvivo.AuthV4.playerDelete(new com.galvivo.AuthV4.AuthV4SignOutListener() {

            @Override
            public void onAuthV4SignOut(ResultAPI result) {

                JSONObject rootData = HivePlugin.createResponse(result, jsonParam);

                String resultJsonString = rootData.toString();

                callEngine.callEngine(targetObject, resultJsonString);
            }
        });

        return "";
    }

    /**
     * The player returned by this listener is stored under "conflictPlayer", not "playerInfo".
     * Engine code reading a connect reply must look for that key.
     */
    public String connect(final String targetObject, final JSONObject jsonParam) {

        String targetProviderTypeName = jsonParam.optString("providerType");

        if (!"".equals(targetProviderTypeName) && targetProviderTypeName != null) {
            targetProviderTypeName = targetProviderTypeName.toUpperCase(Locale.US);
            if (!"".equals(targetProviderTypeName) && targetProviderTypeName != null) {
                com.galvivo.AuthV4.connect(com.galvivo.AuthV4.ProviderType.valueOf(targetProviderTypeName), new com.galvivo.AuthV4.AuthV4ConnectListener() {

                    @Override
                    public void onAuthV4Connect(ResultAPI result, com.galvivo.AuthV4.PlayerInfo playerInfo) {

                        JSONObject rootData = HivePlugin.createResponse(result, jsonParam);
                        JSONObject playerInfoJson = playerInfoToJson(playerInfo);
                        try {
                            rootData.put("conflictPlayer", playerInfoJson);
                        } catch (Exception e) {
                        }

                        String resultJsonString = rootData.toString();

                        callEngine.callEngine(targetObject, resultJsonString);
                    }

                });
            }
        }

        return "";
    }

    /**
     * Same reply shape as connect, with the player under "conflictPlayer". A missing or empty
     * "authKey" means no call and no reply.
     */
    public String connectWithAuthKey(final String targetObject, final JSONObject jsonParam) {

        String authKey = jsonParam.optString("authKey");

        if (!"".equals(authKey) && authKey != null) {

            com.galvivo.AuthV4.connectWithAuthKey(authKey, new com.galvivo.AuthV4.AuthV4ConnectListener() {

                @Override
                public void onAuthV4Connect(ResultAPI result, com.galvivo.AuthV4.PlayerInfo playerInfo) {

                    JSONObject rootData = HivePlugin.createResponse(result, jsonParam);
                    JSONObject playerInfoJson;
                    playerInfoJson = playerInfoToJson(playerInfo);
                    try {
                        rootData.put("conflictPlayer", playerInfoJson);
                    } catch (Exception e) {
                    }

                    String resultJsonString = rootData.toString();

                    callEngine.callEngine(targetObject, resultJsonString);
                }

            });
        }

        return "";
    }

    /**
     * Parses "providerType" like connect. The disconnect listener gets only a ResultAPI, so the
     * reply holds no player data.
     */
    public String disconnect(final String targetObject, final JSONObject jsonParam) {

        String targetProviderTypeName = jsonParam.optString("providerType");

        if (!"".equals(targetProviderTypeName) && targetProviderTypeName != null) {
            targetProviderTypeName = targetProviderTypeName.toUpperCase(Locale.US);
            if (!"".equals(targetProviderTypeName) && targetProviderTypeName != null) {
                com.galvivo.AuthV4.disconnect(com.galvivo.AuthV4.ProviderType.valueOf(targetProviderTypeName), new com.galvivo.AuthV4.AuthV4DisconnectListener() {

                    @Override
                    public void onAuthV4Disconnect(ResultAPI result) {

                        JSONObject rootData = HivePlugin.createResponse(result, jsonParam);

                        String resultJsonString = rootData.toString();

                        callEngine.callEngine(targetObject, resultJsonString);
                    }

                });
            }
        }

        return "";
    }

    /**
     * Passes "providerName" through exactly as given, with no uppercasing or enum lookup. Names
     * that are not ProviderType constants can therefore be used here.
     */
    public String disconnectWithName(final String targetObject, final JSONObject jsonParam) {

        String targetProviderName = jsonParam.optString("providerName");

        if (!"".equals(targetProviderName) && targetProviderName != null) {
            com.galvivo.AuthV4.disconnectWithName(targetProviderName, new com.galvivo.AuthV4.AuthV4DisconnectListener() {

                @Override
                public void onAuthV4Disconnect(ResultAPI result) {

                    JSONObject rootData = HivePlugin.createResponse(result, jsonParam);

                    String resultJsonString = rootData.toString();

                    callEngine.callEngine(targetObject, resultJsonString);
                }

            });
        }

        return "";
    }

    /**
     * optLong returns 0 when "selectedPlayerId" is missing, so the SDK is then called with player
     * id 0. The chosen player comes back under "playerInfo".
     */
    public String selectConflict(final String targetObject, final JSONObject jsonParam) {

        com.galvivo.AuthV4.selectConflict(jsonParam.optLong("selectedPlayerId"), new com.galvivo.AuthV4.AuthV4SignInListener() {
            @Override
            public void onAuthV4SignIn(ResultAPI result, com.galvivo.AuthV4.PlayerInfo playerInfo) {

                JSONObject rootData = HivePlugin.createResponse(result, jsonParam);
                JSONObject playerInfoJson = playerInfoToJson(playerInfo);
                try {

                    rootData.put("playerInfo", playerInfoJson);
                } catch (Exception e) {
                }
                String resultJsonString = rootData.toString();

                callEngine.callEngine(targetObject, resultJsonString);

            }
        });

        return "";
    }
    
    /**
     * A synchronous getter: the JSON is returned to the caller of executeNative, and nothing is
     * sent through callEngine. createResponse gets null because there is no ResultAPI.
     */
    public String isAutoSignIn(final String targetObject, final JSONObject jsonParam) {

        boolean isAutoSignIn = com.galvivo.AuthV4.isAutoSignIn();

        JSONObject rootData = HivePlugin.createResponse(null, jsonParam);

        try {
            rootData.put("isAutoSignIn", isAutoSignIn);
        } catch (Exception e) {

        }

        String resultJsonString = rootData.toString();

        return resultJsonString;

    }

    /**
     * Read through AuthV4.INSTANCE rather than a static method. As with isAutoSignIn, the answer
     * is the return value. Helper.executeNative also lands here for the same method name.
     */
    public String getAgeGateU13(final String targetObject, final JSONObject jsonParam) {

        boolean ageGateU13 = com.galvivo.AuthV4.INSTANCE.getAgeGateU13();

        JSONObject rootData = HivePlugin.createResponse(null, jsonParam);

        try {
            rootData.put("ageGateU13", ageGateU13);
        } catch (Exception e) {

        }

        String resultJsonString = rootData.toString();

        return resultJsonString;

    }
    
    /**
     * The player object is stored under the key "getPlayerInfo", unlike the "playerInfo" key of
     * the callback replies. A null player from the SDK gives an empty object.
     */
    public String getPlayerInfo(final String targetObject, final JSONObject jsonParam) {
        
        com.galvivo.AuthV4.PlayerInfo playerInfo = com.galvivo.AuthV4.getPlayerInfo();
        JSONObject rootData = HivePlugin.createResponse(null, jsonParam);

        JSONObject playerInfoJson = playerInfoToJson(playerInfo);
        try {
            rootData.put("getPlayerInfo", playerInfoJson);
        } catch (Exception e) {

        }
        
        String resultJsonString = rootData.toString();
        
        return resultJsonString;
    }

    /**
     * Converts "playerIdList" to longs before calling the SDK. Each element is expected as a
     * decimal string, so ["101","202"] becomes [101L, 202L]. Long.parseLong throws
     * NumberFormatException on other text, which stops the method before the SDK call.
     */
    public String getProfile(final String targetObject, final JSONObject jsonParam) {
        JSONArray jsonPlayerIdList = jsonParam.optJSONArray("playerIdList");
        List<Object> tempList = Android.INSTANCE.jsonToList(jsonPlayerIdList);
        ArrayList<Long> playerIdList = new ArrayList<>();
        for (String playerIdStr : (List<String>)(Object)tempList) {
            playerIdList.add(Long.parseLong(playerIdStr));
        }

            com.galvivo.AuthV4.getProfile(playerIdList, new com.galvivo.AuthV4.AuthV4GetProfileListener() {

                @Override
                public void onAuthV4GetProfile(ResultAPI result, ArrayList<com.galvivo.AuthV4.ProfileInfo> profileInfoList) {
                    // Each profile becomes an object with playerId, playerName and playerImageUrl.
                    // If the list is null, the loop throws inside the try, so "profileInfoList" is
                    // left out while the reply is still sent.
                    JSONObject rootData = HivePlugin.createResponse(result, jsonParam);
                    JSONArray profileInfoJsonList = new JSONArray();

                    try {
                        for (com.galvivo.AuthV4.ProfileInfo profileInfo : profileInfoList) {
                            profileInfoJsonList.put(profileInfoToJson(profileInfo));
                        }
                        rootData.put("profileInfoList", profileInfoJsonList);
                    } catch (Exception e) {
                    }
                    String resultJsonString = rootData.toString();
                    callEngine.callEngine(targetObject, resultJsonString);
                }
            });

        return "";
    }

    /**
     * No parameters reach the SDK. The signed-in player is returned under "playerInfo", and it is
     * empty if the SDK passes null.
     */
    public String showSignIn(final String targetObject, final JSONObject jsonParam) {

        com.galvivo.AuthV4.showSignIn(new com.galvivo.AuthV4.AuthV4SignInListener() {

            @Override
            public void onAuthV4SignIn(ResultAPI result, com.galvivo.AuthV4.PlayerInfo playerInfo) {

                JSONObject rootData = HivePlugin.createResponse(result, jsonParam);
                JSONObject playerInfoJson;
                playerInfoJson = playerInfoToJson(playerInfo);
                try {
                    rootData.put("playerInfo", playerInfoJson);
                } catch (Exception e) {

                }
                String resultJsonString = rootData.toString();

                callEngine.callEngine(targetObject, resultJsonString);
            }
        });

        return "";
    }

    /**
     * "currentPlayerData" and "conflictPlayerData" are each converted to a Map only when present
     * and non-empty. Otherwise null is passed for that side, so {} and a missing key reach the SDK
     * the same way.
     */
    public String showConflictSelection(final String targetObject, final JSONObject jsonParam) {
        JSONObject currentJsonData = jsonParam.optJSONObject("currentPlayerData");
        JSONObject conflictJsonData = jsonParam.optJSONObject("conflictPlayerData");
        Map<String, Object> currentData = null;
        if (currentJsonData != null && currentJsonData.length() > 0) {
            currentData = Android.INSTANCE.jsonToMap(currentJsonData);
        }
        Map<String, Object> conflictData = null;
        if (conflictJsonData != null && conflictJsonData.length() > 0) {
            conflictData = Android.INSTANCE.jsonToMap(conflictJsonData);
        }

        com.galvivo.AuthV4.showConflictSelection(currentData, conflictData, new com.galvivo.AuthV4.AuthV4SignInListener() {
            @Override
            public void onAuthV4SignIn(ResultAPI result, com.galvivo.AuthV4.PlayerInfo playerInfo) {
                JSONObject rootData = HivePlugin.createResponse(result, jsonParam);
                JSONObject playerInfoJson;
                playerInfoJson = playerInfoToJson(playerInfo);
                try {
                    rootData.put("playerInfo", playerInfoJson);
                } catch (Exception e) {

                }
                String resultJsonString = rootData.toString();

                callEngine.callEngine(targetObject, resultJsonString);
            }
        });
        return "";
    }

    /**
     * "playerId" defaults to 0 when missing, since optLong returns 0. The reply carries only the
     * result fields.
     */
    public String showProfile(final String targetObject, final JSONObject jsonParam) {
        com.galvivo.AuthV4.showProfile(jsonParam.optLong("playerId"), new com.galvivo.AuthV4.AuthV4ShowProfileListener() {
            @Override
            public void onAuthV4ShowProfile(ResultAPI result) {
                JSONObject rootData = HivePlugin.createResponse(result, jsonParam);
                String resultJsonString = rootData.toString();
                callEngine.callEngine(targetObject, resultJsonString);
            }
        });
        return "";
    }

    /**
     * showInquiry, showMyInquiry, showTerms and showAdultConfirm below share one shape. No
     * parameters go to the SDK, and the reply is only the createResponse output sent to
     * targetObject.
     */
    public String showInquiry(final String targetObject, final JSONObject jsonParam) {
        com.galvivo.AuthV4.showInquiry(new com.galvivo.AuthV4.AuthV4ShowInquiryListener() {

            @Override
            public void onAuthV4ShowInquiry(ResultAPI result) {

                JSONObject rootData = HivePlugin.createResponse(result, jsonParam);

                String resultJsonString = rootData.toString();

                callEngine.callEngine(targetObject, resultJsonString);
            }
        });

        return "";
    }

    public String showMyInquiry(final String targetObject, final JSONObject jsonParam) {
        com.galvivo.AuthV4.showMyInquiry(new com.galvivo.AuthV4.AuthV4ShowMyInquiryListener() {

            @Override
            public void onAuthV4ShowMyInquiry(ResultAPI result) {

                JSONObject rootData = HivePlugin.createResponse(result, jsonParam);

                String resultJsonString = rootData.toString();

                callEngine.callEngine(targetObject, resultJsonString);
            }
        });

        return "";
    }

    /**
     * "additionalInfo" is passed as "" when the key is absent, since optString defaults to the
     * empty string. The call is made either way.
     */
    public String showChatbotInquiry(final String targetObject, final JSONObject jsonParam) {

        String additionalInfo = jsonParam.optString("additionalInfo");

        com.galvivo.AuthV4.showChatbotInquiry(additionalInfo, new com.galvivo.AuthV4.AuthV4ShowChatbotInquiryListener() {
            @Override
            public void onAuthV4ShowChatbotInquiry(ResultAPI result) {
                JSONObject rootData = HivePlugin.createResponse(result, jsonParam);
                String resultJsonString = rootData.toString();
                callEngine.callEngine(targetObject,resultJsonString);
            }
        });

        return "";
    }

    public String showTerms(final String targetObject, final JSONObject jsonParam) {
        com.galvivo.AuthV4.showTerms(new com.galvivo.AuthV4.AuthV4ShowTermsListener() {

            @Override
            public void onAuthV4ShowTerms(ResultAPI result) {

                JSONObject rootData = HivePlugin.createResponse(result, jsonParam);

                String resultJsonString = rootData.toString();

                callEngine.callEngine(targetObject, resultJsonString);
            }
        });

        return "";
    }

    public String showAdultConfirm(final String targetObject, final JSONObject jsonParam) {
        com.galvivo.AuthV4.showAdultConfirm(new com.galvivo.AuthV4.AuthV4AdultConfirmListener() {

            @Override
            public void onAuthV4AdultConfirm(ResultAPI result) {

                JSONObject rootData = HivePlugin.createResponse(result, jsonParam);

                String resultJsonString = rootData.toString();

                callEngine.callEngine(targetObject, resultJsonString);
            }
        });

        return "";
    }

    /**
     * Parses "providerType" like signIn, so a missing value sends nothing. The reply holds the
     * device's provider data under "providerInfo", converted by providerInfoToJson, which yields
     * {} if the SDK passes null.
     */
    public String checkProvider(final String targetObject, final JSONObject jsonParam) {
        String targetProviderTypeName = jsonParam.optString("providerType");

        if (!"".equals(targetProviderTypeName) && targetProviderTypeName != null) {
            targetProviderTypeName = targetProviderTypeName.toUpperCase(Locale.US);
            if (!"".equals(targetProviderTypeName) && targetProviderTypeName != null) {
                com.galvivo.AuthV4.checkProvider(com.galvivo.AuthV4.ProviderType.valueOf(targetProviderTypeName), new com.galvivo.AuthV4.AuthV4CheckProviderListener() {
                    @Override
                    public void onDeviceProviderInfo(ResultAPI result, com.galvivo.AuthV4.ProviderInfo providerInfo) {
                        JSONObject rootData = HivePlugin.createResponse(result, jsonParam);
                        JSONObject providerInfoJson = providerInfoToJson(providerInfo);
                        try {
                            rootData.put("providerInfo", providerInfoJson);

                        } catch (Exception e) {

                        }

                        String resultJsonString = rootData.toString();

                        callEngine.callEngine(targetObject, resultJsonString);
                    }
                });
            }
        }
        return "";
    }

    /**
     * "isShow" defaults to false when missing. Each maintenance entry becomes one object in
     * "AuthV4MaintenanceInfoList". A null list makes the loop throw inside the try, so that key is
     * left out while the reply is still sent.
     */
    public String checkMaintenance(final String targetObject, final JSONObject jsonParam) {
        com.galvivo.AuthV4.checkMaintenance(jsonParam.optBoolean("isShow"), new com.galvivo.AuthV4.AuthV4MaintenanceListener() {
            @Override
            public void onAuthV4Maintenance(ResultAPI result, ArrayList<com.galvivo.AuthV4.AuthV4MaintenanceInfo> authV4MaintenanceInfoList) {
                JSONObject rootData = HivePlugin.createResponse(result, jsonParam);
                try {
                    JSONArray infoList = new JSONArray();
                    for (com.galvivo.AuthV4.AuthV4MaintenanceInfo info : authV4MaintenanceInfoList) {
                        JSONObject infoJson = maintenanceInfoToJson(info);
                        infoList.put(infoJson);
                    }
                    rootData.put("AuthV4MaintenanceInfoList", infoList);
                } catch (Exception e) {

                }
                String resultJsonString = rootData.toString();
                callEngine.callEngine(targetObject, resultJsonString);
            }
        });
        return "";
    }
    
    /**
     * Shares the maintenance listener type and the output key with checkMaintenance. The null
     * check here makes a null list produce an empty array instead of dropping the key.
     */
    public String checkBlacklist(final String targetObject, final JSONObject jsonParam) {
        com.galvivo.AuthV4.checkBlacklist(jsonParam.optBoolean("isShow"), new com.galvivo.AuthV4.AuthV4MaintenanceListener() {
            @Override
            public void onAuthV4Maintenance(ResultAPI result, ArrayList<com.galvivo.AuthV4.AuthV4MaintenanceInfo> authV4MaintenanceInfoList) {
                JSONObject rootData = HivePlugin.createResponse(result, jsonParam);
                try {
                    JSONArray infoList = new JSONArray();
                    if (authV4MaintenanceInfoList != null) {
                        for (com.galvivo.AuthV4.AuthV4MaintenanceInfo info : authV4MaintenanceInfoList) {
                            JSONObject infoJson = maintenanceInfoToJson(info);
                            infoList.put(infoJson);
                        }
                    }
                    rootData.put("AuthV4MaintenanceInfoList", infoList);
                } catch (Exception e) {
        
                }
                String resultJsonString = rootData.toString();
                callEngine.callEngine(targetObject, resultJsonString);
            }
        });
        return "";
    }

    /**
     * Registers a listener with the SDK rather than making a one-off request. Whenever it fires,
     * the reply goes to the targetObject and jsonParam of this registering call, because the
     * anonymous class captures both.
     */
    public String setProviderChangedListener(final String targetObject, final JSONObject jsonParam) {
        com.galvivo.AuthV4.setProviderChangedListener(new com.galvivo.AuthV4.AuthV4CheckProviderListener() {
            @Override
            public void onDeviceProviderInfo(ResultAPI result, com.galvivo.AuthV4.ProviderInfo providerInfo) {
                JSONObject rootData = HivePlugin.createResponse(result, jsonParam);
                try {
                    rootData.put("providerInfo", providerInfoToJson(providerInfo));
                } catch (Exception e) {
                    
                }
                String resultJsonString = rootData.toString();
    
                callEngine.callEngine(targetObject, resultJsonString);
            }
        });
        return "";
    }

    /**
     * Fire-and-forget: no listener is given and no reply is sent. The empty string is the only
     * result the engine gets.
     */
    public String resetAgreement(final String targetObject, final JSONObject jsonParam) {
        com.galvivo.AuthV4.resetAgreement();
        return "";
    }
    
    /**
     * The reply's "providerType" is the enum name() string from the callback, not the getIndex()
     * value that providerInfoToJson writes. "providerUserIdList" copies every key and Long value
     * of the map, so {"u1": 42} stays {"u1": 42}.
     */
    public String getProviderFriendsList(final String targetObject, final JSONObject jsonParam) {
        
        String providerTypeNameString = jsonParam.optString("providerType");
        
        if (!"".equals(providerTypeNameString) && providerTypeNameString != null) {
            providerTypeNameString = providerTypeNameString.toUpperCase(Locale.US);
            if (!"".equals(providerTypeNameString) && providerTypeNameString != null) {
                com.galvivo.AuthV4.ProviderType providerType = com.galvivo.AuthV4.ProviderType.valueOf(providerTypeNameString);
                com.galvivo.AuthV4.getProviderFriendsList(providerType, new com.galvivo.AuthV4.AuthV4ProviderFriendsListener() {
                    @Override
                    public void onGetProviderFriendsList(ResultAPI result, com.galvivo.AuthV4.ProviderType targetProviderType, Map<String, Long> providerUserIdList) {
        
                        JSONObject rootData = HivePlugin.createResponse(result, jsonParam);
        
                        JSONObject providerUserIdListJson = new JSONObject();
                        try {
                
                            // Written before the map is read. A null map therefore still leaves
                            // "providerType" in the reply while "providerUserIdList" is omitted.
                            rootData.put("providerType", targetProviderType.name());
            
                            for (String key : providerUserIdList.keySet()) {
                                providerUserIdListJson.put(key, providerUserIdList.get(key));
                            }
                            rootData.put("providerUserIdList", providerUserIdListJson);
                        } catch (Exception e) {
                        
                        }
        
                        String resultJsonString = rootData.toString();
        
                        callEngine.callEngine(targetObject, resultJsonString);
                    }
                });
            }
        }
        return "";
    }

    /**
     * The outer conflict resolution has a result-only listener. The reply carries no player,
     * unlike helperResolveConflict.
     */
    public String resolveConflict(final String targetObject, final JSONObject jsonParam) {
        com.galvivo.AuthV4.resolveConflict(new com.galvivo.AuthV4.AuthV4ResolveConflictListener() {
            @Override
            public void onAuthV4ResolveConflict(ResultAPI result) {
                JSONObject rootData = HivePlugin.createResponse(result, jsonParam);
                String resultJsonString = rootData.toString();
                callEngine.callEngine(targetObject, resultJsonString);
            }
        });
        return "";
    }

    /**
     * No parameters are passed to the SDK, and the reply holds only the result fields.
     */
    public String showDeviceManagement(final String targetObject, final JSONObject jsonParam) {
        com.galvivo.AuthV4.showDeviceManagement(new com.galvivo.AuthV4.AuthV4ShowDeviceManagementListener() {
            @Override
            public void onAuthV4ShowDeviceManagement(ResultAPI result) {
                JSONObject rootData = HivePlugin.createResponse(result, jsonParam);
                String resultJsonString = rootData.toString();
                callEngine.callEngine(targetObject, resultJsonString);
            }
        });
        return "";
    }

    /**
     * Builds "data" with "contents", "permissions" and "commons". "data" is put into rootData as
     * the last step of the try. A null data object, or any failure while converting the units,
     * leaves "data" out entirely instead of sending it half built.
     */
    public String requestPermissionViewData(final String targetObject, final JSONObject jsonParam) {
        com.galvivo.AuthV4.INSTANCE.requestPermissionViewData(new Permission.PermissionViewDataListener() {
            @Override
            public void onPermissionViewData(ResultAPI result, Permission.PermissionViewData data) {
                JSONObject rootData = HivePlugin.createResponse(result, jsonParam);
                
                JSONObject dataJson = new JSONObject();
                if (data != null) {
                    try {
                        dataJson.put("contents",data.getContents());
                        JSONArray permissionsJson = new JSONArray();
                        for (Permission.PermissionViewUnitData unit : data.getPermissions()) {
                            JSONObject unitJson = new JSONObject();
                            unitJson.put("contents", unit.getContents());
                            unitJson.put("nativePermissionName", unit.getNativePermissionName());
                            // The category is sent as its getId() value, not its name. The commons
                            // loop below writes the same four fields for each unit.
                            unitJson.put("permissionCategory", unit.getPermissionCategory().getId());
                            unitJson.put("title", unit.getTitle());
                            permissionsJson.put(unitJson);
                        }
                        dataJson.put("permissions", permissionsJson);
            
                        JSONArray commonsJson = new JSONArray();
                        for (Permission.PermissionViewUnitData unit : data.getCommons()) {
                            JSONObject unitJson = new JSONObject();
                            unitJson.put("contents", unit.getContents());
                            unitJson.put("nativePermissionName", unit.getNativePermissionName());
                            unitJson.put("permissionCategory", unit.getPermissionCategory().getId());
                            unitJson.put("title", unit.getTitle());
                            commonsJson.put(unitJson);
                        }

                        dataJson.put("commons", commonsJson);
                        rootData.put("data", dataJson);
                    } catch (Exception e) {
        
                    }
                }
                String resultJsonString = rootData.toString();
                callEngine.callEngine(targetObject, resultJsonString);
            }
        });
        return "";
    }

    /**
     * The listener is a lambda taking the result and the token. Putting a null accessToken removes
     * the key, so the reply then has no "accessToken".
     */
    public String refreshAccessToken(final String targetObject, final JSONObject jsonParam) {
        com.galvivo.AuthV4.refreshAccessToken(( result, accessToken ) -> {
            JSONObject rootData = HivePlugin.createResponse(result, jsonParam);
            try{
                rootData.put("accessToken", accessToken);
            }catch (Exception e) {}
            String resultJsonString = rootData.toString();
            callEngine.callEngine(targetObject, resultJsonString);
        });
        return "";
    }

    /**
     * Maps the maintenance action to the integer the engine receives: OPEN_URL gives 1, EXIT gives
     * 2, DONE gives 3, and any other value, null included, gives 0. maintenanceInfoToJson and
     * exButtonsToJSONArray both use this mapping, so changing a number changes both outputs.
     */
    private int getAuthV4MaintenanceActionTypeInt(final com.galvivo.AuthV4.AuthV4MaintenanceActionType actionType) {
        if (actionType == com.galvivo.AuthV4.AuthV4MaintenanceActionType.OPEN_URL) {
            return 1;
        } else if (actionType == com.galvivo.AuthV4.AuthV4MaintenanceActionType.EXIT) {
            return 2;
        } else if (actionType == com.galvivo.AuthV4.AuthV4MaintenanceActionType.DONE) {
            return 3;
        }
        return 0;
    }

    /**
     * Fields are written in order inside one try, so a null providerInfo gives {} and a failure
     * part way keeps only the earlier fields. For example, a null getProviderType() lets
     * "providerName" through but throws at getIndex(), dropping the other four keys.
     */
    private JSONObject providerInfoToJson(final com.galvivo.AuthV4.ProviderInfo providerInfo) {
        JSONObject providerInfoJson = new JSONObject();
        try {
            com.galvivo.AuthV4.ProviderType providerType = providerInfo.getProviderType();
            providerInfoJson.put("providerName", providerInfo.getProviderName());
            providerInfoJson.put("providerType", providerType.getIndex());
            providerInfoJson.put("providerUserId", providerInfo.getProviderUserId());
            providerInfoJson.put("providerAppId", providerInfo.getProviderAppId());
            providerInfoJson.put("providerEmail", providerInfo.getProviderEmail());
        } catch(Exception e) {}
        return providerInfoJson;
    }

    /**
     * Writes eleven fields in order. "action" goes through getAuthV4MaintenanceActionTypeInt and
     * "exButtons" through exButtonsToJSONArray. A null result from exButtonsToJSONArray removes
     * the "exButtons" key, because put with null removes a mapping.
     */
    private JSONObject maintenanceInfoToJson(final com.galvivo.AuthV4.AuthV4MaintenanceInfo authV4MaintenanceInfo) {
        JSONObject authV4MaintenanceInfoJson = new JSONObject();
        try {
            authV4MaintenanceInfoJson.put("title", authV4MaintenanceInfo.getTitle());
            authV4MaintenanceInfoJson.put("message", authV4MaintenanceInfo.getMessage());
            authV4MaintenanceInfoJson.put("button", authV4MaintenanceInfo.getButton());
            authV4MaintenanceInfoJson.put("action", getAuthV4MaintenanceActionTypeInt(authV4MaintenanceInfo.getAction()));
            authV4MaintenanceInfoJson.put("url", authV4MaintenanceInfo.getUrl());
            authV4MaintenanceInfoJson.put("remainingTime", authV4MaintenanceInfo.getRemainingTime());
            authV4MaintenanceInfoJson.put("startDate", authV4MaintenanceInfo.getStartDate());
            authV4MaintenanceInfoJson.put("endDate", authV4MaintenanceInfo.getEndDate());
            authV4MaintenanceInfoJson.put("customerButton", authV4MaintenanceInfo.getCustomerButton());
            authV4MaintenanceInfoJson.put("customerLink", authV4MaintenanceInfo.getCustomerLink());
            authV4MaintenanceInfoJson.put("exButtons", exButtonsToJSONArray(authV4MaintenanceInfo.getExButtons()));
        } catch (Exception e) {
        }
        return authV4MaintenanceInfoJson;
    }

    /**
     * Converts a player to JSON with six scalar fields plus two provider maps. A null playerInfo
     * makes the first getter throw, the catch swallows it, and {} is returned. This is why the
     * listeners above need no null check of their own.
     */
    private JSONObject playerInfoToJson(final com.galvivo.AuthV4.PlayerInfo playerInfo) {
        JSONObject playerInfoJson = new JSONObject();
        try {
            playerInfoJson.put("playerId", playerInfo.getPlayerId());
            playerInfoJson.put("playerName", playerInfo.getPlayerName());
            playerInfoJson.put("playerImageUrl", playerInfo.getPlayerImageUrl());
            playerInfoJson.put("playerToken", playerInfo.getPlayerToken());
            playerInfoJson.put("did", playerInfo.getDid());
            playerInfoJson.put("accessToken", playerInfo.getAccessToken());
            
            JSONObject providerInfoDataJson = new JSONObject();
            // providerInfoData is keyed by each ProviderType's toString(), while
            // customProviderInfoData below keeps its String keys. Both maps' values go through
            // providerInfoToJson.
            for (com.galvivo.AuthV4.ProviderType key : playerInfo.getProviderInfoData().keySet()) {
                JSONObject providerInfoJson;
                providerInfoJson = providerInfoToJson(playerInfo.getProviderInfoData().get(key));
                providerInfoDataJson.put(key.toString(), providerInfoJson);
            }
            playerInfoJson.put("providerInfoData", providerInfoDataJson);
            JSONObject customProviderInfoJson = new JSONObject();
            for (String key : playerInfo.getCustomProviderInfoData().keySet()) {
                JSONObject providerInfoJson;
                providerInfoJson = providerInfoToJson(playerInfo.getCustomProviderInfoData().get(key));
                customProviderInfoJson.put(key, providerInfoJson);
            }
            playerInfoJson.put("customProviderInfoData", customProviderInfoJson);
        } catch (Exception e) {
        }
        return playerInfoJson;
    }

    /**
     * Writes only three fields. As with the other converters, a null profile gives {}.
     */
    private JSONObject profileInfoToJson(final com.galvivo.AuthV4.ProfileInfo profileInfo) {
        JSONObject profileInfoJson = new JSONObject();
        try {
            profileInfoJson.put("playerId", profileInfo.getPlayerId());
            profileInfoJson.put("playerName", profileInfo.getPlayerName());
            profileInfoJson.put("playerImageUrl", profileInfo.getPlayerImageUrl());
        } catch (Exception e) {
        }
        return profileInfoJson;
    }

    /**
     * Returns null rather than an empty array when the list is null, because the loop throws and
     * the catch resets jsonArray. Each ProviderType goes in as the enum object, as in setup.
     */
    private JSONArray idpListToJSONArray(final ArrayList<com.galvivo.AuthV4.ProviderType> idpList) {
        JSONArray jsonArray = null;

        try {
            jsonArray = new JSONArray();
            for (com.galvivo.AuthV4.ProviderType  idp : idpList) {
                jsonArray.put(idp);
            }
        } catch(Exception e) {
            jsonArray = null;
        }
        return jsonArray;
    }

    /**
     * A null list returns null, so the caller's put drops "exButtons". An empty list gives [].
     */
    private JSONArray exButtonsToJSONArray(final List<com.galvivo.AuthV4.AuthV4MaintenanceExtraButton> list) {
        if (list == null) {
            return null;
        }
        JSONArray jsonArray = null;
        try {
            jsonArray = new JSONArray();
            for (com.galvivo.AuthV4.AuthV4MaintenanceExtraButton exButton : list) {
                JSONObject jsonObject = new JSONObject();
                // A button that fails partway is still added with the fields written so far.
                try {
                    jsonObject.put("action", getAuthV4MaintenanceActionTypeInt(exButton.getAction()));
                    // An empty or null url or button text is written as "", so each button always
                    // carries both keys. Putting null would remove them.
                    jsonObject.put("url", TextUtils.isEmpty(exButton.getUrl()) ? "" : exButton.getUrl());
                    jsonObject.put("button", TextUtils.isEmpty(exButton.getButton()) ? "" : exButton.getButton());
                } catch (Exception e) {
                }
                jsonArray.put(jsonObject);
            }
        } catch (Exception e1) {
            jsonArray = null;
        }
        return jsonArray;
    }

    /**
     * Dispatches by exact, case-sensitive method name, separately from Helper.executeNative. Here
     * "resolveConflict" reaches the outer resolveConflict, not helperResolveConflict. A name that
     * matches no branch still posts a Runnable that does nothing, and the caller gets "" with no
     * reply.
     */
    public String executeNative(final String method, final String targetObject, final JSONObject jsonParam) {

        // Synchronous getters answer directly; everything else runs on the UI thread.
        if ("isAutoSignIn".equals(method)) {
            return isAutoSignIn(targetObject, jsonParam);
        } else if ("getAgeGateU13".equals(method)) {
            return getAgeGateU13(targetObject, jsonParam);
        } else if ("getPlayerInfo".equals(method)) {
            return getPlayerInfo(targetObject, jsonParam);
        }

        final HiveActivity activity = HiveActivity.INSTANCE;
        // As in Helper.executeNative, an activity that is not initialized means the call is logged
        // and dropped, and no reply ever follows.
        if (activity.isActivityInitialized() == false) {
            com.galvivo.Logger.e("Plugin", "HiveActivity.getRecentActivity() == null");
            return "";
        }

        Activity ac = HiveActivity.INSTANCE.getRecentActivity();
        ac.runOnUiThread(new Runnable() {
            public void run() {
                // The handlers' return values are dropped here. Results reach the engine only
                // through callEngine, which is why the synchronous getters are answered before
                // this point.
                if ("setup".equals(method)) {
                    setup(targetObject, jsonParam);
                } else if ("signIn".equals(method)) {
                    signIn(targetObject, jsonParam);
                } else if ("signInWithAuthKey".equals(method)) {
                    signInWithAuthKey(targetObject, jsonParam);
                } else if ("signOut".equals(method)) {
                    signOut(targetObject, jsonParam);
                } else if ("playerDelete".equals(method)) {
                    playerDelete(targetObject, jsonParam);
                } else if ("connect".equals(method)) {
                    connect(targetObject, jsonParam);
                } else if ("connectWithAuthKey".equals(method)) {
                    connectWithAuthKey(targetObject, jsonParam);
                } else if ("disconnect".equals(method)) {
                    disconnect(targetObject, jsonParam);
                } else if ("disconnectWithName".equals(method)) {
                    disconnectWithName(targetObject, jsonParam);
                } else if ("selectConflict".equals(method)) {
                    selectConflict(targetObject, jsonParam);
                } else if ("getProfile".equals(method)) {
                    getProfile(targetObject, jsonParam);
                } else if ("showSignIn".equals(method)) {
                    showSignIn(targetObject, jsonParam);
                } else if ("showConflictSelection".equals(method)) {
                    showConflictSelection(targetObject, jsonParam);
                } else if ("showProfile".equals(method)) {
                    showProfile(targetObject, jsonParam);
                } else if ("showInquiry".equals(method)) {
                    showInquiry(targetObject, jsonParam);
                } else if ("showMyInquiry".equals(method)) {
                    showMyInquiry(targetObject, jsonParam);
                } else if ("showChatbotInquiry".equals(method)) {
                    showChatbotInquiry(targetObject, jsonParam);
                } else if ("showTerms".equals(method)) {
                    showTerms(targetObject, jsonParam);
                } else if ("showAdultConfirm".equals(method)) {
                    showAdultConfirm(targetObject, jsonParam);
                } else if ("checkProvider".equals(method)) {
                    checkProvider(targetObject, jsonParam);
                } else if ("checkMaintenance".equals(method)) {
                    checkMaintenance(targetObject, jsonParam);
                } else if ("checkBlacklist".equals(method)) {
                    checkBlacklist(targetObject, jsonParam);
                } else if ("setProviderChangedListener".equals(method)) {
                    setProviderChangedListener(targetObject, jsonParam);
                } else if ("resetAgreement".equals(method)) {
                    resetAgreement(targetObject, jsonParam);
                } else if ("getProviderFriendsList".equals(method)) {
                    getProviderFriendsList(targetObject, jsonParam);
                } else if ("resolveConflict".equals(method)) {
                    resolveConflict(targetObject, jsonParam);
                } else if ("showDeviceManagement".equals(method)) {
                    showDeviceManagement(targetObject, jsonParam);
                } else if ("requestPermissionViewData".equals(method)) {
                    requestPermissionViewData(targetObject, jsonParam);
                } else if ("refreshAccessToken".equals(method)) {
                    refreshAccessToken(targetObject, jsonParam);
                }
            }
        });

        // Always "" for posted calls, even when the method name matched nothing.
        return "";

    }
}
