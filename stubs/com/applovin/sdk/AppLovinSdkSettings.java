// Stand-in for the AppLovin SDK, not the SDK: only what AppLovinNetwork calls, with no network.
package com.applovin.sdk;

import android.content.Context;

public class AppLovinSdkSettings
{
    public AppLovinSdkSettings(Context context) { }

    /**
     * Ignored here; the real SDK turns on verbose logs.
     */
    public void setVerboseLogging(boolean verboseLogging) { }
}
