// Stand-in for the Amazon Publisher Services SDK, not the SDK: only what AmazonNetwork calls, with no network.
package com.amazon.device.ads;

import android.app.Activity;

import standin.MainLooper;

/** Fetches a bid's creative by its mediation hints and shows it: open, impression, closed. */
public class DTBAdInterstitial
{
    private final DTBAdInterstitialListener listener;
    private boolean loaded;

    /**
     * The activity is ignored here; the real SDK shows the ad over it.
     */
    public DTBAdInterstitial(Activity activity, DTBAdInterstitialListener listener) { this.listener = listener; }

    public void fetchAd(final String mediationHints)
    {
        MainLooper.Post(() ->
        {
            loaded = MainLooper.Filled(mediationHints);
            if (loaded) { listener.onAdLoaded(null); }
            else { listener.onAdFailed(null); }
        });
    }

    public void show()
    {
        if (!loaded) { return; }
        loaded = false;
        MainLooper.Post(() -> listener.onAdOpen(null), () -> listener.onImpressionFired(null), () -> listener.onAdClosed(null));
    }
}
