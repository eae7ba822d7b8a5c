package com.galvivo.plugin;

import org.json.JSONObject;

/**
 * The engine's SocialGoogle calls: this SDK has no SocialGoogle API (Google sign-in and Play Games go
 * through AuthV4 and ProviderGoogle), so every method is unknown here and answers nothing, as the
 * other bridges do for a method they do not know.
 */
public class SocialGoogle {
    private final ICallEngine callEngine;

    public SocialGoogle(ICallEngine callEngine) {
        this.callEngine = callEngine;
    }

    public String executeNative(String method, String targetObject, JSONObject jsonParam) {
        return "";
    }
}
