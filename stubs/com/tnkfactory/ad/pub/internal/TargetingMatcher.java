// Stand-in for the TNK Pub SDK's TargetingMatcher (not served): install targeting (by the packages installed on the
// device), whether an ad has no HTML markup, the click-through URL and opening it.
package com.tnkfactory.ad.pub.internal;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.tnkfactory.ad.Logger;

import java.util.Map;

public final class TargetingMatcher {
    /** whether the ad's app is installed */
    public static boolean matchesRequestId(Context context, String packageName) {
        if (packageName == null || packageName.isEmpty()) return false;
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** none of appsNot installed, at least or1Count of appsOr1 and or2Count of appsOr2, and all of appsAnd (comma-separated) */
    public static boolean check(Context context, String appsNot, String appsOr1, String appsOr2, String appsAnd, int or1Count, int or2Count) {
        return installed(context, appsNot) == 0 && installed(context, appsOr1) >= or1Count
                && installed(context, appsOr2) >= or2Count && installed(context, appsAnd) == split(appsAnd).length;
    }

    private static String[] split(String packages) {
        return packages == null || packages.trim().isEmpty() ? new String[0] : packages.split(",");
    }

    private static int installed(Context context, String packages) {
        int count = 0;
        for (String name : split(packages)) {
            if (matchesRequestId(context, name.trim())) count++;
        }
        return count;
    }

    /** whether the ad has no HTML markup */
    public static boolean matches(String markup) {
        return markup == null || markup.isEmpty();
    }

    /** the click goes through the ad server's click URL when the response gives one */
    public static String buildClickUrl(String clickUrl, String landingUrl, String adId, int position, Map<String, Object> extraParams) {
        if (clickUrl == null || clickUrl.isEmpty()) return landingUrl;
        Uri.Builder builder = Uri.parse(clickUrl).buildUpon()
                .appendQueryParameter("adv_id", adId)
                .appendQueryParameter("adv_url", landingUrl)
                .appendQueryParameter("pos", String.valueOf(position));
        if (extraParams != null) {
            for (Map.Entry<String, Object> e : extraParams.entrySet()) {
                builder.appendQueryParameter(e.getKey(), String.valueOf(e.getValue()));
            }
        }
        return builder.build().toString();
    }

    public static void openUrl(Context context, String url, boolean click) {
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } catch (Exception e) {
            Logger.e("open " + url + " : " + e);
        }
    }
}
