// Stand-in for the Meta Audience Network SDK, not the SDK: only what FacebookNetwork calls, with no network.
package com.facebook.ads;

import android.content.Context;

import standin.MainLooper;

/** Showing a loaded ad reports impression, video completed, then closed. */
public class RewardedVideoAd implements Ad
{
    public class RewardedVideoLoadAdConfig
    {
        private final RewardedVideoAdListener listener;
        private final String bid;

        RewardedVideoLoadAdConfig(RewardedVideoAdListener listener, String bid)
        {
            this.listener = listener;
            this.bid = bid;
        }
    }

    public class RewardedVideoAdLoadConfigBuilder
    {
        private RewardedVideoAdListener listener;
        private String bid;

        public RewardedVideoAdLoadConfigBuilder withAdListener(RewardedVideoAdListener listener) { this.listener = listener; return this; }
        public RewardedVideoAdLoadConfigBuilder withBid(String bid) { this.bid = bid; return this; }
        public RewardedVideoLoadAdConfig build() { return new RewardedVideoLoadAdConfig(listener, bid); }
    }

    private final String placementId;
    private RewardedVideoAdListener listener;
    private boolean loaded;

    public RewardedVideoAd(Context context, String placementId) { this.placementId = placementId; }

    @Override
    public String getPlacementId() { return placementId; }

    public RewardedVideoAdLoadConfigBuilder buildLoadAdConfig() { return new RewardedVideoAdLoadConfigBuilder(); }

    public void loadAd(RewardedVideoLoadAdConfig config)
    {
        listener = config.listener;
        loaded = BidLoad.Post(this, config.bid, listener);
    }

    /**
     * Nothing is displayed in this stub; the Audience Network SDK plays the rewarded video full
     * screen.
     */
    public boolean show()
    {
        if (!loaded) { return false; }
        loaded = false;
        MainLooper.Post(() -> listener.onLoggingImpression(this), () -> listener.onRewardedVideoCompleted(), () -> listener.onRewardedVideoClosed());
        return true;
    }
}
