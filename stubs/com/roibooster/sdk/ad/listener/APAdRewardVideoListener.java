// Stand-in for the AppicAds (roibooster) SDK, not the SDK: only what AppicAdsNetwork calls, with no network.
package com.roibooster.sdk.ad.listener;

import com.roibooster.sdk.ad.video.APAdRewardVideo;
import com.roibooster.sdk.core.others.APAdError;

public interface APAdRewardVideoListener
{
    void onAPAdRewardVideoLoadSuccess(APAdRewardVideo ad);
    void onAPAdRewardVideoLoadFail(APAdRewardVideo ad, APAdError error);
    void onAPAdRewardVideoPresentSuccess(APAdRewardVideo ad);
    void onAPAdRewardVideoPresentFail(APAdRewardVideo ad, APAdError error);
    void onAPAdRewardVideoClick(APAdRewardVideo ad);
    void onAPAdRewardVideoDidPlayComplete(APAdRewardVideo ad);
    void onAPAdRewardVideoDismiss(APAdRewardVideo ad);
}
