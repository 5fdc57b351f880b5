// Stand-in for the Chartboost SDK, not the SDK: only what ChartBoostNetwork calls, with no network.
package com.chartboost.sdk.ads;

import com.chartboost.sdk.callbacks.AdCallback;
import com.chartboost.sdk.events.CacheError;
import com.chartboost.sdk.events.CacheEvent;

import standin.MainLooper;

/** An ad at a location: caching it fills when the location (and a bid's markup) is there. */
public interface Ad
{
    /** The SDK's code for a cache with no ad. */
    int NO_AD_FOUND = 0;

    static boolean Cache(Ad ad, String location, String adMarkup, AdCallback callback)
    {
        final boolean filled = MainLooper.Filled(location) && (adMarkup == null || !adMarkup.isEmpty());
        MainLooper.Post(() -> callback.onAdLoaded(new CacheEvent(ad), filled ? null : new CacheError(NO_AD_FOUND)));
        return filled;
    }
}
