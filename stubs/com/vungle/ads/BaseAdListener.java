// Stand-in for the Vungle (Liftoff Monetize) SDK, not the SDK: only what VungleNetwork calls, with no network.
package com.vungle.ads;

public interface BaseAdListener
{
    void onAdLoaded(BaseAd ad);
    void onAdFailedToLoad(BaseAd ad, VungleError error);
    void onAdStart(BaseAd ad);
    void onAdImpression(BaseAd ad);
    void onAdEnd(BaseAd ad);
    void onAdClicked(BaseAd ad);
    void onAdFailedToPlay(BaseAd ad, VungleError error);
    void onAdLeftApplication(BaseAd ad);
}
