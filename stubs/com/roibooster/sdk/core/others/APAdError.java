// Stand-in for the AppicAds (roibooster) SDK, not the SDK: only what AppicAdsNetwork calls, with no network.
package com.roibooster.sdk.core.others;

public class APAdError
{
    private final String msg;

    public APAdError(String msg) { this.msg = msg; }

    public String getMsg() { return msg; }
}
