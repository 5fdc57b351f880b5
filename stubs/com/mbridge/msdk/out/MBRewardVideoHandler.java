// Stand-in for the Mintegral (MBridge) SDK, not the SDK: only what MintegralNetwork calls, with no network.
package com.mbridge.msdk.out;

import android.content.Context;

import standin.MainLooper;

/**
 * A rewarded video of a unit: a unit id fills, an empty one fails. Showing reports shown, video
 * complete, then closed with a complete view.
 */
public class MBRewardVideoHandler
{
    private final MBridgeIds ids;
    private RewardVideoListener listener;
    private boolean loaded;

    public MBRewardVideoHandler(Context context, String placementId, String unitId) { ids = new MBridgeIds(placementId, unitId); }

    public void setRewardVideoListener(RewardVideoListener listener) { this.listener = listener; }

    public void load() { Load(MainLooper.Filled(ids.getUnitId())); }

    /**
     * Plays no video, unlike the SDK: only the callbacks are posted, never a click, and the close
     * always reports a complete view.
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
            if (!filled) { listener.onVideoLoadFail(ids, "no fill"); return; }
            listener.onLoadSuccess(ids);
            listener.onVideoLoadSuccess(ids);
        });
    }
}
