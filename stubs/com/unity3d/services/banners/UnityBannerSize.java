// Stand-in for the Unity Ads SDK, not the SDK: only what UnityAdsNetwork calls, with no network.
package com.unity3d.services.banners;

public class UnityBannerSize
{
    /**
     * The sizes are dropped in this stub, while Unity keeps them.
     */
    public UnityBannerSize(int width, int height) { }
}
