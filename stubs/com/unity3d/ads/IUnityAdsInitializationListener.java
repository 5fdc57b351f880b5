// Stand-in for the Unity Ads SDK, not the SDK: only what UnityAdsNetwork calls, with no network.
package com.unity3d.ads;

public interface IUnityAdsInitializationListener
{
    void onInitializationComplete();
    void onInitializationFailed(UnityAds.UnityAdsInitializationError error, String message);
}
