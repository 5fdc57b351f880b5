// Stand-in for the Meta Audience Network SDK, not the SDK: only what FacebookNetwork calls, with no network.
package com.facebook.ads;

import android.content.Context;

import standin.MainLooper;

/** Showing a loaded ad reports displayed, impression, then dismissed. */
public class InterstitialAd implements Ad
{
    public class InterstitialLoadAdConfig
    {
        private final InterstitialAdListener listener;
        private final String bid;

        InterstitialLoadAdConfig(InterstitialAdListener listener, String bid)
        {
            this.listener = listener;
            this.bid = bid;
        }
    }

    public class InterstitialAdLoadConfigBuilder
    {
        private InterstitialAdListener listener;
        private String bid;

        public InterstitialAdLoadConfigBuilder withAdListener(InterstitialAdListener listener) { this.listener = listener; return this; }
        public InterstitialAdLoadConfigBuilder withBid(String bid) { this.bid = bid; return this; }
        public InterstitialLoadAdConfig build() { return new InterstitialLoadAdConfig(listener, bid); }
    }

    private final String placementId;
    private InterstitialAdListener listener;
    private boolean loaded;

    public InterstitialAd(Context context, String placementId) { this.placementId = placementId; }

    @Override
    public String getPlacementId() { return placementId; }

    public InterstitialAdLoadConfigBuilder buildLoadAdConfig() { return new InterstitialAdLoadConfigBuilder(); }

    public void loadAd(InterstitialLoadAdConfig config)
    {
        listener = config.listener;
        loaded = BidLoad.Post(this, config.bid, listener);
    }

    /**
     * Nothing is displayed in this stub; the Audience Network SDK opens the interstitial full
     * screen.
     */
    public boolean show()
    {
        if (!loaded) { return false; }
        loaded = false;
        MainLooper.Post(() -> listener.onInterstitialDisplayed(this), () -> listener.onLoggingImpression(this), () -> listener.onInterstitialDismissed(this));
        return true;
    }
}
