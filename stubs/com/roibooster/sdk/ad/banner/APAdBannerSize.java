// Stand-in for the AppicAds (roibooster) SDK, not the SDK: only what AppicAdsNetwork calls, with no network.
package com.roibooster.sdk.ad.banner;

public enum APAdBannerSize
{
    APAdBannerSize320x50
}
