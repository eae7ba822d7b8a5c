/*
 * Stand-in for the device's Google account as Google Play services knows it (Play services is not here):
 * the account chooser picks an account of its own, made once per run with its own id, email and an id token
 * naming it; once picked it is signed in for this app until it signs out.
 * Robolectric runs the served play-services-auth over it through the shadows beside this file
 * (src/test/resources/robolectric.properties).
 */
package com.galvivo.standin.google;

import android.util.Base64;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Scope;
import java.util.Collections;
import java.util.UUID;
import org.json.JSONObject;

public final class GoogleDevice {
    private static GoogleSignInAccount account;
    private static volatile boolean signedIn;

    private GoogleDevice() {}

    /** the account the chooser picks */
    public static synchronized GoogleSignInAccount pick() {
        // Picking never backs out or offers another account: it always signs in this run's one
        // account, unlike the real chooser.
        if (account == null) {
            String id = String.valueOf(100000000000000000L + (UUID.randomUUID().getMostSignificantBits() & 0xFFFFFFFFFFFFFL));
            String claims;
            try {
                claims = new JSONObject().put("sub", id).put("iss", "standin-google").toString();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            String idToken = "standin-google." + Base64.encodeToString(claims.getBytes(), Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
            account = GoogleSignInAccount.zaa(id, idToken, "player" + id.substring(id.length() - 6) + "@gmail.standin",
                "Player " + id.substring(id.length() - 6), null, null, null, Long.MAX_VALUE / 1000, id, Collections.<Scope>emptySet());
        }
        signedIn = true;
        return account;
    }

    /** the account signed in for this app, or null */
    public static synchronized GoogleSignInAccount signedInAccount() {
        return signedIn ? account : null;
    }

    public static void signOut() {
        signedIn = false;
    }
}
