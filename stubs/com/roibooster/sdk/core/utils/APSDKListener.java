// Stand-in for the AppicAds (roibooster) SDK, not the SDK: only what AppicAdsNetwork calls, with no network.
package com.roibooster.sdk.core.utils;

import com.roibooster.sdk.core.others.APAdError;

public interface APSDKListener
{
    void onSDKInitializeSuccess();
    void onSDKInitializeFail(APAdError error);
}
