// Stand-in for the AppicAds (roibooster) SDK, not the SDK: only what AppicAdsNetwork calls, with no network.
package com.roibooster.sdk.ad.listener;

import com.roibooster.sdk.ad.interstitial.APAdInterstitial;
import com.roibooster.sdk.core.others.APAdError;

public interface APAdInterstitialListener
{
    void onApAdInterstitialLoadSuccess(APAdInterstitial ad);
    void onApAdInterstitialLoadFail(APAdInterstitial ad, APAdError error);
    void onApAdInterstitialPresentSuccess(APAdInterstitial ad);
    void onApAdInterstitialApplicationWillEnterBackground(APAdInterstitial ad);
    void onApAdInterstitialPresentFail(APAdInterstitial ad, APAdError error);
    void onApAdInterstitialClick(APAdInterstitial ad);
    void onApAdInterstitialDidPresentLanding(APAdInterstitial ad);
    void onApAdInterstitialDidDismissLanding(APAdInterstitial ad);
    void onAPAdInterstitialDismiss(APAdInterstitial ad);
}
