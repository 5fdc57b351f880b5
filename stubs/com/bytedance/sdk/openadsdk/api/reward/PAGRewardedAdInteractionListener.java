// Stand-in for the Pangle SDK, not the SDK: only what PangleNetwork calls, with no network.
package com.bytedance.sdk.openadsdk.api.reward;

public interface PAGRewardedAdInteractionListener
{
    void onAdShowed();
    void onAdClicked();
    void onAdDismissed();
    void onUserEarnedReward(PAGRewardItem reward);
    void onUserEarnedRewardFail(int code, String message);
}
