// Stand-in for the ADX SDK's IntersCustomEvent (not served): the interstitial mediation adapter API the engine calls.
package com.talralin.ads.common;

import android.content.Context;

import java.util.Map;

public abstract class IntersCustomEvent {
    public abstract void loadAd(Context context, Map<String, String> networkParam, ICustomEventListener customEventListener);

    public abstract void show();

    public void destroy() {
    }
}
