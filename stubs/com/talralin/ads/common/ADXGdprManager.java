// Stand-in for the ADX SDK's ADXGdprManager (not served): the stored GDPR consent result
// (an ADXGDPR.ADXConsentState ordinal, kept by the ADX consent flow; unknown until it has run).
package com.talralin.ads.common;

import android.content.Context;

public class ADXGdprManager {
    public static int getResultGDPR(Context context) {
        return context.getSharedPreferences("adx_gdpr", Context.MODE_PRIVATE).getInt("result", 0);
    }
}
