// Stand-in for the Google Mobile Ads SDK (AdMob and Ad Manager), not the SDK: only what the Google adapters call, with no network.
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

import standin.MainLooper;

/** A banner view: an ad unit id fills, then the banner shows (impression and paid event); an empty one reports NO_FILL. */
public abstract class BaseAdView extends FrameLayout
{
    private String adUnitId;
    private AdListener adListener;
    private OnPaidEventListener paidEventListener;

    protected BaseAdView(Context context) { super(context); }

    public void setAdUnitId(String adUnitId) { this.adUnitId = adUnitId; }
    public String getAdUnitId() { return adUnitId; }
    public void setAdListener(AdListener listener) { adListener = listener; }
    public void setOnPaidEventListener(OnPaidEventListener listener) { paidEventListener = listener; }

    /**
     * No check that size and ad unit id were set; the real view throws IllegalStateException then.
     */
    public void loadAd(final AdRequest request)
    {
        MainLooper.Post(() ->
        {
            if (adListener == null) { return; }
            if (!MainLooper.Filled(adUnitId)) { adListener.onAdFailedToLoad(new LoadAdError(LoadAdError.NO_FILL, "No fill.")); return; }
            adListener.onAdLoaded();
            MainLooper.Post(() -> { if (adListener != null) { adListener.onAdImpression(); } },
                    () -> { if (paidEventListener != null) { paidEventListener.onPaidEvent(AdValue.PaidFor(request)); } });
        });
    }

    public void destroy()
    {
        adListener = null;
        paidEventListener = null;
    }
}
