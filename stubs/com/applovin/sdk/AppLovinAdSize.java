// Stand-in for the AppLovin SDK, not the SDK: only what AppLovinNetwork calls, with no network.
package com.applovin.sdk;

public class AppLovinAdSize
{
    public static final AppLovinAdSize BANNER = new AppLovinAdSize();

    private AppLovinAdSize() { }
}
