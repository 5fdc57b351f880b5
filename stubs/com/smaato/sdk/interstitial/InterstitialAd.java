// Stand-in for the Smaato SDK, not the SDK: only what SmaatoNetwork calls, with no network.
package com.smaato.sdk.interstitial;

import android.app.Activity;

import standin.MainLooper;

/** Showing reports opened, impression, then closed, once. */
public class InterstitialAd
{
    private final String adSpaceId;
    private final EventListener listener;
    private boolean shown;

    InterstitialAd(String adSpaceId, EventListener listener)
    {
        this.adSpaceId = adSpaceId;
        this.listener = listener;
    }

    public String getAdSpaceId() { return adSpaceId; }

    /**
     * The activity is ignored here, while Smaato shows the ad over it.
     */
    public void showAd(Activity activity)
    {
        if (shown) { MainLooper.Post(() -> listener.onAdError(this, InterstitialError.AD_UNLOADED)); return; }
        shown = true;
        MainLooper.Post(() -> listener.onAdOpened(this), () -> listener.onAdImpression(this), () -> listener.onAdClosed(this));
    }
}
