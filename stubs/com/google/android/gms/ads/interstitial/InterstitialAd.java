// Stand-in for the Google Mobile Ads SDK (AdMob and Ad Manager), not the SDK: only what the Google adapters call, with no network.
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdLoadCallback;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnPaidEventListener;

import standin.MainLooper;

/** An ad unit id fills, an empty one reports NO_FILL; showing reports showed, impression, paid, dismissed, once. */
public class InterstitialAd
{
    private final String adUnitId;
    private final AdRequest request;
    private FullScreenContentCallback contentCallback;
    private OnPaidEventListener paidEventListener;
    private boolean shown;

    protected InterstitialAd(String adUnitId, AdRequest request)
    {
        this.adUnitId = adUnitId;
        this.request = request;
    }

    public static void load(Context context, String adUnitId, AdRequest request, InterstitialAdLoadCallback callback)
    {
        Load(new InterstitialAd(adUnitId, request), callback);
    }

    protected static <T extends InterstitialAd> void Load(final T ad, final AdLoadCallback<T> callback)
    {
        MainLooper.Post(() ->
        {
            if (MainLooper.Filled(ad.getAdUnitId())) { callback.onAdLoaded(ad); }
            else { callback.onAdFailedToLoad(new LoadAdError(LoadAdError.NO_FILL, "No fill.")); }
        });
    }

    public String getAdUnitId() { return adUnitId; }
    public void setFullScreenContentCallback(FullScreenContentCallback callback) { contentCallback = callback; }
    public void setOnPaidEventListener(OnPaidEventListener listener) { paidEventListener = listener; }

    public void show(Activity activity)
    {
        // Assumes a content callback was set; the real SDK shows without one.
        if (shown) { MainLooper.Post(() -> contentCallback.onAdFailedToShowFullScreenContent(new AdError(1, "The ad has already been shown."))); return; }
        shown = true;
        // All events fire back to back; the real ad is dismissed only when the user closes it.
        MainLooper.Post(() -> contentCallback.onAdShowedFullScreenContent(),
                () -> contentCallback.onAdImpression(),
                () -> { if (paidEventListener != null) { paidEventListener.onPaidEvent(AdValue.PaidFor(request)); } },
                () -> contentCallback.onAdDismissedFullScreenContent());
    }
}
