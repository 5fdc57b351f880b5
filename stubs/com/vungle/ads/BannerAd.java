// Stand-in for the Vungle (Liftoff Monetize) SDK, not the SDK: only what VungleNetwork calls, with no network.
package com.vungle.ads;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

/** A banner ad, not itself a view: its view shows the banner once loaded. */
public class BannerAd extends BaseAd
{
    private final FrameLayout bannerView;

    public BannerAd(Context context, String placementId, BannerAdSize size)
    {
        super(placementId);
        bannerView = new FrameLayout(context);
    }

    public void setAdListener(BannerAdListener listener) { this.listener = listener; }

    public View getBannerView() { return bannerView; }

    /**
     * Only detaches the listener here, while Vungle also ends the banner.
     */
    public void finishAd() { listener = null; }
}
