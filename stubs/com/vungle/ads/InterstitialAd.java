// Stand-in for the Vungle (Liftoff Monetize) SDK, not the SDK: only what VungleNetwork calls, with no network.
package com.vungle.ads;

import android.content.Context;

public class InterstitialAd extends BaseAd
{
    public InterstitialAd(Context context, String placementId, AdConfig config) { super(placementId); }

    public void setAdListener(InterstitialAdListener listener) { this.listener = listener; }

    /**
     * The context is ignored here, while Vungle plays the ad with it.
     */
    public void play(Context context) { Play(); }
}
