// Stand-in for the ADX mediation engine's MediationSDK (not served): its configuration (SDK logging off by default).
package com.talralin.ads.mediation;

public class MediationSDK {
    private static final MediationSDK INSTANCE = new MediationSDK();
    private final Configuration configuration = new Configuration();

    public static MediationSDK getInstance() {
        return INSTANCE;
    }

    public Configuration getConfiguration() {
        return configuration;
    }

    public static class Configuration {
        private boolean sdkLog;

        public boolean isSdkLog() {
            return sdkLog;
        }
    }
}
