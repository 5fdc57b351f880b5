// Stand-in for the AppLovin SDK, not the SDK: only what AppLovinNetwork calls, with no network.
package com.applovin.sdk;

/** A loaded ad. */
public class AppLovinAd
{
    AppLovinAd() { }
}
