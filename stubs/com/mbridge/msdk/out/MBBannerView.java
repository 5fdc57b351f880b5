// Stand-in for the Mintegral (MBridge) SDK, not the SDK: only what MintegralNetwork calls, with no network.
package com.mbridge.msdk.out;

import android.content.Context;
import android.widget.FrameLayout;

import standin.MainLooper;

/** A banner view of a unit: a unit id (and a bid's markup, for a bid) fills, then logs its impression. */
public class MBBannerView extends FrameLayout
{
    private MBridgeIds ids;
    private BannerAdListener listener;

    public MBBannerView(Context context) { super(context); }

    /**
     * No refresh is set here, unlike the SDK.
     */
    public void setRefreshTime(int seconds) { }
    public void init(BannerSize size, String placementId, String unitId) { ids = new MBridgeIds(placementId, unitId); }
    public void setBannerAdListener(BannerAdListener listener) { this.listener = listener; }

    public void load() { Load(MainLooper.Filled(ids.getUnitId())); }

    public void loadFromBid(String bidToken) { Load(MainLooper.Filled(ids.getUnitId()) && MainLooper.Filled(bidToken)); }

    /**
     * Only drops the listener; the SDK's release also frees the view.
     */
    public void release() { listener = null; }

    private void Load(final boolean filled)
    {
        MainLooper.Post(() ->
        {
            if (listener == null) { return; }
            if (!filled) { listener.onLoadFailed(ids, "no fill"); return; }
            listener.onLoadSuccessed(ids);
            MainLooper.Post(() -> { if (listener != null) { listener.onLogImpression(ids); } });
        });
    }
}
