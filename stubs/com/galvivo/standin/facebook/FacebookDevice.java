/*
 * Stand-in for Facebook's service (its login screens and the Graph API are not here): the login screen
 * the served Facebook SDK opens (FacebookActivity) signs in a Facebook user of its own making, made once
 * per run with its own id, name and email, and grants the permissions asked with an access token naming
 * it; the Graph API (ShadowGraphRequest beside this file) answers for that token.
 * Robolectric runs the served facebook-core/login over it (src/test/resources/robolectric.properties).
 */
package com.galvivo.standin.facebook;

import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;
import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.login.LoginClient;
import com.facebook.login.LoginFragment;
import java.util.Collections;
import java.util.Date;
import java.util.UUID;
import org.json.JSONObject;

public final class FacebookDevice {
    /** the Facebook user of this run */
    public static final String USER_ID = String.valueOf(10000000000000L + (UUID.randomUUID().getMostSignificantBits() & 0xFFFFFFFFFFL));
    public static final String NAME = "Player " + USER_ID.substring(USER_ID.length() - 6);
    public static final String EMAIL = "player" + USER_ID.substring(USER_ID.length() - 6) + "@facebook.standin";
    /** the access tokens the login screen issued */
    private static final java.util.Set<String> tokens = java.util.concurrent.ConcurrentHashMap.newKeySet();

    private FacebookDevice() {}

    /** whether [intent] opens Facebook's login screen */
    public static boolean isLogin(Intent intent) {
        return intent.getComponent() != null && intent.getComponent().getClassName().equals("com.facebook.FacebookActivity");
    }

    /** the login screen's answer to [intent]: the user signed in with the permissions asked */
    public static Intent login(Intent intent) {
        Bundle extras = intent.getBundleExtra(LoginFragment.REQUEST_KEY);
        LoginClient.Request request = extras.getParcelable(LoginFragment.EXTRA_REQUEST);
        String claims;
        try {
            claims = new JSONObject().put("sub", USER_ID).put("iss", "standin-facebook").toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        String token = "standin-facebook." + Base64.encodeToString(claims.getBytes(), Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
        tokens.add(token);
        long now = System.currentTimeMillis();
        AccessToken accessToken = new AccessToken(token, request.getApplicationId(), USER_ID, request.getPermissions(),
            Collections.<String>emptySet(), Collections.<String>emptySet(), AccessTokenSource.FACEBOOK_APPLICATION_WEB,
            new Date(now + 60L * 24 * 3600 * 1000), new Date(now), new Date(now + 90L * 24 * 3600 * 1000));
        Bundle result = new Bundle();
        result.putParcelable(LoginFragment.RESULT_KEY, LoginClient.Result.createTokenResult(request, accessToken));
        return new Intent().putExtras(result);
    }

    /** the user a Graph API call's token stands for, or null */
    static String userOf(AccessToken token) {
        return token != null && tokens.contains(token.getToken()) ? token.getUserId() : null;
    }
}
