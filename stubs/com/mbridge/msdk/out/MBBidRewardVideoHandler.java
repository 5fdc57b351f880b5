// Stand-in for the Mintegral (MBridge) SDK, not the SDK: only what MintegralNetwork calls, with no network.
package com.mbridge.msdk.out;

import android.content.Context;

import standin.MainLooper;

/** MBRewardVideoHandler for a bid: loads the bid's markup, which must be there too. */
public class MBBidRewardVideoHandler extends MBRewardVideoHandler
{
    private final String unitId;

    public MBBidRewardVideoHandler(Context context, String placementId, String unitId)
    {
        super(context, placementId, unitId);
        this.unitId = unitId;
    }

    /**
     * Only checks the token is non-empty; the SDK loads that bid.
     */
    public void loadFromBid(String bidToken) { Load(MainLooper.Filled(unitId) && MainLooper.Filled(bidToken)); }

    public void showFromBid() { show(); }
}
