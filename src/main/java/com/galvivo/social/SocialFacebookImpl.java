/*
 * Wraps the Facebook Android SDK in a process-wide singleton that handles login, Graph API
 * queries, game-request dialogs and share dialogs for the SDK's callers. Most public operations
 * follow one shape: check initialization, run the work if the current access token is valid,
 * otherwise call connect to log in and, on login success, call the same operation again. Dialog
 * and login flows run inside a host activity launched through HiveUiActivity with an
 * OnActivityLifecycle. That lifecycle forwards activity results to the shared callbackManager, and
 * its onDestroy feeds in a cancel result when no result has arrived. Graph requests are built on
 * the caller's thread and started from the main thread. Results reach listeners as a ResultAPI,
 * often paired with a JSON string that holds service, type and error_code.
 */
package com.galvivo.social;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.FacebookRequestError;
import com.facebook.FacebookSdk;
import com.facebook.FacebookServiceException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.WebDialog;
import com.facebook.internal.CallbackManagerImpl;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.GameRequestDialog;
import com.facebook.share.widget.ShareDialog;
import com.galvivo.HiveActivity;
import com.galvivo.ResultAPI;
import com.galvivo.SocialFacebook;
import com.galvivo.SocialHive;
import com.galvivo.auth.AuthImpl;
import com.galvivo.base.Android;
import com.galvivo.configuration.ConfigurationImpl;
import com.galvivo.core.Configuration;
import com.galvivo.logger.LoggerImpl;
import com.galvivo.standalone.HiveLifecycle;
import com.galvivo.ui.HiveUiActivity;
import com.galvivo.ui.OnActivityLifecycle;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SocialFacebookImpl {
    /**
     * Eager singleton: the private constructor runs facebookSdkInitialize when the class loads, so
     * SDK setup and callbackManager exist before any public method runs.
     */
    private static final SocialFacebookImpl socialFacebookImpl = new SocialFacebookImpl();

    private static final String TAG = "SocialFacebookImpl";
    /**
     * Placed in the "service" field of every JSON reply and used as the provider key when reading
     * permissions from the configuration.
     */
    public static final String SERVICE_NAME = "facebook";
    /**
     * Cached token, reassigned by isConnected and getAccessToken. getMyProfile, getFriends,
     * requestReceivedInvite and requestUserProfileImage build their requests from this cache, so
     * they depend on isConnected having just refreshed it. Other methods read
     * AccessToken.getCurrentAccessToken() directly.
     */
    private AccessToken currentAccessToken;
    /**
     * The one CallbackManager shared by every dialog and login flow in this class. Each flow
     * registers its own callback on it, and each host lifecycle's onActivityResult routes results
     * through it. It is created once, in facebookSdkInitialize.
     */
    private CallbackManager callbackManager;

    static public SocialFacebookImpl getInstance() {
        return socialFacebookImpl;
    }

    private SocialFacebookImpl() {
        facebookSdkInitialize();
    }

    /**
     * Builds the read-permission list used by connect. It starts with public_profile and email,
     * appends the list held in Configuration, then appends names from the provider config. No
     * duplicates are removed: if Configuration holds ["email"], the result starts public_profile,
     * email, email.
     */
    public List<String> getPermissions() {
        List<String> permissionsList = new ArrayList<>(Arrays.asList("public_profile", "email"));

        if (getFacebookPermissions() != null && !getFacebookPermissions().isEmpty()) {
            permissionsList.addAll(getFacebookPermissions());
        }

        try {
            // The provider config is expected to hold a "permissions" object whose "permission" is
            // either an array of objects or a single object, each with an "@name". For example,
            // {"permission":{"@name":"user_friends"}} is wrapped into a one-element array and adds
            // "user_friends". If no provider entry is found, the exception lands in the ignored
            // catch and the defaults are returned.
            JSONObject facebook = ConfigurationImpl.INSTANCE.getProviderFromHiveConfig(SERVICE_NAME);
            JSONObject permissionsObj = facebook.optJSONObject("permissions");

            if (permissionsObj != null) {
                JSONArray tmpArray = null;

                if (permissionsObj.optJSONArray("permission") != null) {
                    tmpArray = permissionsObj.optJSONArray("permission");
                } else if (permissionsObj.optJSONObject("permission") != null) {
                    tmpArray = new JSONArray().put(permissionsObj.optJSONObject("permission"));
                } else {
                    tmpArray = new JSONArray();
                }

                // Parsed names are collected in a separate list and added only after the loop
                // finishes. If any entry is not a JSON object, getJSONObject throws and none of
                // the config names are added, so config permissions are all-or-nothing. An entry
                // without "@name" contributes an empty string.
                if (tmpArray != null && tmpArray.length() > 0) {
                    List<String> parsePermissionsList = new ArrayList<>();
                    for (int i = 0; i < tmpArray.length(); i++) {
                        parsePermissionsList.add(tmpArray.getJSONObject(i).optString("@name"));
                    }

                    permissionsList.addAll(parsePermissionsList);
                }
            }
        } catch (Exception ignored) { }

        return permissionsList;
    }

    /**
     * Stores the list in Configuration, where getPermissions reads it on the next login. This is a
     * different store from the AuthImpl one written by setFacebookPermissions.
     */
    public void setPermissions(List<String> permissions) {
        Configuration.INSTANCE.setFacebookPermissionList(permissions);
    }

    private List<String> getFacebookPermissions() {
        return Configuration.INSTANCE.getFacebookPermissionList();
    }

    /**
     * Exact, case-sensitive string match; "Publish_actions" does not match "publish_actions".
     */
    private boolean hasPermission(List<String> permissionsList, String permission) {
        for (String curPermission : permissionsList) {
            if (curPermission.equals(permission)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns -9 when the SDK lifecycle is not set up, after telling the listener -7
     * AuthV4NotInitialized. Otherwise it returns 0, and the profile arrives later through the
     * listener. When no valid token exists, it logs in first and re-enters through the singleton.
     * On that second pass isConnected succeeds and the Graph request runs.
     */
    public int getMyProfile(final SocialFacebook.ProfileListener listener) {
        int ret = 0;
        if (HiveLifecycle.INSTANCE.isSdkSetup() == false) {
            LoggerImpl.INSTANCE.i("SocialFacebookImpl getMyProfile, not initialized");
            if (listener != null)
                listener.onProfile(new ResultAPI(-7, ResultAPI.Code.AuthV4NotInitialized, ""), null);
            ret = -9;
            return ret;
        }

        if (isConnected()) {
            LoggerImpl.INSTANCE.i("SocialFacebookImpl getMyProfile, isConnected true");
            Bundle params = new Bundle();
            // picture{url} nests the URL inside picture.data.url in the reply, which is the path
            // read below.
            params.putString("fields", "id,email,name,picture{url}");

            final GraphRequest request = new GraphRequest(currentAccessToken, "/me", params, HttpMethod.GET, new GraphRequest.Callback() {

                @Override
                public void onCompleted(GraphResponse response) {
                    ResultAPI result = null;
                    List<SocialFacebook.ProfileFacebook> data = null;
                    // On success, the listener gets a one-element list and a default ResultAPI. On
                    // any error, the list stays null.
                    if (response.getError() == null) {
                        SocialFacebook.ProfileFacebook profileFacebook = new SocialFacebook.ProfileFacebook();
                        JSONObject jsonInfo = response.getJSONObject();
                        profileFacebook.uid = jsonInfo.optString("id");
                        profileFacebook.email = jsonInfo.optString("email");
                        profileFacebook.username = jsonInfo.optString("name");
                        //Profile Image URL
                        try {
                            // A missing picture or URL gives an empty profileImageUrl instead of
                            // failing the whole profile.
                            JSONObject picture = jsonInfo.getJSONObject("picture");
                            JSONObject picture_data = picture.getJSONObject("data");
                            profileFacebook.profileImageUrl = picture_data.getString("url");
                        } catch (JSONException e) {
                            e.printStackTrace();
                            profileFacebook.profileImageUrl = "";
                        }
                        data = new ArrayList<>();
                        data.add(profileFacebook);
                        result = new ResultAPI();
                    } else {
                        // When the error carries a FacebookException, it is mapped by
                        // exceptionToResultAPI. Otherwise the raw response text becomes the
                        // message of a -1 invalid-response result.
                        FacebookException e = response.getError().getException();
                        if (e != null) {
                            result = exceptionToResultAPI(e);
                        } else {
                            result = new ResultAPI(-1, ResultAPI.Code.AuthV4FacebookInvalidResponseData, response.getRawResponse());
                        }
                    }
                    listener.onProfile(result, data);
                }
            });

            // The request is built here but started from the main thread through
            // Android.runOnMainThread.
            Android.INSTANCE.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    request.executeAsync();
                }
            });
        } else {
            LoggerImpl.INSTANCE.i("SocialFacebookImpl getMyProfile, isConnected false");
            // Login outcomes map as follows: success re-enters getMyProfile, cancel reports -6
            // SocialFacebookCancelGetProfile, and an error reports -99 with the exception message
            // appended.
            connect(new FacebookCallback<LoginResult>() {
                @Override
                public void onSuccess(LoginResult result) {
                    LoggerImpl.INSTANCE.i("Facebook getMyProfile(LoginResult)-onSuccess(result:" + result + ")");
                    AccessToken token = result.getAccessToken();
                    SocialFacebookImpl.getInstance().getMyProfile(listener);
                }

                @Override
                public void onCancel() {
                    LoggerImpl.INSTANCE.i("Facebook getMyProfile(LoginResult)-onCancel");
                    ResultAPI res = new ResultAPI(-6, ResultAPI.Code.SocialFacebookCancelGetProfile, "Login is canceled!");
                    listener.onProfile(res, null);
                }

                @Override
                public void onError(FacebookException error) {
                    LoggerImpl.INSTANCE.i("Facebook getMyProfile(LoginResult)-onError(FacebookException:" + error + ")");
                    ResultAPI res = new ResultAPI(-99, ResultAPI.Code.SocialFacebookResponseFailGetProfile, "Login failed! : " + error.getMessage());
                    listener.onProfile(res, null);
                }
            });
        }

        return ret;
    }

    /**
     * Uses getMyProfile only as a connect-and-verify step; the profile list itself is ignored. The
     * listener always receives a Success ResultAPI, and the real outcome sits in the JSON
     * error_code: 0 with token and appid, or -101 when the profile call failed. getMyProfile
     * checks HiveLifecycle setup rather than AuthImpl, so a lifecycle that is not set up shows up
     * here as -101.
     */
    public int requestUserTokenWithResponseCallback(final SocialFacebook.SocialRequestListener listener) {
        if (!AuthImpl.INSTANCE.isInitialize()) {
            if (listener != null)
                listener.onComplete(new ResultAPI(-7, ResultAPI.Code.AuthV4NotInitialized, ""), null);
            return -9;
        }
        getMyProfile(new SocialFacebook.ProfileListener() {
            @Override
            public void onProfile(ResultAPI result, List<SocialFacebook.ProfileFacebook> profiles) {
                JSONObject resultObject = new JSONObject();
                try {
                    resultObject.put("service", SERVICE_NAME);
                    resultObject.put("type", "social/request_user_token");

                    if (result.isSuccess()) {
                        resultObject.put("token", getAccessToken());
                        resultObject.put("appid", getApplicationId());
                        resultObject.put("error_code", 0);
                    } else {
                        resultObject.put("error_code", -101);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Success is reported even when a JSON put failed, in which case the string holds
                // whatever fields were added before the exception.
                listener.onComplete(new ResultAPI(0, ResultAPI.Code.Success, ""), resultObject.toString());
            }
        });

        return 0;
    }

    /**
     * Performs no initialization or connection check and takes the SDK's current token as is. The
     * request is both built and started inside the main-thread runnable. A Graph error gives
     * error_code 2003 with the error message; success gives error_code 0 and a "users" array built
     * by usersFromResponse.
     */
    public void requestInvitationList(final SocialFacebook.SocialRequestListener responseCallback) {
        Android.INSTANCE.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                new GraphRequest(AccessToken.getCurrentAccessToken(), "/me/invitable_friends", null,
                        HttpMethod.GET, new GraphRequest.Callback() {
                    public void onCompleted(GraphResponse response) {
                        JSONObject resultObject = new JSONObject();

                        try {
                            if (response.getError() != null) {
                                resultObject.put("error_code", 2003);
                                resultObject.put("error_msg", response.getError().getErrorMessage());
                            } else {
                                resultObject.put("error_code", 0);
                                resultObject.put("users", usersFromResponse(response));
                            }

                            resultObject.put("service", SERVICE_NAME);
                            resultObject.put("type", "social/request_invitation_list");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // The ResultAPI is always Success; callers must read error_code from the
                        // JSON to tell outcomes apart.
                        responseCallback.onComplete(new ResultAPI(0, ResultAPI.Code.Success, ""), resultObject.toString());
                    }
                });
            }
        });
    }

    /**
     * Empty strings are dropped before saving. For example, {"permissions":["user_friends",""]}
     * saves ["user_friends"] through AuthImpl and replies error_code 0, while {"permissions":[""]}
     * replies 1201 "invalid data". A missing key or null input also gives 1201. If "permissions"
     * is not an array, getJSONArray throws, the warning is logged, and the reply carries no
     * error_code. The method returns 0 in every case.
     */
    public int setFacebookPermissions(JSONObject sendMessageObject, SocialFacebook.SocialRequestListener listener) {
        JSONObject resultMessage = new JSONObject();
        if (sendMessageObject != null) {
            try {
                if(sendMessageObject.has("permissions")){
                    JSONArray permissions = sendMessageObject.getJSONArray("permissions");
                    List<String> permissionsList = new ArrayList<>();
                    for (int i = 0; i < permissions.length(); i++) {
                        if (!TextUtils.isEmpty(permissions.getString(i))) {
                            permissionsList.add(permissions.getString(i));
                        }
                    }

                    if (permissionsList.size() > 0) {
                        LoggerImpl.INSTANCE.i("SocialFacebookImpl setFacebookPermissions, set permissions (" + permissionsList.toString() + ")");
                        AuthImpl.INSTANCE.setFacebookPermission(permissionsList);

                        resultMessage.put("error_code", 0);
                    } else {
                        LoggerImpl.INSTANCE.i("SocialFacebookImpl setFacebookPermissions, permissionsList is empty");
                        resultMessage.put("error_code", 1201);
                        resultMessage.put("error_msg", "invalid data");
                    }
                } else {
                    LoggerImpl.INSTANCE.i("SocialFacebookImpl setFacebookPermissions, invalid json input");
                    resultMessage.put("error_code", 1201);
                    resultMessage.put("error_msg", "invalid data");
                }
            } catch (Exception e) {
                LoggerImpl.INSTANCE.w("SocialFacebookImpl setFacebookPermissions, exception_1 : " + e.toString());
            }
        } else {
            try {
                LoggerImpl.INSTANCE.i("SocialFacebookImpl setFacebookPermissions, json input is null");
                resultMessage.put("error_code", 1201);
                resultMessage.put("error_msg", "invalid data");
            } catch (Exception e) {
                LoggerImpl.INSTANCE.w("SocialFacebookImpl setFacebookPermissions, exception_2 : " + e.toString());
            }
        }
        listener.onComplete(new ResultAPI(0, ResultAPI.Code.Success, ""), resultMessage.toString());
        return 0;
    }

    /**
     * Maps each entry of the response's "data" array through userFromResult. If an entry mid-array
     * is not an object, the loop stops, and users added before it are kept in the returned array.
     */
    private JSONArray usersFromResponse(GraphResponse response) {
        ArrayList<JSONObject> users = null;
        try {
            JSONArray data = response.getJSONObject().getJSONArray("data");
            int length = data.length();
            users = new ArrayList<>(length);
            for (int i = 0; i < length; i++) {
                JSONObject result = data.getJSONObject(i);
                users.add(userFromResult(result));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return new JSONArray(users);
    }

    /**
     * Flattens one Graph user into uid, id, name and picture, with picture taken from
     * picture.data.url; country is always JSON null. The fields are copied in order and the first
     * missing key throws. So an entry with no "uid" yields an empty object, and one with no
     * picture keeps uid, id and name.
     */
    private JSONObject userFromResult(JSONObject result) {
        JSONObject user = new JSONObject();
        try {
            user.put("uid", result.get("uid"));
            user.put("id", result.get("id"));
            user.put("name", result.get("name"));
            JSONObject picture = result.getJSONObject("picture");
            JSONObject data = picture.getJSONObject("data");
            user.put("picture", data.getString("url"));
            user.put("country", JSONObject.NULL);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return user;
    }

    /**
     * Needs "user_friends" among the token's granted permissions. Without it, the listener
     * receives -6 SocialFacebookResponseFailGetFriends with an empty list, and the method returns
     * 0 without asking the user for the permission. Initialization failure returns -9 after
     * reporting -7.
     */
    public int getFriends(final SocialFacebook.ProfileListener listener) {
        int ret = 0;
        if (HiveLifecycle.INSTANCE.isSdkSetup() == false) {
            if (listener != null)
                listener.onProfile(new ResultAPI(-7, ResultAPI.Code.AuthV4NotInitialized, ""), null);
            ret = -9;
            return ret;
        }

        if (isConnected()) {
            // isConnected has just confirmed the current token is non-null, so getPermissions here
            // is called on a live token.
            Set<String> permissions = AccessToken.getCurrentAccessToken().getPermissions();
            if (!permissions.contains("user_friends")) {
                LoggerImpl.INSTANCE.i("SocialFacebookImpl getFriends, not included user_friends permission");
                listener.onProfile(new ResultAPI(-6, ResultAPI.Code.SocialFacebookResponseFailGetFriends, ""), new ArrayList<SocialFacebook.ProfileFacebook>());
                return 0;
            } else {
                LoggerImpl.INSTANCE.i("SocialFacebookImpl getFriends, included user_friends permission");
            }

            final GraphRequest request = GraphRequest.newMyFriendsRequest(currentAccessToken, new GraphRequest.GraphJSONArrayCallback() {
                @Override
                public void onCompleted(JSONArray jsonArray, GraphResponse response) {
                    ResultAPI result = null;
                    List<SocialFacebook.ProfileFacebook> data = null;
                    if (response.getError() == null) {
                        data = new ArrayList<>();
                        // Collects every page. The first page comes from the callback's jsonArray,
                        // and later pages are fetched with executeAndWait, which blocks the thread
                        // running this callback until each page returns. The loop ends when no
                        // NEXT request exists or a page lacks a "data" array. Either way the
                        // result is a default ResultAPI with every friend gathered so far.
                        while (true) {
                            JSONArray friends = jsonArray;
                            for (int i = 0, len = friends.length(); i < len; i++) {
                                SocialFacebook.ProfileFacebook friend = new SocialFacebook.ProfileFacebook();
                                JSONObject jsonInfo = friends.optJSONObject(i);
                                // Only the friend's id is filled in, matching the "fields=id"
                                // parameter; the other profile fields stay at their defaults.
                                friend.uid = jsonInfo.optString("id");

                                data.add(friend);
                            }

                            GraphRequest nextPage = response.getRequestForPagedResults(GraphResponse.PagingDirection.NEXT);
                            if (nextPage == null) {
                                result = new ResultAPI();
                                break;
                            } else {
                                GraphResponse nextResponse = nextPage.executeAndWait();
                                response = nextResponse;
                                // Friend pages carry their entries under "data"
                                JSONObject nextObject = nextResponse.getJSONObject();
                                jsonArray = nextObject != null ? nextObject.optJSONArray("data") : null;
                                if (jsonArray == null) {
                                    result = new ResultAPI();
                                    break;
                                }
                            }
                        }
                    } else {
                        FacebookException e = response.getError().getException();
                        if (e != null) {
                            result = exceptionToResultAPI(e);
                        } else {
                            result = new ResultAPI(-1, ResultAPI.Code.SocialFacebookResponseFailGetFriends, response.getRawResponse());
                        }
                    }
                    listener.onProfile(result, data);
                }
            });

            // These parameters are set before the request executes, so the first page uses them.
            // "limit" caps each page, so 12000 friends would arrive as pages of 5000, 5000 and
            // 2000. Later pages are built by the SDK from the paging data in each response.
            Bundle params = new Bundle();
            params.putString("fields", "id");
            params.putString("limit", "5000");
            request.setParameters(params);

            Android.INSTANCE.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    request.executeAsync();
                }
            });
        } else {
            // After login, getFriends re-enters only when the result carries a token; if there is
            // no token, the listener is not called from this branch.
            connect(new FacebookCallback<LoginResult>() {
                @Override
                public void onSuccess(LoginResult result) {
                    LoggerImpl.INSTANCE.i("Facebook getFriends(LoginResult)-onSuccess(result:" + result + ")");
                    AccessToken token = result.getAccessToken();
                    if (token != null) {
                        SocialFacebookImpl.getInstance().getFriends(listener);
                    }
                }

                @Override
                public void onCancel() {
                    LoggerImpl.INSTANCE.i("Facebook getFriends(LoginResult)-onCancel");
                    ResultAPI res = new ResultAPI(-6, ResultAPI.Code.SocialFacebookCancelGetFriends, "Login is canceled!");
                    listener.onProfile(res, null);
                }

                @Override
                public void onError(FacebookException error) {
                    LoggerImpl.INSTANCE.i("Facebook getFriends(LoginResult)-onError(FacebookException:" + error + ")");
                    ResultAPI res = new ResultAPI(-99, ResultAPI.Code.SocialFacebookResponseFailGetFriends, "Login failed! : " + error.getMessage());
                    listener.onProfile(res, null);
                }
            });
        }

        return ret;
    }

    /**
     * Opens a game-request dialog aimed at people who already use the app. Explicit recipients are
     * used when given; otherwise the APP_USERS filter lets the user choose. If no valid token
     * exists, it logs in first and re-enters.
     */
    public void sendMessageFacebook(final SocialFacebook.SocialFacebookMessage content, final SocialFacebook.SendMessageFacebookListener listener) {
		if (!AuthImpl.INSTANCE.isInitialize()) {
			if (listener != null)
				listener.onSendMessageFacebook(new ResultAPI(-7, ResultAPI.Code.AuthV4NotInitialized, ""));
			return;
		}
		if (isConnected()) {
            // The dialog needs a live Activity, so it is created in the host activity's onCreate.
            // isInProgress records whether onActivityResult has arrived, which decides what
            // onDestroy does.
            HiveUiActivity.Companion.launch(HiveActivity.INSTANCE.getRecentActivity(), new OnActivityLifecycle() {
                private GameRequestDialog requestDialog;
                private boolean isInProgress = true;

                @Override
                public void onCreate(final Activity activity, Bundle savedInstanceState) {
                    super.onCreate(activity, savedInstanceState);
                    requestDialog = new GameRequestDialog(activity);

                    GameRequestContent.Filters filters = GameRequestContent.Filters.APP_USERS;
                    GameRequestContent.Builder dialogBuilder = new GameRequestContent.Builder()
                            .setMessage(content.message)
                            .setTitle(content.dialogTitle)
                            .setData(content.data);
                    // An empty recipients array is treated the same as null and falls through to
                    // the filter.
                    if (content.recipients != null && content.recipients.length > 0) {
                        dialogBuilder.setRecipients(Arrays.asList(content.recipients));
                    } else {
                        dialogBuilder.setFilters(filters);
                    }

                    GameRequestContent gameRequestDialogModel = dialogBuilder.build();
                    requestDialog.registerCallback(callbackManager,
                            new FacebookCallback<GameRequestDialog.Result>() {
                                @Override
                                public void onSuccess(GameRequestDialog.Result result) {
                                    @SuppressWarnings("UnusedVariable") String id = result.getRequestId();
                                    @SuppressWarnings("UnusedVariable") List<String> recipients = result.getRequestRecipients();

                                    ResultAPI result_message = new ResultAPI(0, ResultAPI.Code.Success, "");

                                    listener.onSendMessageFacebook(result_message);
                                    activity.finish();
                                }

                                @Override
                                public void onCancel() {
                                    ResultAPI result_message = new ResultAPI(-6, ResultAPI.Code.SocialFacebookCancelSendMessage, "user canceled");
                                    listener.onSendMessageFacebook(result_message);
                                    activity.finish();
                                }

                                @Override
                                public void onError(FacebookException error) {
                                    ResultAPI result_message = exceptionToResultAPI(error);
                                    listener.onSendMessageFacebook(result_message);
                                    activity.finish();
                                }
                            });
                    requestDialog.show(gameRequestDialogModel);
                }

                @Override
                public void onDestroy(Activity activity) {
                    // If the host is destroyed before any activity result, onDestroy feeds
                    // resultCode 0 with null data into callbackManager under the dialog's request
                    // code. That routes through the registered callback, so the listener still
                    // receives an outcome.
                    if (isInProgress && requestDialog != null) {
                        callbackManager.onActivityResult(requestDialog.getRequestCode(), 0, null);
                    }
                    super.onDestroy(activity);
                }

                @Override
                public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
                    // isInProgress is cleared before forwarding. The callback then finishes the
                    // activity, and the onDestroy that follows will not inject a second result.
                    isInProgress = false;
                    callbackManager.onActivityResult(requestCode, resultCode, data);
                    activity.finish();
                }
            });
		} else {
			// Login outcomes: success re-enters sendMessageFacebook when a token is present,
			// cancel reports -6 SocialFacebookCancelSendMessage, and an error reports -99.
			connect(new FacebookCallback<LoginResult>() {
				@Override
				public void onSuccess(LoginResult result) {
					LoggerImpl.INSTANCE.i("Facebook sendMessageFacebook(LoginResult)-onSuccess(result:"+result+")");
					AccessToken token = result.getAccessToken();
					if (token != null) {
						sendMessageFacebook(content, listener);
					}
				}

				@Override
				public void onCancel() {
					LoggerImpl.INSTANCE.i("Facebook sendMessageFacebook(LoginResult)-onCancel");
					ResultAPI res = new ResultAPI(-6, ResultAPI.Code.SocialFacebookCancelSendMessage, "Login is canceled!");
					listener.onSendMessageFacebook(res);
				}

				@Override
				public void onError(FacebookException error) {
					LoggerImpl.INSTANCE.i("Facebook sendMessageFacebook(LoginResult)-onError(FacebookException:"+error+")");
					ResultAPI res = new ResultAPI(-99, ResultAPI.Code.SocialFacebookResponseFailSendMessage, "Login failed! : "+error.getMessage());
					listener.onSendMessageFacebook(res);
				}
			});
		}
    }

	/**
	 * Opens a game-request dialog filtered to APP_NON_USERS. Its "message", "title" and "data"
	 * come from optional keys in params. Replies have type social/send_app_invitation. Success
	 * gives error_code 0 and a "receivers" array, for example ["a","b"], or [] when the SDK
	 * returns no recipients. Cancel gives 2001, and an error gives 2003 with a -6 ResultAPI whose
	 * code is Success.
	 */
	public void sendAppInvitation(final JSONObject params, final SocialFacebook.SocialRequestListener listener) {
		if (!AuthImpl.INSTANCE.isInitialize()) {
			if (listener != null)
				listener.onComplete(new ResultAPI(-7, ResultAPI.Code.AuthV4NotInitialized, ""), null);
			return;
		}
		
		if (isConnected()) {
            HiveUiActivity.Companion.launch(HiveActivity.INSTANCE.getRecentActivity(), new OnActivityLifecycle() {
                private GameRequestDialog requestDialog;

                private boolean isInProgress = true;

                @Override
                public void onCreate(final Activity activity, Bundle savedInstanceState) {
                    super.onCreate(activity, savedInstanceState);
                    FacebookCallback<GameRequestDialog.Result> dialogCallback = new FacebookCallback<GameRequestDialog.Result>() {
                        @Override
                        public void onSuccess(GameRequestDialog.Result result) {
                            JSONObject resultMessage = new JSONObject();

                            try {
                                resultMessage.put("service", SERVICE_NAME);
                                resultMessage.put("type", "social/send_app_invitation");
                                resultMessage.put("error_code", 0);

                                List<String> recipients = result.getRequestRecipients();
                                JSONArray receiverArray = new JSONArray();
                                if (recipients != null) {
                                    for (String receiver : recipients) {
                                        receiverArray.put(receiver);
                                    }
                                }
                                resultMessage.put("receivers", receiverArray);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            listener.onComplete(new ResultAPI(0, ResultAPI.Code.Success, ""), resultMessage.toString());
                            activity.finish();
                        }

                        @Override
                        public void onCancel() {
                            JSONObject resultMessage = new JSONObject();

                            try {
                                resultMessage.put("service", SERVICE_NAME);
                                resultMessage.put("type", "social/send_app_invitation");
                                resultMessage.put("error_code", 2001);
                                resultMessage.put("error_msg", "user cancelled");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // The numeric -6 marks the cancel, while the code stays Success; the
                            // JSON error_code 2001 is what separates it from a completed send.
                            listener.onComplete(new ResultAPI(-6, ResultAPI.Code.Success, ""), resultMessage.toString());
                            activity.finish();
                        }

                        @Override
                        public void onError(FacebookException error) {
                            JSONObject resultMessage = new JSONObject();

                            try {
                                resultMessage.put("service", SERVICE_NAME);
                                resultMessage.put("type", "social/send_app_invitation");
                                resultMessage.put("error_code", 2003);
                                resultMessage.put("error_msg", error.toString());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            listener.onComplete(new ResultAPI(-6, ResultAPI.Code.Success, ""), resultMessage.toString());
                            activity.finish();
                        }
                    };

                    requestDialog = new GameRequestDialog(activity);
                    GameRequestContent.Builder builder = null;
                    // The builder is assigned before any getString can throw, so it is non-null at
                    // build time. A JSONException keeps whatever fields were set before it.
                    try {
                        builder = new GameRequestContent.Builder();
                        if (params.has("message")) {
                            builder.setMessage(params.getString("message"));
                        }

                        if (params.has("title")) {
                            builder.setTitle(params.getString("title"));
                        }

                        if (params.has("data")) {
                            builder.setData(params.getString("data"));
                        }

                        builder.setFilters(GameRequestContent.Filters.APP_NON_USERS).build();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    GameRequestContent invitationContent = builder.build();

                    // The callback is registered before show, so any result the dialog produces
                    // reaches dialogCallback through callbackManager.
                    requestDialog.registerCallback(callbackManager, dialogCallback);
                    requestDialog.show(invitationContent);
                }

                @Override
                public void onDestroy(Activity activity) {
                    // This works the same way as in sendMessageFacebook: a destroy without a
                    // result injects a cancel result for the dialog's request code.
                    if (isInProgress && requestDialog != null) {
                        callbackManager.onActivityResult(requestDialog.getRequestCode(), 0, null);
                    }
                    super.onDestroy(activity);
                }

                @Override
                public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
                    isInProgress = false;
                    callbackManager.onActivityResult(requestCode, resultCode, data);
                    activity.finish();
                }
            });
		} else {
			// Login outcomes: success re-enters sendAppInvitation when a token is present, cancel
			// gives -6, and an error gives -99. Both failures pass a null JSON string.
			connect(new FacebookCallback<LoginResult>() {
				@Override
				public void onSuccess(LoginResult result) {
					LoggerImpl.INSTANCE.i("Facebook sendAppInvitation(LoginResult)-onSuccess(result:"+result+")");
					AccessToken token = result.getAccessToken();
					if (token != null) {
						sendAppInvitation(params, listener);
					}
				}

				@Override
				public void onCancel() {
					LoggerImpl.INSTANCE.i("Facebook sendAppInvitation(LoginResult)-onCancel");
					ResultAPI res = new ResultAPI(-6, ResultAPI.Code.SocialFacebookCancelSendMessage, "Login is canceled!");
					listener.onComplete(res, null);
				}

				@Override
				public void onError(FacebookException error) {
					LoggerImpl.INSTANCE.i("Facebook sendAppInvitation(LoginResult)-onError(FacebookException:"+error+")");
					ResultAPI res = new ResultAPI(-99, ResultAPI.Code.SocialFacebookResponseFailSendMessage, "Login failed! : "+error.getMessage());
					listener.onComplete(res, null);
				}
			});
		}
	}

	/**
	 * Runs a Graph query described by params. Queries that are not POST run directly; a null
	 * params gets -7. A POST first checks for "publish_actions" in the permission list. If it is
	 * listed, the query runs directly. If not, publish permission is requested: within a host
	 * activity when connected, or after a read login that then re-enters this method.
	 */
	public void queryWithParams(final JSONObject params, final SocialFacebook.SocialRequestListener listener) {
		List<String> permisions = getPermissions();
		if (!AuthImpl.INSTANCE.isInitialize()) {
			if (listener != null)
				listener.onComplete(new ResultAPI(-7, ResultAPI.Code.AuthV4NotInitialized, ""), null);
			return;
		}

        if (!isPublishQuery(params)) {
            if (params != null) {
                runQueryWithParams(params, listener);
            } else if (listener != null)
                listener.onComplete(new ResultAPI(-7, ResultAPI.Code.AuthV4NotInitialized, ""), null);
            return;
        }

        // The check reads the permission list from getPermissions, not the permissions actually
        // granted to the token. The granted set is only checked after the publish login below.
        if (hasPermission(getPermissions(), "publish_actions") == false) {
            final List<String> publishPermission = Arrays.asList("publish_actions");
            if (isConnected()) {
                // Hosts a publish-permission login. On success the query runs only if the returned
                // token really holds publish_actions. Otherwise the reply is 2003 "Permission
                // denied." with -7 SocialHIVESocialRequestError; cancel and error give the same
                // shape with their own messages.
                HiveUiActivity.Companion.launch(HiveActivity.INSTANCE.getRecentActivity(), new OnActivityLifecycle() {
                    private boolean isInProgress = true;

                    @Override
                    public void onCreate(final Activity activity, Bundle savedInstanceState) {
                        super.onCreate(activity, savedInstanceState);
                        FacebookCallback<LoginResult> callback = new FacebookCallback<LoginResult>() {
                            @Override
                            public void onSuccess(LoginResult result) {
                                // Each callback clears isInProgress itself, because this
                                // lifecycle's onActivityResult only forwards the result. The
                                // callback's finish then triggers onDestroy, which must not inject
                                // another result.
                                isInProgress = false;
                                if (result.getAccessToken().getPermissions().contains("publish_actions")) {
                                    runQueryWithParams(params, listener);
                                }
                                else {
                                    JSONObject resultMessage = new JSONObject();

                                    try {
                                        resultMessage.put("service", SERVICE_NAME);
                                        resultMessage.put("type", "social/query");
                                        resultMessage.put("params", params);
                                        resultMessage.put("error_code", 2003);
                                        resultMessage.put("error_msg", "Permission denied.");
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    listener.onComplete(new ResultAPI(-7, ResultAPI.Code.SocialHIVESocialRequestError, ""), resultMessage.toString());
                                }
                                activity.finish();
                            }

                            @Override
                            public void onCancel() {
                                isInProgress = false;
                                JSONObject resultMessage = new JSONObject();

                                try {
                                    resultMessage.put("service", SERVICE_NAME);
                                    resultMessage.put("type", "social/query");
                                    resultMessage.put("params", params);
                                    resultMessage.put("error_code", 2003);
                                    resultMessage.put("error_msg", "user cancelled");
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                listener.onComplete(new ResultAPI(-7, ResultAPI.Code.SocialHIVESocialRequestError, ""), resultMessage.toString());
                                activity.finish();
                            }

                            @Override
                            public void onError(FacebookException error) {
                                isInProgress = false;
                                JSONObject resultMessage = new JSONObject();

                                try {
                                    resultMessage.put("service", SERVICE_NAME);
                                    resultMessage.put("type", "social/query");
                                    resultMessage.put("params", params);
                                    resultMessage.put("error_code", 2003);
                                    resultMessage.put("error_msg", error.toString());
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                listener.onComplete(new ResultAPI(-7, ResultAPI.Code.SocialHIVESocialRequestError, ""), resultMessage.toString());
                                activity.finish();
                            }
                        };

                        // The callback is registered with LoginManager on the shared
                        // callbackManager before login starts, so the login result delivered
                        // through onActivityResult reaches it.
                        LoginManager.getInstance().registerCallback(callbackManager, callback);
                        LoginManager.getInstance().logInWithPublishPermissions(activity, publishPermission);
                    }

                    @Override
                    public void onDestroy(Activity activity) {
                        // A destroy with no result injects a cancel under the Login request code,
                        // which reaches the callback registered above. The flag is then cleared
                        // and the activity finished, so this happens once.
                        if (isInProgress) {
                            callbackManager.onActivityResult(CallbackManagerImpl.RequestCodeOffset.Login.toRequestCode(), 0, null);
                        }
                        isInProgress = false;
                        activity.finish();
                        super.onDestroy(activity);
                    }

                    @Override
                    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
                        callbackManager.onActivityResult(requestCode, resultCode, data);
                    }
                });
            } else {
                // The read login must succeed first. On re-entry the token exists, and the
                // publish-permission check runs again.
                connect(new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult result) {
                        LoggerImpl.INSTANCE.i("Facebook queryWithParams(LoginResult)-onSuccess(result:"+result+")");
                        AccessToken token = result.getAccessToken();
                        if (token != null) {
                            queryWithParams(params, listener);
                        }
                    }

                    @Override
                    public void onCancel() {
                        LoggerImpl.INSTANCE.i("Facebook queryWithParams(LoginResult)-onCancel");
                        ResultAPI res = new ResultAPI(-6, ResultAPI.Code.SocialFacebookCancelSendMessage, "Login is canceled!");
                        listener.onComplete(res, null);
                    }

                    @Override
                    public void onError(FacebookException error) {
                        LoggerImpl.INSTANCE.i("Facebook queryWithParams(LoginResult)-onError(FacebookException:"+error+")");
                        ResultAPI res = new ResultAPI(-99, ResultAPI.Code.SocialFacebookResponseFailSendMessage, "Login failed! : "+error.getMessage());
                        listener.onComplete(res, null);
                    }
                });
            }
        } else {
            runQueryWithParams(params, listener);
        }
    }

	/**
	 * Returns true only when "method", uppercased, equals "POST". For example, "post" becomes
	 * "POST" and gives true, while a missing method leaves "" and gives false.
	 */
	private boolean isPublishQuery(JSONObject params) {
		String method = "";
		if (params == null) {
			return false;
        }

		try {
			if (params.has("method")) {
				method = (String) params.get("method");
			}
			method = method.toUpperCase(Locale.getDefault());
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return method.equals("POST");
	}

	/**
	 * Reads "query" as the Graph path and "method" as the HTTP verb. Every value in the "params"
	 * object goes into a Bundle as a string. For example,
	 * {"query":"/me/feed","method":"post","params":{"message":"hi","limit":3}} becomes POST
	 * /me/feed with message="hi" and limit="3". The reply, with type social/query, echoes params
	 * and carries either error_code 0 with "result" or 2003 with the error text.
	 */
	private void runQueryWithParams(final JSONObject params, final SocialFacebook.SocialRequestListener listener) {
		JSONObject paramsJSON = null;
		Bundle paramsBundle = new Bundle();
		String requestType = "";
		String methodString = "";
		try {
            if (params.has("query")) {
                requestType = (String) params.get("query");
            }
            if (params.has("method")) {
                methodString = (String) params.get("method");
            }
            if (params.has("params")) {
                paramsJSON = params.getJSONObject("params");

                Iterator<String> keys = paramsJSON.keys();
                while(keys.hasNext()) {
                    String key = keys.next();
                    // toString turns nested values into their JSON text, so {"a":1} is sent as the
                    // string {"a":1}.
                    paramsBundle.putString(key, paramsJSON.get(key).toString());
                }
            }
        } catch (JSONException e) {
			e.printStackTrace();
		}

		// Any method other than get, post or delete, matched without regard to case, falls back to
		// GET; so does a missing method.
		HttpMethod httpMethod = HttpMethod.GET;
		if (methodString.equalsIgnoreCase("get")) {
			httpMethod = HttpMethod.GET;
		} else if (methodString.equalsIgnoreCase("post")) {
			httpMethod = HttpMethod.POST;
		} else if (methodString.equalsIgnoreCase("delete")) {
			httpMethod = HttpMethod.DELETE;
		}

		httpMethod.equals(HttpMethod.POST);

		// The anonymous callback can only capture effectively final locals, hence these copies.
		final JSONObject paramsJObjFinal = paramsJSON;
		final String requestTypeFinal = requestType;
		final GraphRequest request = new GraphRequest(AccessToken.getCurrentAccessToken(), requestTypeFinal, paramsBundle, httpMethod, new GraphRequest.Callback()
		{
			@Override
			public void onCompleted(GraphResponse response)
			{
				JSONObject resultParam = new JSONObject();

				try {
					resultParam.put("service", SERVICE_NAME);
					resultParam.put("type", "social/query");
					resultParam.put("params", paramsJObjFinal);
					if (response.getError() != null) {
						resultParam.put("error_code", 2003);
						resultParam.put("error_msg", response.getError().toString());
					} else {
						resultParam.put("error_code", 0);
						resultParam.put("result", response.getJSONObject());
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// The ResultAPI is always Success; the JSON error_code carries the real outcome.
				listener.onComplete(new ResultAPI(0, ResultAPI.Code.Success, ""), resultParam.toString());
			}
		});

		Android.INSTANCE.runOnMainThread(new Runnable() {
			@Override
			public void run() {
				request.executeAsync();
			}
		});
	}

	/**
	 * Requests /me/ids_for_business with the SDK's current token. The JSON reply has type
	 * social/business_model, with error_code 2003 and the error text on failure, or error_code 0
	 * and the "data" array on success. If no valid token exists, it logs in first and re-enters.
	 */
	public void sendBusinessModel( final SocialFacebook.SocialRequestListener listener) {
		if (!AuthImpl.INSTANCE.isInitialize()) {
			if (listener != null)
				listener.onComplete(new ResultAPI(-7, ResultAPI.Code.AuthV4NotInitialized, ""), null);
			return;
		}
		if (isConnected()) {
			final GraphRequest request = new GraphRequest(AccessToken.getCurrentAccessToken(), "/me/ids_for_business", null, HttpMethod.GET, new GraphRequest.Callback() {
				public void onCompleted(GraphResponse response) {
					ResultAPI result = new ResultAPI();
					JSONObject resultParam = new JSONObject();
					try {
						resultParam.put("service", SERVICE_NAME);
						resultParam.put("type", "social/business_model");
						if (response.getError() != null) {
							resultParam.put("error_code", 2003);
							resultParam.put("error_msg", response.getError().toString());
						} else {
							JSONArray data = response.getJSONObject().getJSONArray("data");
							resultParam.put("error_code", 0);
							resultParam.put("data", data);

							FacebookException e = response.getError().getException();
							if (e != null) {
								result = exceptionToResultAPI(e);
							} else {
								result = new ResultAPI(-1, ResultAPI.Code.AuthV4FacebookInvalidResponseData, response.getRawResponse());
							}
						}

					} catch (Exception e) {
						e.printStackTrace();
					}
					listener.onComplete(result, resultParam.toString());
				}
			});

			Android.INSTANCE.runOnMainThread(new Runnable() {
				@Override
				public void run() {
					request.executeAsync();
				}
			});
		} else {
			// Login outcomes: success re-enters sendBusinessModel when a token is present, cancel
			// gives -6, and an error gives -99, each with a null JSON string.
			connect(new FacebookCallback<LoginResult>() {
				@Override
				public void onSuccess(LoginResult result) {
					LoggerImpl.INSTANCE.i("Facebook sendBusinessModel(LoginResult)-onSuccess(result:"+result+")");
					AccessToken token = result.getAccessToken();
					if (token != null) {
						sendBusinessModel(listener);
					}
				}

				@Override
				public void onCancel() {
					LoggerImpl.INSTANCE.i("Facebook sendBusinessModel(LoginResult)-onCancel");
					ResultAPI res = new ResultAPI(-6, ResultAPI.Code.SocialFacebookCancelSendMessage, "Login is canceled!");
					listener.onComplete(res, null);
				}

				@Override
				public void onError(FacebookException error) {
					LoggerImpl.INSTANCE.i("Facebook sendBusinessModel(LoginResult)-onError(FacebookException:"+error+")");
					ResultAPI res = new ResultAPI(-99, ResultAPI.Code.SocialFacebookResponseFailSendMessage, "Login failed! : "+error.getMessage());
					listener.onComplete(res, null);
				}
			});
		}
	}

    /**
     * Fetches the user's received app requests from me/apprequests. The JSON reply has type
     * social/received_invite and holds either the "data" array with error_code 0 or error_code
     * 2003 with the Graph message. The method returns 0 once initialized, and -9 otherwise.
     */
    public int requestReceivedInvite(final JSONObject params, final SocialFacebook.SocialRequestListener listener) {
        int ret = 0;

        if (!AuthImpl.INSTANCE.isInitialize()) {
            if (listener != null)
                listener.onComplete(new ResultAPI(-7, ResultAPI.Code.AuthV4NotInitialized, ""), null);
            ret = -9;
            return ret;
        }

        if (isConnected()) {
            // "limit" defaults to 1 and is only raised, never lowered. A limit of 10 sends 10,
            // while 0, a negative value or a missing key sends 1. A value getInt cannot read
            // throws and leaves 1.
            int itemCount = 1;
            if (params != null) {
                try {
                    if(params.has("limit") && params.getInt("limit") > itemCount)
                        itemCount = params.getInt("limit");
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
            Bundle bundle = new Bundle();
            bundle.putInt("limit", itemCount);

            final GraphRequest request = new GraphRequest(currentAccessToken, "me/apprequests", bundle, HttpMethod.GET, new GraphRequest.Callback() {

                @Override
                public void onCompleted(GraphResponse response) {
                    // The reply is built only when both the listener and the response are
                    // non-null.
                    if (listener != null && response != null) {
                        JSONObject result = new JSONObject();
                        try {
                            result.put("service", SERVICE_NAME);
                            result.put("type", "social/received_invite");
                            if (response.getError() != null) {
                                result.put("error_code", 2003);
                                result.put("error_msg", response.getError().getErrorMessage());
                            } else {
                                JSONArray data = response.getJSONObject().getJSONArray("data");
                                result.put("data", data);
                                result.put("error_code", 0);
                            }
                            listener.onComplete(new ResultAPI(0, ResultAPI.Code.Success, ""), result.toString());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
            Android.INSTANCE.runOnMainThread(new Runnable () {
                @Override
                public void run() {
                    request.executeAsync();
                }});
        } else {
            // Login outcomes: success re-enters through the singleton when a token is present,
            // cancel gives -6, and an error gives -99.
            connect(new FacebookCallback<LoginResult>() {
                @Override
                public void onSuccess(LoginResult result) {
                    LoggerImpl.INSTANCE.i("Facebook requestReceivedInvite(LoginResult)-onSuccess(result:"+result+")");
                    AccessToken token = result.getAccessToken();
                    if (token != null) {
                        SocialFacebookImpl.getInstance().requestReceivedInvite(params, listener);
                    }
                }

                @Override
                public void onCancel() {
                    LoggerImpl.INSTANCE.i("Facebook requestReceivedInvite(LoginResult)-onCancel");
                    ResultAPI res = new ResultAPI(-6, ResultAPI.Code.SocialFacebookCancelSendMessage, "Login is canceled!");
                    listener.onComplete(res, null);
                }

                @Override
                public void onError(FacebookException error) {
                    LoggerImpl.INSTANCE.i("Facebook requestReceivedInvite(LoginResult)-onError(FacebookException:"+error+")");
                    ResultAPI res = new ResultAPI(-99, ResultAPI.Code.SocialFacebookResponseFailSendMessage, "Login failed! : "+error.getMessage());
                    listener.onComplete(res, null);
                }
            });
        }

        return 0;
    }

	/**
	 * Looks up a user's picture by "user_id". The id is only checked after the connection is
	 * confirmed. So a missing id first triggers a login when no valid token exists, then fails on
	 * re-entry with 2003 "'user_id' field is null" and a -7 ResultAPI.
	 */
	public int requestUserProfileImage(final JSONObject params, final SocialFacebook.SocialRequestListener listener) {
		int ret = 0;

		if (!AuthImpl.INSTANCE.isInitialize()) {
			if (listener != null)
				listener.onComplete(new ResultAPI(-7, ResultAPI.Code.AuthV4NotInitialized, ""), null);
			ret = -9;
			return ret;
		}

		String userId = null;
		try {
			// A missing key yields "", which the empty-id check below rejects the same way as
			// null.
			userId = (params.has("user_id")) ? params.getString("user_id") : "";
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (isConnected()) {
			try {
				if(userId == null || userId.equalsIgnoreCase("")) {
					JSONObject result = new JSONObject();
					result.put("service", SERVICE_NAME);
					result.put("type", "social/user_profile_image");
					result.put("error_code", 2003);
					result.put("error_msg", "'user_id' field is null");
					listener.onComplete(new ResultAPI(-7, ResultAPI.Code.AuthV4NotInitialized, ""), result.toString());
					return ret;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			Bundle bundle = new Bundle();
			// redirect=false makes the Graph /picture endpoint return JSON describing the image
			// instead of redirecting to the image bytes. That JSON's "data" object is copied into
			// the reply.
			bundle.putBoolean("redirect", false);
			// The path is built from the raw id, so user_id "123" requests "/123/picture".
			final GraphRequest request = new GraphRequest(currentAccessToken, "/" + userId + "/picture", bundle, HttpMethod.GET, new GraphRequest.Callback() {

				@Override
				public void onCompleted(GraphResponse response) {
					if (listener != null && response != null) {
						JSONObject result = new JSONObject();
						try {
							if (response.getError() != null) {
								result.put("error_code", 2003);
								result.put("error_msg", response.getError().getErrorMessage());
							} else {
								JSONObject data = response.getJSONObject().getJSONObject("data");
								result.put("data", data);
								result.put("error_code", 0);
							}
							result.put("service", SERVICE_NAME);
							result.put("type", "social/user_profile_image");

						} catch (Exception e) {
							e.printStackTrace();
						}
						listener.onComplete(new ResultAPI(0, ResultAPI.Code.Success, ""), result.toString());
					}
				}
			});
			Android.INSTANCE.runOnMainThread(new Runnable () {
				@Override
				public void run() {
					request.executeAsync();
				}});
		} else {
			connect(new FacebookCallback<LoginResult>() {
				@Override
				public void onSuccess(LoginResult result) {
					LoggerImpl.INSTANCE.i("Facebook requestUserProfileImage(LoginResult)-onSuccess(result:"+result+")");
					AccessToken token = result.getAccessToken();
					if (token != null) {
						SocialFacebookImpl.getInstance().requestUserProfileImage(params, listener);
					}
				}

				@Override
				public void onCancel() {
					LoggerImpl.INSTANCE.i("Facebook requestUserProfileImage(LoginResult)-onCancel");
					ResultAPI res = new ResultAPI(-6, ResultAPI.Code.SocialFacebookCancelSendMessage, "Login is canceled!");
					listener.onComplete(res, null);
				}

				@Override
				public void onError(FacebookException error) {
					LoggerImpl.INSTANCE.i("Facebook requestUserProfileImage(LoginResult)-onError(FacebookException:"+error+")");
					ResultAPI res = new ResultAPI(-99, ResultAPI.Code.SocialFacebookResponseFailSendMessage, "Login failed! : "+error.getMessage());
					listener.onComplete(res, null);
				}
			});
		}

		return 0;
	}

	/**
	 * is_authorized is 1 whenever the SDK holds any token, including an expired one. isConnected
	 * is only reached when the token is null, and then it returns false. The listener is always
	 * given Success with error_code 0.
	 */
	public int isAuthorized(final SocialFacebook.SocialRequestListener listener) {
		AccessToken accessToken = AccessToken.getCurrentAccessToken();
		JSONObject resultParam = new JSONObject();

		try {
			if (accessToken != null || isConnected()) {
				resultParam.put("is_authorized", 1);
			} else {
				resultParam.put("is_authorized", 0);
			}

			resultParam.put("service", SERVICE_NAME);
			resultParam.put("type", "social/is_authorized");
			resultParam.put("error_code", 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
		listener.onComplete(new ResultAPI(0, ResultAPI.Code.Success, ""), resultParam.toString());

		return 0;
	}

	/**
	 * Logs out through disconnect whenever the SDK holds any token, and reports result 1; with no
	 * token it reports 0 and does nothing. error_code is 0 in both cases.
	 */
	public int logout(final SocialFacebook.SocialRequestListener listener) {
		AccessToken accessToken = AccessToken.getCurrentAccessToken();
		JSONObject resultParam = new JSONObject();

		try {
			if (accessToken != null || isConnected()) {
				disconnect();
				resultParam.put("result", 1);
			} else {
				resultParam.put("result", 0);
			}

			resultParam.put("service", SERVICE_NAME);
			resultParam.put("type", "social/logout");
			resultParam.put("error_code", 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
		listener.onComplete(new ResultAPI(0, ResultAPI.Code.Success, ""), resultParam.toString());

		return 0;
	}

	/**
	 * Once connected, sends the token and app id to the server request "social/connect" and adds
	 * "service" to the server's JSON before passing it on. It returns -9 when not initialized or
	 * when building the request throws, and 0 otherwise. Login cancel and error both report
	 * AuthCanceled, as -6 and -99 respectively.
	 */
	public int requestConnect(final SocialFacebook.SocialRequestListener listener) {
		int ret = 0;
		if (!AuthImpl.INSTANCE.isInitialize()) {
			if (listener != null)
				listener.onComplete(new ResultAPI(-7, ResultAPI.Code.AuthNotInitialized, ""), null);
			ret = -9;
			return ret;
		}

		if (isConnected()) {
			JSONObject resultParam = new JSONObject();
			try {
				resultParam.put("service_type", SERVICE_NAME);
				resultParam.put("token", getAccessToken());
				resultParam.put("appid", getApplicationId());
				SocialHiveImpl.INSTANCE.asyncRequest("social/connect", resultParam, new SocialHive.AsyncRequestListener() {
					@Override
					public void onComplete(ResultAPI result, JSONObject response) {
						try {
							if (response != null) {
								response.put("service", SERVICE_NAME);
								listener.onComplete(result, response.toString());
							} else {
								listener.onComplete(result, null);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
				ret = -9;
				return ret;
			}
		} else {
			connect(new FacebookCallback<LoginResult>() {
				@Override
				public void onSuccess(LoginResult result) {
					// Unlike the other login re-entries, this one does not check the result's
					// token before calling requestConnect again.
					SocialFacebookImpl.getInstance().requestConnect(listener);
				}

				@Override
				public void onCancel() {
					listener.onComplete(new ResultAPI(-6, ResultAPI.Code.AuthCanceled), null);
				}

				@Override
				public void onError(FacebookException error) {
					listener.onComplete(new ResultAPI(-99, ResultAPI.Code.AuthCanceled), null);
				}
			});
		}

		return ret;
	}

    /**
     * Opens a game-request dialog filtered to APP_NON_USERS and passes the chosen recipient ids
     * straight to the listener on success. Cancel and error pass null recipients. The method
     * returns -9 when not initialized and 0 otherwise.
     */
    public int showInvitationDialog(final SocialFacebook.SocialFacebookMessage content, final SocialFacebook.ShowInvitationDialogListener listener) {
        if (!AuthImpl.INSTANCE.isInitialize()) {
            if (listener != null)
                listener.onShowInvitationDialog(new ResultAPI(-7, ResultAPI.Code.AuthV4NotInitialized, ""), null);
            return -9;
        }

        if (isConnected()) {
            HiveUiActivity.Companion.launch(HiveActivity.INSTANCE.getRecentActivity(), new OnActivityLifecycle() {
                private GameRequestDialog requestDialog;
                private boolean isInProgress = true;

                @Override
                public void onCreate(final Activity activity, Bundle savedInstanceState) {
                    super.onCreate(activity, savedInstanceState);
                    requestDialog = new GameRequestDialog(activity);

                    GameRequestContent gameRequestDialogModel = new GameRequestContent.Builder()
                            .setMessage(content.message)
                            .setTitle(content.dialogTitle)
                            .setData(content.data)
                            .setFilters(GameRequestContent.Filters.APP_NON_USERS)
                            .build();

                    requestDialog.registerCallback(callbackManager,
                            new FacebookCallback<GameRequestDialog.Result>() {
                                @Override
                                public void onSuccess(GameRequestDialog.Result result) {
                                    List<String> recipients = result.getRequestRecipients();
                                    ResultAPI result_message = new ResultAPI(0, ResultAPI.Code.Success, "");

                                    listener.onShowInvitationDialog(result_message, recipients);
                                    activity.finish();
                                }

                                @Override
                                public void onCancel() {
                                    ResultAPI result_message = new ResultAPI(-6, ResultAPI.Code.SocialFacebookCancelShowInvitation, "user canceled");
                                    listener.onShowInvitationDialog(result_message, null);
                                    activity.finish();
                                }

                                @Override
                                public void onError(FacebookException error) {
                                    ResultAPI result_message = exceptionToResultAPI(error);
                                    listener.onShowInvitationDialog(result_message, null);
                                    activity.finish();
                                }
                            });
                    requestDialog.show(gameRequestDialogModel);
                }

                @Override
                public void onDestroy(Activity activity) {
                    // As with the other game-request dialogs, a destroy before any activity result
                    // injects a cancel result, so the registered callback still reports an
                    // outcome.
                    if (isInProgress && requestDialog != null) {
                        callbackManager.onActivityResult(requestDialog.getRequestCode(), 0, null);
                    }
                    super.onDestroy(activity);
                }

                @Override
                public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
                    isInProgress = false;
                    callbackManager.onActivityResult(requestCode, resultCode, data);
                    activity.finish();
                }
            });
        } else {
            // Login outcomes: success re-enters when a token is present, cancel reports -6
            // SocialFacebookCancelShowInvitation, and an error reports -99
            // SocialFacebookResponseFailShowInvitation.
            connect(new FacebookCallback<LoginResult>() {
                @Override
                public void onSuccess(LoginResult result) {
                    LoggerImpl.INSTANCE.i("Facebook showInvitationDialog(LoginResult)-onSuccess(result:"+result+")");
                    AccessToken token = result.getAccessToken();
                    if (token != null) {
                        showInvitationDialog(content, listener);
                    }
                }

                @Override
                public void onCancel() {
                    LoggerImpl.INSTANCE.i("Facebook showInvitationDialog(LoginResult)-onCancel");
                    ResultAPI res = new ResultAPI(-6, ResultAPI.Code.SocialFacebookCancelShowInvitation, "Login is canceled!");
                    listener.onShowInvitationDialog(res, null);
                }

                @Override
                public void onError(FacebookException error) {
                    LoggerImpl.INSTANCE.i("Facebook showInvitationDialog(LoginResult)-onError(FacebookException:"+error+")");
                    ResultAPI res = new ResultAPI(-99, ResultAPI.Code.SocialFacebookResponseFailShowInvitation, "Login failed! : "+error.getMessage());
                    listener.onShowInvitationDialog(res, null);
                }
            });
        }

        return 0;
    }

    /**
     * Shares a link through ShareDialog. The empty-URL check runs only when connected; it reports
     * -1 SocialFacebookInvalidParamPost and returns -9. On success the post id, if any, becomes
     * the ResultAPI message.
     */
    public int postFacebook(final String contentURL, final SocialFacebook.PostFacebookListener listener) {
        if (!AuthImpl.INSTANCE.isInitialize()) {
            if (listener != null)
                listener.onPostFacebook(new ResultAPI(-7, ResultAPI.Code.AuthV4NotInitialized, ""));
            return -9;
        }

        if (isConnected()) {
            if (contentURL.isEmpty()) {
                listener.onPostFacebook(new ResultAPI(-1, ResultAPI.Code.SocialFacebookInvalidParamPost, "contentURL is empty"));
                return -9;
            }

            HiveUiActivity.Companion.launch(HiveActivity.INSTANCE.getRecentActivity(), new OnActivityLifecycle() {
                private ShareDialog shareDialog;
                private boolean isInProgress = true;

                @Override
                public void onCreate(final Activity activity, Bundle savedInstanceState) {
                    super.onCreate(activity, savedInstanceState);
                    ShareLinkContent content = new ShareLinkContent.Builder()
                            .setContentUrl(Uri.parse(contentURL))
                            .build();

                    // When the device cannot show a link share, the method reports -2 "client not
                    // supported". isInProgress is cleared first, so the onDestroy caused by finish
                    // does not add a -99.
                    if (ShareDialog.canShow(content.getClass())) {
                        shareDialog = new ShareDialog(activity);

                        shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
                            @Override
                            public void onSuccess(Sharer.Result result) {
                                String postId = result.getPostId();
                                ResultAPI result_message = null;

                                // A missing post id with publish permission is treated as a cancellation
                                if (AccessToken.getCurrentAccessToken().getPermissions().contains("publish_actions") == true && postId == null) {
                                    result_message = new ResultAPI(-6, ResultAPI.Code.SocialFacebookCancelPost, "user canceled");
                                } else {
                                    result_message = new ResultAPI(0, ResultAPI.Code.Success, postId);
                                }

                                listener.onPostFacebook(result_message);
                                activity.finish();
                            }

                            @Override
                            public void onCancel() {
                                ResultAPI result_message = new ResultAPI(-6, ResultAPI.Code.SocialFacebookCancelPost, "user canceled");
                                listener.onPostFacebook(result_message);
                                activity.finish();
                            }

                            @Override
                            public void onError(FacebookException error) {
                                ResultAPI result_message = exceptionToResultAPI(error);
                                listener.onPostFacebook(result_message);
                                activity.finish();
                            }
                        });

                        shareDialog.show(content);
                    } else {
                        isInProgress = false;
                        ResultAPI result_message = new ResultAPI(-2, ResultAPI.Code.SocialFacebookResponseFailPost, "client not supported");
                        listener.onPostFacebook(result_message);
                        activity.finish();
                    }
                }

                @Override
                public void onDestroy(Activity activity) {
                    // Unlike the game-request flows, a destroy without a result reports -99
                    // "ShareDialog destroy" directly to the listener instead of sending a cancel
                    // through callbackManager.
                    if (isInProgress) {
                        ResultAPI result_message = new ResultAPI(-99, ResultAPI.Code.SocialFacebookResponseFailPost, "ShareDialog destroy");
                        listener.onPostFacebook(result_message);
                    }
                    super.onDestroy(activity);
                }

                @Override
                public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
                    // Clearing the flag before forwarding means the share callback's finish leads
                    // to an onDestroy that reports nothing further.
                    isInProgress = false;
                    callbackManager.onActivityResult(requestCode, resultCode, data);
                    activity.finish();
                }
            });
        } else {
            // Login outcomes: success re-enters postFacebook when a token is present, cancel
            // reports -6 SocialFacebookCancelPost, and an error reports -99
            // SocialFacebookResponseFailPost.
            connect(new FacebookCallback<LoginResult>() {
                @Override
                public void onSuccess(LoginResult result) {
                    LoggerImpl.INSTANCE.i("Facebook postFacebook(LoginResult)-onSuccess(result:" + result + ")");
                    AccessToken token = result.getAccessToken();
                    if (token != null) {
                        postFacebook(contentURL, listener);
                    }
                }

                @Override
                public void onCancel() {
                    LoggerImpl.INSTANCE.i("Facebook postFacebook(LoginResult)-onCancel");
                    ResultAPI res = new ResultAPI(-6, ResultAPI.Code.SocialFacebookCancelPost, "Login is canceled!");
                    listener.onPostFacebook(res);
                }

                @Override
                public void onError(FacebookException error) {
                    LoggerImpl.INSTANCE.i("Facebook postFacebook(LoginResult)-onError(FacebookException:" + error + ")");
                    ResultAPI res = new ResultAPI(-99, ResultAPI.Code.SocialFacebookResponseFailPost, "Login failed! : " + error.getMessage());
                    listener.onPostFacebook(res);
                }
            });
        }

        return 0;
    }


    /**
     * True for any current token, expired or not; isConnected is the stricter check.
     */
    public static boolean isLogin() {
		return AccessToken.getCurrentAccessToken() != null? true : false;
	}

    /**
     * Refreshes the cached currentAccessToken as a side effect, which the methods reading that
     * field rely on. A token counts only if it is neither expired nor past its data-access expiry.
     */
    public boolean isConnected() {
        currentAccessToken = AccessToken.getCurrentAccessToken();
        if (currentAccessToken != null && !currentAccessToken.isExpired() && !currentAccessToken.isDataAccessExpired())
        {
            return true;
        }

        return  false;
    }

    /**
     * Starts a read-permission login in a host activity launched for result. If a valid token
     * already exists, it only starts an asynchronous token refresh and returns without invoking
     * loginCallback.
     */
    public void connect(FacebookCallback<LoginResult> loginCallback) {
        if (isConnected()) {
            AccessToken.refreshCurrentAccessTokenAsync();
            LoggerImpl.INSTANCE.i("Facebook session is already opened!");
            return;
        }

		// The SDK's Login request code is used both to launch the host and to pick out login
		// results in onActivityResult.
		final int RC = CallbackManagerImpl.RequestCodeOffset.Login.toRequestCode();
		OnActivityLifecycle facebookLifecycle = new OnActivityLifecycle() {
			private boolean isInProgress = true;

			@Override
			public void onCreate(final Activity activity, Bundle savedInstanceState) {
				super.onCreate(activity, savedInstanceState);
				// Permissions are read when the host is created, so changes made through
				// setPermissions before then take effect for this login.
				List<String> permissions = SocialFacebookImpl.getInstance().getPermissions();
                LoginManager.getInstance().registerCallback(callbackManager, loginCallback);
                LoginManager.getInstance().logInWithReadPermissions(activity, permissions);

                LoggerImpl.INSTANCE.i("socialFacebookImpl-conncet-openForRead()");
			}

			@Override
			public void onDestroy(Activity activity) {
				// If the host dies before the login result arrives, a cancel result under the
				// Login code is passed to callbackManager, so loginCallback still hears about it.
				if (isInProgress) {
					callbackManager.onActivityResult(RC, 0, null);
				}
				super.onDestroy(activity);
			}

			@Override
			public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
				// Results with other request codes get default handling and leave isInProgress
				// set.
				if (requestCode != RC) {
					super.onActivityResult(activity, requestCode, resultCode, data);
					return;
				}
				isInProgress = false;
				callbackManager.onActivityResult(requestCode, resultCode, data);
				activity.finish();
			}
		};
		HiveUiActivity.Companion.launchForResult(HiveActivity.INSTANCE.getRecentActivity(), null, RC, facebookLifecycle);
    }
    /**
     * Catching NoClassDefFoundError as well means a missing SDK class at runtime only logs a
     * warning instead of crashing the caller.
     */
    public void disconnect(){
        try {
            LoginManager.getInstance().logOut();
        }catch (Exception e) {
            LoggerImpl.INSTANCE.w("Facebook disconnect exception : "  + e.toString());
        }catch (NoClassDefFoundError e) {
            LoggerImpl.INSTANCE.w("Facebook disconnect error : "  + e.toString());
        }
    }

    /**
     * Refreshes the cache and returns the raw token string without checking expiry, or null when
     * there is no token.
     */
    public String getAccessToken() {
        currentAccessToken = AccessToken.getCurrentAccessToken();
        if (currentAccessToken != null)
            return currentAccessToken.getToken();
        else
            return null;
    }

    public String getApplicationId() {
        return FacebookSdk.getApplicationId();
    }

    /**
     * Turns on auto-init, automatic app-event logging and advertiser-ID collection whenever they
     * are off; enabling auto-init also runs fullyInitialize. sdkInitialize only runs when the SDK
     * reports it is not initialized, and the web dialog theme is set before it. callbackManager is
     * created once here and reused by every flow.
     */
    private void facebookSdkInitialize() {
        LoggerImpl.INSTANCE.i("SocialFacebookImpl facebookSdkInitialize");

        if (!FacebookSdk.getAutoInitEnabled()) {
            FacebookSdk.setAutoInitEnabled(true);
            FacebookSdk.fullyInitialize();
        }
        if (!FacebookSdk.getAutoLogAppEventsEnabled()) {
            FacebookSdk.setAutoLogAppEventsEnabled(true);
        }
        if (!FacebookSdk.getAdvertiserIDCollectionEnabled()) {
            FacebookSdk.setAdvertiserIDCollectionEnabled(true);
        }

        if (!FacebookSdk.isInitialized()) {
            LoggerImpl.INSTANCE.i("SocialFacebookImpl facebookSdkInitialize start");
            WebDialog.setWebDialogTheme(android.R.style.Theme_Black_NoTitleBar);

            FacebookSdk.sdkInitialize(com.galvivo.Configuration.INSTANCE.getContext(), new FacebookSdk.InitializeCallback() {
                @Override
                public void onInitialized() {
                    LoggerImpl.INSTANCE.i("FacebookSdk-onInitialized!");
                }
            });
        }

        if(callbackManager == null){
            callbackManager = CallbackManager.Factory.create();
        }
    }

    /**
     * Maps an SDK exception to a ResultAPI as follows. A cancellation becomes -6
     * SocialFacebookOperationException "user canceled". A service exception becomes -1
     * SocialFacebookServiceException with the Graph error message. Anything else becomes -6
     * SocialFacebookException with the localized message.
     */
    private ResultAPI exceptionToResultAPI(FacebookException error) {
        ResultAPI result_message = null;

        if (error instanceof FacebookOperationCanceledException) {
            result_message = new ResultAPI(-6, ResultAPI.Code.SocialFacebookOperationException, "user canceled");
        } else if (error instanceof FacebookServiceException) {
            FacebookRequestError requestError = ((FacebookServiceException) error).getRequestError();
            result_message = new ResultAPI(-1, ResultAPI.Code.SocialFacebookServiceException, requestError.getErrorMessage());
        } else {
            result_message = new ResultAPI(-6, ResultAPI.Code.SocialFacebookException, error.getLocalizedMessage());
        }

        return result_message;
    }
}
