// Stand-in for the Meta Audience Network SDK, not the SDK: only what FacebookNetwork calls, with no network.
package com.facebook.ads;

import android.content.Context;
import android.widget.FrameLayout;

import standin.MainLooper;

/** A banner view: once its bid loads, it shows (impression). */
public class AdView extends FrameLayout implements Ad
{
    public class AdViewLoadConfig
    {
        private final AdListener listener;
        private final String bid;

        AdViewLoadConfig(AdListener listener, String bid)
        {
            this.listener = listener;
            this.bid = bid;
        }
    }

    public class AdViewLoadConfigBuilder
    {
        private AdListener listener;
        private String bid;

        public AdViewLoadConfigBuilder withAdListener(AdListener listener) { this.listener = listener; return this; }
        public AdViewLoadConfigBuilder withBid(String bid) { this.bid = bid; return this; }
        public AdViewLoadConfig build() { return new AdViewLoadConfig(listener, bid); }
    }

    private final String placementId;
    private boolean destroyed;

    public AdView(Context context, String placementId, AdSize size)
    {
        super(context);
        this.placementId = placementId;
    }

    @Override
    public String getPlacementId() { return placementId; }

    public AdViewLoadConfigBuilder buildLoadAdConfig() { return new AdViewLoadConfigBuilder(); }

    /**
     * No creative is drawn into this view in this stub; the Audience Network SDK renders the
     * loaded banner inside it.
     */
    public void loadAd(final AdViewLoadConfig config)
    {
        if (BidLoad.Post(this, config.bid, config.listener))
        {
            MainLooper.Post(() -> { if (!destroyed) { config.listener.onLoggingImpression(this); } });
        }
    }

    public void destroy() { destroyed = true; }
}
