// Stand-in for the AppLovin SDK, not the SDK: only what AppLovinNetwork calls, with no network.
package com.applovin.sdk;

import java.util.Locale;

public class AppLovinSdkConfiguration
{
    AppLovinSdkConfiguration() { }

    /**
     * Taken from the device locale here; the real SDK gets it from its server configuration.
     */
    public String getCountryCode() { return Locale.getDefault().getCountry(); }
}
