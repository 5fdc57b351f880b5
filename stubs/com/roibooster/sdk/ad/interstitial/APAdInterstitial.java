// Stand-in for the AppicAds (roibooster) SDK, not the SDK: only what AppicAdsNetwork calls, with no network.
package com.roibooster.sdk.ad.interstitial;

import android.app.Activity;

import com.roibooster.sdk.ad.listener.APAdInterstitialListener;
import com.roibooster.sdk.core.others.APAdError;

import standin.MainLooper;

/** Loads its slot; presenting a loaded ad reports present success, then dismiss. */
public class APAdInterstitial
{
    private final String slotId;
    private final APAdInterstitialListener listener;
    private boolean loaded;

    public APAdInterstitial(String slotId, APAdInterstitialListener listener)
    {
        this.slotId = slotId;
        this.listener = listener;
    }

    public void load()
    {
        MainLooper.Post(() ->
        {
            loaded = MainLooper.Filled(slotId);
            if (loaded) { listener.onApAdInterstitialLoadSuccess(this); }
            else { listener.onApAdInterstitialLoadFail(this, new APAdError("no fill")); }
        });
    }

    public void presentWithActivity(Activity activity)
    {
        if (!loaded) { MainLooper.Post(() -> listener.onApAdInterstitialPresentFail(this, new APAdError("not loaded"))); return; }
        loaded = false;
        MainLooper.Post(() -> listener.onApAdInterstitialPresentSuccess(this), () -> listener.onAPAdInterstitialDismiss(this));
    }
}
