// Stand-in for the Smaato SDK, not the SDK: only what SmaatoNetwork calls, with no network.
package com.smaato.sdk.rewarded;

import standin.MainLooper;

/** Showing reports started, reward, then closed, once. */
public class RewardedInterstitialAd
{
    private final String adSpaceId;
    private final EventListener listener;
    private boolean shown;

    RewardedInterstitialAd(String adSpaceId, EventListener listener)
    {
        this.adSpaceId = adSpaceId;
        this.listener = listener;
    }

    public String getAdSpaceId() { return adSpaceId; }

    public void showAd()
    {
        if (shown) { MainLooper.Post(() -> listener.onAdError(this, RewardedError.AD_UNLOADED)); return; }
        shown = true;
        MainLooper.Post(() -> listener.onAdStarted(this), () -> listener.onAdReward(this), () -> listener.onAdClosed(this));
    }
}
