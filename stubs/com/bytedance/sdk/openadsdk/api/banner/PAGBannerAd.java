// Stand-in for the Pangle SDK, not the SDK: only what PangleNetwork calls, with no network.
package com.bytedance.sdk.openadsdk.api.banner;

import android.view.View;
import android.widget.FrameLayout;

import com.bytedance.sdk.openadsdk.api.PAGLoad;
import com.bytedance.sdk.openadsdk.api.init.PAGSdk;

import standin.MainLooper;

/** A loaded banner, not itself a view: its view shows the banner once loaded. */
public class PAGBannerAd
{
    /**
     * The view stays an empty FrameLayout in this stub; the Pangle SDK renders the loaded banner
     * into it.
     */
    private final FrameLayout bannerView = new FrameLayout(PAGSdk.getContext());
    private PAGBannerAdInteractionListener listener;

    private PAGBannerAd() { }

    public static void loadAd(String placementId, PAGBannerRequest request, final PAGBannerAdLoadListener listener)
    {
        PAGLoad.Post(placementId, new PAGLoad.Listener()
        {
            @Override
            public void Loaded()
            {
                final PAGBannerAd ad = new PAGBannerAd();
                listener.onAdLoaded(ad);
                MainLooper.Post(() -> { if (ad.listener != null) { ad.listener.onAdShowed(); } });
            }

            @Override public void Failed(int code, String message) { listener.onError(code, message); }
        });
    }

    public void setAdInteractionListener(PAGBannerAdInteractionListener listener) { this.listener = listener; }

    public View getBannerView() { return bannerView; }

    public void destroy() { listener = null; }
}
