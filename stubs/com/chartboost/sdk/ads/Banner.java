// Stand-in for the Chartboost SDK, not the SDK: only what ChartBoostNetwork calls, with no network.
package com.chartboost.sdk.ads;

import android.content.Context;
import android.widget.FrameLayout;

import com.chartboost.sdk.callbacks.BannerCallback;
import com.chartboost.sdk.events.ImpressionEvent;
import com.chartboost.sdk.events.ShowEvent;

import standin.MainLooper;

/** A banner view: showing a cached banner reports shown, then impression. */
public class Banner extends FrameLayout implements Ad
{
    public enum BannerSize
    {
        STANDARD
    }

    private final String location;
    private BannerCallback callback;
    private boolean cached;

    public Banner(Context context, String location, BannerSize size, BannerCallback callback, Object mediation)
    {
        super(context);
        this.location = location;
        this.callback = callback;
    }

    public void cache() { cached = Ad.Cache(this, location, null, callback); }

    public void cache(String adMarkup) { cached = Ad.Cache(this, location, adMarkup, callback); }

    /**
     * Nothing is drawn in this view in this stub; the Chartboost banner renders its ad inside it.
     */
    public void show()
    {
        if (!cached || callback == null) { return; }
        MainLooper.Post(() -> callback.onAdShown(new ShowEvent(this), null), () -> callback.onImpressionRecorded(new ImpressionEvent(this)));
    }

    public void detach()
    {
        if (getParent() instanceof android.view.ViewGroup) { ((android.view.ViewGroup) getParent()).removeView(this); }
    }
}
