// Stand-in for the Pangle SDK, not the SDK: only what PangleNetwork calls, with no network.
package com.bytedance.sdk.openadsdk.api.reward;

public interface PAGRewardedAdLoadListener
{
    void onError(int code, String message);
    void onAdLoaded(PAGRewardedAd ad);
}
