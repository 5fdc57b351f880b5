// Stand-in for the Vungle (Liftoff Monetize) SDK, not the SDK: only what VungleNetwork calls, with no network.
package com.vungle.ads;

import standin.MainLooper;

/**
 * An ad of a placement: loading a placement id fills (with a bid's markup, only if there is
 * some), an empty one fails. Playing a loaded ad reports start, impression, reward (rewarded
 * only), then end.
 */
public abstract class BaseAd
{
    private final String placementId;
    protected BaseAdListener listener;
    private boolean loaded;

    protected BaseAd(String placementId) { this.placementId = placementId; }

    public void load(final String adMarkup)
    {
        MainLooper.Post(() ->
        {
            if (listener == null) { return; }
            loaded = MainLooper.Filled(placementId) && (adMarkup == null || !adMarkup.isEmpty());
            if (!loaded) { listener.onAdFailedToLoad(this, new VungleError("No fill")); return; }
            listener.onAdLoaded(this);
            if (this instanceof BannerAd) { MainLooper.Post(() -> { if (listener != null) { listener.onAdStart(this); listener.onAdImpression(this); } }); }
        });
    }

    protected void Play()
    {
        if (!loaded) { MainLooper.Post(() -> listener.onAdFailedToPlay(this, new VungleError("Ad not loaded"))); return; }
        loaded = false;
        MainLooper.Post(() -> listener.onAdStart(this), () -> listener.onAdImpression(this));
        if (listener instanceof RewardedAdListener) { MainLooper.Post(() -> ((RewardedAdListener) listener).onAdRewarded(this)); }
        MainLooper.Post(() -> listener.onAdEnd(this));
    }
}
