// Stand-in for the Pangle SDK, not the SDK: only what PangleNetwork calls, with no network.
package com.bytedance.sdk.openadsdk.api.reward;

import android.app.Activity;

import com.bytedance.sdk.openadsdk.api.PAGLoad;

import standin.MainLooper;

/** Showing reports showed, reward earned, then dismissed. */
public class PAGRewardedAd
{
    private PAGRewardedAdInteractionListener listener;

    private PAGRewardedAd() { }

    public static void loadAd(String placementId, PAGRewardedRequest request, final PAGRewardedAdLoadListener listener)
    {
        PAGLoad.Post(placementId, new PAGLoad.Listener()
        {
            @Override public void Loaded() { listener.onAdLoaded(new PAGRewardedAd()); }
            @Override public void Failed(int code, String message) { listener.onError(code, message); }
        });
    }

    public void setAdInteractionListener(PAGRewardedAdInteractionListener listener) { this.listener = listener; }

    /**
     * Nothing is displayed and the reward always comes; Pangle shows the ad full screen.
     */
    public void show(Activity activity)
    {
        MainLooper.Post(() -> listener.onAdShowed(), () -> listener.onUserEarnedReward(new PAGRewardItem()), () -> listener.onAdDismissed());
    }
}
