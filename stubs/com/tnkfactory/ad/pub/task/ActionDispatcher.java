// Stand-in for the TNK Pub SDK's ActionDispatcher (not served): the template's event actions are not rebuilt (logged).
package com.tnkfactory.ad.pub.task;

import android.content.Context;

import com.tnkfactory.ad.Logger;
import com.tnkfactory.ad.pub.AdResponse;
import com.tnkfactory.ad.pub.internal.AutoPlayCallback;

import java.util.Map;

public final class ActionDispatcher {
    private final AdResponse ad;

    public ActionDispatcher(Context context, AdResponse ad) {
        this.ad = ad;
    }

    public void dispatch(int action, Map<String, Object> extraParams, AutoPlayCallback callback) {
        Logger.d("action " + action + " of ad " + ad.adKey);
    }
}
