// Stand-in for the Amazon Publisher Services SDK, not the SDK: only what AmazonNetwork calls, with no network.
package com.amazon.device.ads;

import android.content.Context;
import android.widget.FrameLayout;

import standin.MainLooper;

/** A banner: fetches a bid's creative by its mediation hints and, once loaded, shows it. */
public class DTBAdView extends FrameLayout
{
    private DTBAdBannerListener listener;

    public DTBAdView(Context context, DTBAdBannerListener listener)
    {
        super(context);
        this.listener = listener;
    }

    public void fetchAd(final String mediationHints)
    {
        MainLooper.Post(() ->
        {
            if (listener == null) { return; }
            if (!MainLooper.Filled(mediationHints)) { listener.onAdFailed(this); return; }
            listener.onAdLoaded(this);
            MainLooper.Post(() -> listener.onAdOpen(this), () -> listener.onImpressionFired(this));
        });
    }

    public void destroy() { listener = null; }
}
