// Stand-in for the Pangle SDK, not the SDK: only what PangleNetwork calls, with no network.
package com.bytedance.sdk.openadsdk.api.init;

public class PAGConfig
{
    public static class Builder
    {
        /**
         * The app id is ignored here, though Pangle needs it to start.
         */
        public Builder appId(String appId) { return this; }
        public Builder debugLog(boolean debugLog) { return this; }
        public Builder setGDPRConsent(int consent) { return this; }
        public PAGConfig build() { return new PAGConfig(); }
    }

    private PAGConfig() { }

    public static void setGDPRConsent(int consent) { }
}
