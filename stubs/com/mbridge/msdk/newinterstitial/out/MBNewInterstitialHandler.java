// Stand-in for the Mintegral (MBridge) SDK, not the SDK: only what MintegralNetwork calls, with no network.
package com.mbridge.msdk.newinterstitial.out;

import android.content.Context;

import com.mbridge.msdk.out.MBridgeIds;
import com.mbridge.msdk.out.RewardInfo;

import standin.MainLooper;

/**
 * An interstitial of a unit: a unit id fills (campaign, then resources), an empty one fails.
 * Showing reports shown, video complete, then closed.
 */
public class MBNewInterstitialHandler
{
    private final MBridgeIds ids;
    private NewInterstitialListener listener;
    private boolean loaded;

    public MBNewInterstitialHandler(Context context, String placementId, String unitId) { ids = new MBridgeIds(placementId, unitId); }

    public void setInterstitialVideoListener(NewInterstitialListener listener) { this.listener = listener; }

    public void load() { Load(MainLooper.Filled(ids.getUnitId())); }

    /**
     * Renders nothing, unlike the SDK's handler: only the callbacks are posted, never a click, and
     * the close always reports a complete view.
     */
    public void show()
    {
        if (!loaded) { MainLooper.Post(() -> listener.onShowFail(ids, "not ready")); return; }
        loaded = false;
        MainLooper.Post(() -> listener.onAdShow(ids), () -> listener.onVideoComplete(ids), () -> listener.onAdClose(ids, new RewardInfo(true)));
    }

    protected void Load(final boolean filled)
    {
        loaded = filled;
        MainLooper.Post(() ->
        {
            if (!filled) { listener.onResourceLoadFail(ids, "no fill"); return; }
            listener.onLoadCampaignSuccess(ids);
            listener.onResourceLoadSuccess(ids);
        });
    }
}
