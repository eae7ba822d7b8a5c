// Stand-in for the TNK Pub SDK's AdCacheManager (not served): keeps each ad's timeout and cache time by its key.
package com.tnkfactory.ad.pub.internal;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public final class AdCacheManager {
    private static AdCacheManager instance;
    private final Map<String, Integer> adTimeouts = new HashMap<>();
    private final Map<String, Long> cacheTimes = new HashMap<>();

    public static synchronized AdCacheManager getInstance(Context context) {
        if (instance == null) instance = new AdCacheManager();
        return instance;
    }

    public synchronized void setAdTimeout(String adKey, int timeoutMs) {
        adTimeouts.put(adKey, timeoutMs);
    }

    public synchronized void setCacheTime(String adKey, long cacheTime) {
        cacheTimes.put(adKey, cacheTime);
    }
}
