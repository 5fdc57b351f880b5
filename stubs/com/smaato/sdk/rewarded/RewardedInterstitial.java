// Stand-in for the Smaato SDK, not the SDK: only what SmaatoNetwork calls, with no network.
package com.smaato.sdk.rewarded;

import com.smaato.sdk.core.ad.AdRequestParams;
import com.smaato.sdk.iahb.SmaatoSdkInAppBidding;

import standin.MainLooper;

/** An ad space id fills (with request params, only for a bid saved under their id); else no ad. */
public class RewardedInterstitial
{
    public static void loadAd(String adSpaceId, EventListener listener)
    {
        Load(adSpaceId, listener, MainLooper.Filled(adSpaceId));
    }

    public static void loadAd(String adSpaceId, EventListener listener, AdRequestParams params)
    {
        Load(adSpaceId, listener, MainLooper.Filled(adSpaceId) && SmaatoSdkInAppBidding.TakeBid(params.getUBUniqueId()));
    }

    private static void Load(final String adSpaceId, final EventListener listener, final boolean filled)
    {
        MainLooper.Post(() ->
        {
            if (filled) { listener.onAdLoaded(new RewardedInterstitialAd(adSpaceId, listener)); }
            else { listener.onAdFailedToLoad(new RewardedRequestError(RewardedError.NO_AD_AVAILABLE)); }
        });
    }
}
