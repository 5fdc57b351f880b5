// Stand-in for the AppicAds (roibooster) SDK, not the SDK: only what AppicAdsNetwork calls, with no network.
package com.roibooster.sdk.ad.video;

import android.app.Activity;

import com.roibooster.sdk.ad.listener.APAdRewardVideoListener;
import com.roibooster.sdk.core.others.APAdError;

import standin.MainLooper;

/** Loads its slot; presenting a loaded ad reports present success, play complete, then dismiss. */
public class APAdRewardVideo
{
    private final String slotId;
    private final APAdRewardVideoListener listener;
    private boolean loaded;

    public APAdRewardVideo(String slotId, APAdRewardVideoListener listener)
    {
        this.slotId = slotId;
        this.listener = listener;
    }

    public void load()
    {
        MainLooper.Post(() ->
        {
            loaded = MainLooper.Filled(slotId);
            if (loaded) { listener.onAPAdRewardVideoLoadSuccess(this); }
            else { listener.onAPAdRewardVideoLoadFail(this, new APAdError("no fill")); }
        });
    }

    public void presentWithViewContainer(Activity activity)
    {
        if (!loaded) { MainLooper.Post(() -> listener.onAPAdRewardVideoPresentFail(this, new APAdError("not loaded"))); return; }
        loaded = false;
        MainLooper.Post(() -> listener.onAPAdRewardVideoPresentSuccess(this),
                () -> listener.onAPAdRewardVideoDidPlayComplete(this),
                () -> listener.onAPAdRewardVideoDismiss(this));
    }
}
