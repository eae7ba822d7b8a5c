// Stand-in for the ADX SDK's AdConstants (not served): banner sizes.
package com.talralin.ads.common;

public class AdConstants {
    public enum BANNER_AD_SIZE {
        AD_SIZE_320x50
    }
}
