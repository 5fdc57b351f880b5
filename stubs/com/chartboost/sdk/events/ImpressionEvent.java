// Stand-in for the Chartboost SDK, not the SDK: only what ChartBoostNetwork calls, with no network.
package com.chartboost.sdk.events;

import com.chartboost.sdk.ads.Ad;

public class ImpressionEvent
{
    private final Ad ad;

    public ImpressionEvent(Ad ad) { this.ad = ad; }

    public Ad getAd() { return ad; }
}
