// Stand-in for the Meta Audience Network SDK, not the SDK: only what FacebookNetwork calls, with no network.
package com.facebook.ads;

import standin.MainLooper;

/** Shared by the ad types: loading a bid fills when the placement and the bid markup are there. */
final class BidLoad
{
    private BidLoad() { }

    static boolean Post(final Ad ad, String bid, final AdListener listener)
    {
        final boolean filled = MainLooper.Filled(ad.getPlacementId()) && MainLooper.Filled(bid);
        MainLooper.Post(() ->
        {
            if (filled) { listener.onAdLoaded(ad); }
            else { listener.onError(ad, AdError.NO_FILL); }
        });
        return filled;
    }
}
