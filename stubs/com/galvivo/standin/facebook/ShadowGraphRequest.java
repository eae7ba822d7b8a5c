/* Stand-in (Robolectric shadow) for Facebook's Graph API behind the served GraphRequest: see FacebookDevice. */
package com.galvivo.standin.facebook;

import android.os.Handler;
import android.os.Looper;
import com.facebook.FacebookRequestError;
import com.facebook.GraphRequest;
import com.facebook.GraphRequestAsyncTask;
import com.facebook.GraphResponse;
import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

@Implements(GraphRequest.class)
public class ShadowGraphRequest {
    @RealObject private GraphRequest request;

    @Implementation
    protected GraphResponse executeAndWait() {
        return answer();
    }

    @Implementation
    protected GraphRequestAsyncTask executeAsync() {
        GraphResponse response = answer();
        new Handler(Looper.getMainLooper()).post(() -> {
            if (request.getCallback() != null) request.getCallback().onCompleted(response);
        });
        return null;
    }

    /** the user's profile for /me, an empty friends list for /me/friends */
    private GraphResponse answer() {
        String user = FacebookDevice.userOf(request.getAccessToken());
        if (user == null) {
            return new GraphResponse(request, null, new FacebookRequestError(190, "OAuthException", "Invalid OAuth access token."));
        }
        String path = request.getGraphPath() == null ? "" : request.getGraphPath().replaceAll("^/", "");
        try {
            JSONObject body;
            if (path.equals("me")) {
                body = new JSONObject().put("id", user).put("name", FacebookDevice.NAME).put("email", FacebookDevice.EMAIL)
                    .put("picture", new JSONObject().put("data", new JSONObject().put("url", "https://graph.facebook.standin/" + user + "/picture")));
            } else if (path.equals("me/friends")) {
                body = new JSONObject().put("data", new JSONArray());
            } else {
                return new GraphResponse(request, null, new FacebookRequestError(100, "GraphMethodException", "Unknown path: " + path));
            }
            return new GraphResponse(request, null, body.toString(), body);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
