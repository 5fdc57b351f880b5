// Stand-in for the Google Mobile Ads SDK (AdMob and Ad Manager), not the SDK: only what the Google adapters call, with no network.
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.OnUserEarnedRewardListener;

import standin.MainLooper;

/** An ad unit id fills, an empty one reports NO_FILL; showing reports showed, impression, paid, reward, dismissed, once. */
public class RewardedAd
{
    private final String adUnitId;
    private final AdRequest request;
    private FullScreenContentCallback contentCallback;
    private OnPaidEventListener paidEventListener;
    private boolean shown;

    private RewardedAd(String adUnitId, AdRequest request)
    {
        this.adUnitId = adUnitId;
        this.request = request;
    }

    public static void load(Context context, final String adUnitId, AdRequest request, final RewardedAdLoadCallback callback)
    {
        final RewardedAd ad = new RewardedAd(adUnitId, request);
        MainLooper.Post(() ->
        {
            if (MainLooper.Filled(adUnitId)) { callback.onAdLoaded(ad); }
            else { callback.onAdFailedToLoad(new LoadAdError(LoadAdError.NO_FILL, "No fill.")); }
        });
    }

    public String getAdUnitId() { return adUnitId; }
    public void setFullScreenContentCallback(FullScreenContentCallback callback) { contentCallback = callback; }
    public void setOnPaidEventListener(OnPaidEventListener listener) { paidEventListener = listener; }

    public void show(Activity activity, final OnUserEarnedRewardListener rewardListener)
    {
        // Assumes a content callback was set; the real SDK shows without one.
        if (shown) { MainLooper.Post(() -> contentCallback.onAdFailedToShowFullScreenContent(new AdError(1, "The ad has already been shown."))); return; }
        shown = true;
        // The reward always fires here; the real SDK grants it only when the user earns it, and
        // dismisses when the user closes the ad.
        MainLooper.Post(() -> contentCallback.onAdShowedFullScreenContent(),
                () -> contentCallback.onAdImpression(),
                () -> { if (paidEventListener != null) { paidEventListener.onPaidEvent(AdValue.PaidFor(request)); } },
                () -> rewardListener.onUserEarnedReward(new RewardItem()),
                () -> contentCallback.onAdDismissedFullScreenContent());
    }
}
