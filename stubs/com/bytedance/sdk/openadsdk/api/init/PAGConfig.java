// Stand-in for Pangle's PAGConfig (com.bytedance.sdk.openadsdk, ByteDance's repository; not served).
package com.bytedance.sdk.openadsdk.api.init;

public class PAGConfig {
    final String appId;
    final int gdprConsent;

    PAGConfig(Builder builder) {
        appId = builder.appId;
        gdprConsent = builder.gdprConsent;
    }

    public static class Builder {
        private String appId;
        private int gdprConsent = -1;

        public Builder appId(String appId) {
            this.appId = appId;
            return this;
        }

        public Builder setGDPRConsent(int consent) {
            gdprConsent = consent;
            return this;
        }

        public Builder useTextureView(boolean use) {
            return this;
        }

        public Builder debugLog(boolean debug) {
            return this;
        }

        public Builder supportMultiProcess(boolean support) {
            return this;
        }

        public PAGConfig build() {
            return new PAGConfig(this);
        }
    }
}
