// Stand-in for the AppicAds (roibooster) SDK, not the SDK: only what AppicAdsNetwork calls, with no network.
package com.roibooster.sdk.ad.banner;

import android.widget.FrameLayout;

import com.roibooster.sdk.ad.listener.APAdBannerViewListener;
import com.roibooster.sdk.core.APSDK;
import com.roibooster.sdk.core.others.APAdError;

import standin.MainLooper;

/** A banner on the context APSDK.init was given: loads its slot and, once loaded, presents it. */
public class APAdBannerView extends FrameLayout
{
    private final String slotId;
    private APAdBannerViewListener listener;

    public APAdBannerView(String slotId, APAdBannerSize size, APAdBannerViewListener listener)
    {
        super(APSDK.getContext());
        this.slotId = slotId;
        this.listener = listener;
    }

    public void setRefreshTimer(int seconds) { }

    public void load()
    {
        MainLooper.Post(() ->
        {
            if (listener == null) { return; }
            if (!MainLooper.Filled(slotId)) { listener.onAPAdBannerViewLoadFail(this, new APAdError("no fill")); return; }
            listener.onAPAdBannerViewLoadSuccess(this);
            MainLooper.Post(() -> { if (listener != null) { listener.onAPAdBannerViewPresentSuccess(this); } });
        });
    }

    public void destroy() { listener = null; }
}
