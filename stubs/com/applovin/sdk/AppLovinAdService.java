// Stand-in for the AppLovin SDK, not the SDK: only what AppLovinNetwork calls, with no network.
package com.applovin.sdk;

import standin.MainLooper;

public class AppLovinAdService
{
    /** The SDK's code for a zone with no ad. */
    public static final int NO_FILL = 204;

    AppLovinAdService() { }

    /** A zone id fills; an empty one reports NO_FILL. */
    public void loadNextAdForZoneId(final String zoneId, final AppLovinAdLoadListener listener)
    {
        MainLooper.Post(() ->
        {
            if (MainLooper.Filled(zoneId)) { listener.adReceived(new AppLovinAd()); }
            else { listener.failedToReceiveAd(NO_FILL); }
        });
    }
}
