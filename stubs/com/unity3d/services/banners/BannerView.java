// Stand-in for the Unity Ads SDK, not the SDK: only what UnityAdsNetwork calls, with no network.
package com.unity3d.services.banners;

import android.app.Activity;
import android.widget.FrameLayout;

import standin.MainLooper;

/** A banner view: a placement id loads, then the banner shows; an empty one fails. */
public class BannerView extends FrameLayout
{
    public interface IListener
    {
        void onBannerLoaded(BannerView view);
        void onBannerShown(BannerView view);
        void onBannerClick(BannerView view);
        void onBannerFailedToLoad(BannerView view, BannerErrorInfo errorInfo);
        void onBannerLeftApplication(BannerView view);
    }

    private final String placementId;
    private IListener listener;

    public BannerView(Activity activity, String placementId, UnityBannerSize size)
    {
        super(activity);
        this.placementId = placementId;
    }

    public void setListener(IListener listener) { this.listener = listener; }

    public void load()
    {
        MainLooper.Post(() ->
        {
            if (listener == null) { return; }
            if (!MainLooper.Filled(placementId)) { listener.onBannerFailedToLoad(this, new BannerErrorInfo("No fill")); return; }
            listener.onBannerLoaded(this);
            MainLooper.Post(() -> { if (listener != null) { listener.onBannerShown(this); } });
        });
    }

    /**
     * Only detaches the listener in this stub, while Unity's destroy also frees the banner view.
     */
    public void destroy() { listener = null; }
}
