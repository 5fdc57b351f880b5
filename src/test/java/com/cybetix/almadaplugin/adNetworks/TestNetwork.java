/*
 * Makes AdNetwork concrete with a network that keeps only its name and the network-level callback
 * listener. Every SDK-facing member does nothing: format listeners and the banner parent are
 * dropped, loads and shows never call back, and GetBidderToken gives null. Any callback a test
 * sees must therefore come from the base class, such as the timeout started through
 * StartLoadTimeOut.
 */
package com.cybetix.almadaplugin.adNetworks;

import android.app.Activity;
import android.widget.ImageView;

import com.cybetix.almadaplugin.Callbacks.IAdNetworkCallbacks;
import com.cybetix.almadaplugin.Callbacks.IAlmadaBannerAdCallbacks;
import com.cybetix.almadaplugin.Callbacks.IAlmadaInterstitialAdCallbacks;
import com.cybetix.almadaplugin.Callbacks.IAlmadaRewardedAdCallbacks;
import com.cybetix.almadaplugin.Data.AdNetworkData;
import com.cybetix.almadaplugin.Data.AlmadaAdInfo;

/** A named network with no SDK, for the rules that only look at a network's name and callbacks. */
public class TestNetwork extends AdNetwork
{
    public TestNetwork(String name) { m_adNetworkName = name; }

    /**
     * Passes the seconds and the ad info straight to the base class's OnAdLoadTimeOut. Since
     * LoadAdBid never reports, no load result can come from this class during that time.
     */
    public void StartLoadTimeOut(float seconds, AlmadaAdInfo adInfo) { OnAdLoadTimeOut(seconds, adInfo); }

    @Override public void Init(Activity unityActivity, String appId, String appKey) { }
    /**
     * Overwrites the name given to the constructor.
     */
    @Override public void SetAdNetworkName(String adNetworkName) { m_adNetworkName = adNetworkName; }
    /**
     * Kept in m_adNetworkCallbacks, the only listener this class holds, so the base class has a
     * listener to report to.
     */
    @Override public void SetAdNetworkCallbackListener(IAdNetworkCallbacks callbacks) { m_adNetworkCallbacks = callbacks; }
    @Override public void SetInterstitialAdCallbackListener(IAlmadaInterstitialAdCallbacks callbacks) { }
    @Override public void SetRewardedAdCallbackListener(IAlmadaRewardedAdCallbacks callbacks) { }
    @Override public void SetBannerAdCallbackListener(IAlmadaBannerAdCallbacks callbacks) { }
    @Override public void SetBannerParent(ImageView bannerParent) { }
    /**
     * No token for any placement.
     */
    @Override public String GetBidderToken(String placementId) { return null; }
    @Override public void LoadAdBid(AdNetworkData adNetworkData, int waterfallIndex) { }
    @Override public void ShowAd(String adUnitId) { }
    @Override public void SetBannersVisible(boolean visible) { }
    @Override public void DestroyBanner() { }
}
