// Stand-in for the Smaato SDK, not the SDK: only what SmaatoNetwork calls, with no network.
package com.smaato.sdk.core;

import com.smaato.sdk.core.log.LogLevel;

public class Config
{
    public static class ConfigBuilder
    {
        public ConfigBuilder setHttpsOnly(boolean httpsOnly) { return this; }
        public ConfigBuilder enableLogging(boolean enable) { return this; }
        public ConfigBuilder setLogLevel(LogLevel level) { return this; }
        /**
         * All settings are ignored; the SDK's Config keeps them.
         */
        public Config build() { return new Config(); }
    }

    private Config() { }

    public static ConfigBuilder builder() { return new ConfigBuilder(); }
}
