// Stand-in for the AppicAds (roibooster) SDK, not the SDK: only what AppicAdsNetwork calls, with no network.
package com.roibooster.sdk.ad.listener;

import com.roibooster.sdk.ad.banner.APAdBannerView;
import com.roibooster.sdk.core.others.APAdError;

public interface APAdBannerViewListener
{
    void onAPAdBannerViewLoadSuccess(APAdBannerView view);
    void onAPAdBannerViewLoadFail(APAdBannerView view, APAdError error);
    void onAPAdBannerViewPresentSuccess(APAdBannerView view);
    void onAPAdBannerViewClick(APAdBannerView view);
}
