// Stand-in for the Pangle SDK, not the SDK: only what PangleNetwork calls, with no network.
package com.bytedance.sdk.openadsdk.api.interstitial;

import android.app.Activity;

import com.bytedance.sdk.openadsdk.api.PAGLoad;

import standin.MainLooper;

/** Showing reports showed, then dismissed. */
public class PAGInterstitialAd
{
    private PAGInterstitialAdInteractionListener listener;

    private PAGInterstitialAd() { }

    public static void loadAd(String placementId, PAGInterstitialRequest request, final PAGInterstitialAdLoadListener listener)
    {
        PAGLoad.Post(placementId, new PAGLoad.Listener()
        {
            @Override public void Loaded() { listener.onAdLoaded(new PAGInterstitialAd()); }
            @Override public void Failed(int code, String message) { listener.onError(code, message); }
        });
    }

    public void setAdInteractionListener(PAGInterstitialAdInteractionListener listener) { this.listener = listener; }

    /**
     * Nothing is displayed in this stub; the Pangle SDK shows the ad full screen.
     */
    public void show(Activity activity)
    {
        MainLooper.Post(() -> listener.onAdShowed(), () -> listener.onAdDismissed());
    }
}
