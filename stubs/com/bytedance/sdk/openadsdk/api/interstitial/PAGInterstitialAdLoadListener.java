// Stand-in for the Pangle SDK, not the SDK: only what PangleNetwork calls, with no network.
package com.bytedance.sdk.openadsdk.api.interstitial;

public interface PAGInterstitialAdLoadListener
{
    void onError(int code, String message);
    void onAdLoaded(PAGInterstitialAd ad);
}
