/* Stand-in (Robolectric shadow) for Google Play services behind GoogleSignInClient: see GoogleDevice. */
package com.galvivo.standin.google;

import android.content.Intent;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(GoogleSignInClient.class)
public class ShadowGoogleSignInClient {
    /** the action of the account chooser's intent */
    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";

    @Implementation
    protected Task<GoogleSignInAccount> silentSignIn() {
        GoogleSignInAccount account = GoogleDevice.signedInAccount();
        return account != null ? Tasks.forResult(account)
            : Tasks.<GoogleSignInAccount>forException(new ApiException(new Status(GoogleSignInStatusCodes.SIGN_IN_REQUIRED)));
    }

    @Implementation
    protected Intent getSignInIntent() {
        return new Intent(ACTION_SIGN_IN);
    }

    @Implementation
    protected Task<Void> signOut() {
        GoogleDevice.signOut();
        return Tasks.forResult(null);
    }
}
