// Stand-in for the Smaato SDK, not the SDK: only what SmaatoNetwork calls, with no network.
package com.smaato.sdk.banner.widget;

import android.content.Context;
import android.widget.FrameLayout;

import com.smaato.sdk.banner.ad.BannerAdSize;
import com.smaato.sdk.core.ad.AdRequestParams;
import com.smaato.sdk.iahb.SmaatoSdkInAppBidding;

import standin.MainLooper;

/** A banner view: loads like Interstitial and, once loaded, shows (impression). */
public class BannerView extends FrameLayout
{
    public interface EventListener
    {
        void onAdLoaded(BannerView view);
        void onAdFailedToLoad(BannerView view, BannerError error);
        void onAdImpression(BannerView view);
        void onAdClicked(BannerView view);
        void onAdTTLExpired(BannerView view);
    }

    private EventListener listener;

    public BannerView(Context context) { super(context); }

    public void setEventListener(EventListener listener) { this.listener = listener; }

    public void loadAd(String adSpaceId, BannerAdSize size) { Load(MainLooper.Filled(adSpaceId)); }

    public void loadAd(String adSpaceId, BannerAdSize size, AdRequestParams params)
    {
        Load(MainLooper.Filled(adSpaceId) && SmaatoSdkInAppBidding.TakeBid(params.getUBUniqueId()));
    }

    /**
     * Only drops the listener; the SDK's destroy also frees the banner's resources.
     */
    public void destroy() { listener = null; }

    private void Load(final boolean filled)
    {
        MainLooper.Post(() ->
        {
            if (listener == null) { return; }
            if (!filled) { listener.onAdFailedToLoad(this, BannerError.NO_AD_AVAILABLE); return; }
            listener.onAdLoaded(this);
            MainLooper.Post(() -> { if (listener != null) { listener.onAdImpression(this); } });
        });
    }
}
