// Stand-in for the InMobi SDK, not the SDK: only what InMobiNetwork calls, with no network.
package com.inmobi.ads;

import android.content.Context;
import android.widget.FrameLayout;

import com.inmobi.ads.listeners.BannerAdEventListener;

import standin.MainLooper;

/** A banner view: loads a bid's markup like InMobiInterstitial and, once loaded, shows it. */
public class InMobiBanner extends FrameLayout
{
    public enum AnimationType
    {
        ROTATE_HORIZONTAL_AXIS
    }

    private final long placementId;
    private BannerAdEventListener listener;

    public InMobiBanner(Context context, long placementId)
    {
        super(context);
        this.placementId = placementId;
    }

    /**
     * Size, animation and auto refresh are ignored here; the real banner applies them and
     * refreshes on its own when enabled.
     */
    public void setBannerSize(int widthInDp, int heightInDp) { }
    public void setAnimationType(AnimationType type) { }
    public void setEnableAutoRefresh(boolean enabled) { }
    public void setListener(BannerAdEventListener listener) { this.listener = listener; }

    public void load(final byte[] adMarkup)
    {
        MainLooper.Post(() ->
        {
            if (listener == null) { return; }
            if (placementId <= 0 || adMarkup.length == 0) { listener.onAdLoadFailed(this, new InMobiAdRequestStatus(InMobiAdRequestStatus.StatusCode.NO_FILL, "No fill")); return; }
            listener.onAdLoadSucceeded(this, new AdMetaInfo());
            MainLooper.Post(() -> { if (listener != null) { listener.onAdDisplayed(this); } },
                    () -> { if (listener != null) { listener.onAdImpression(this); } });
        });
    }

    public void destroy() { listener = null; }
}
