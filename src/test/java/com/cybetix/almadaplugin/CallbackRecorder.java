/*
 * Funnels all twenty-one interstitial, rewarded and banner callbacks into the one abstract Add,
 * tagging each with its own method name as a string. A subclass therefore handles every event in
 * one place and tells events apart only by that name. Each override forwards the info object
 * unchanged and does nothing else. A new or renamed callback needs its literal kept in step with
 * the method name, or waits on that name will never match.
 */
package com.cybetix.almadaplugin;

import com.cybetix.almadaplugin.Callbacks.IAlmadaBannerAdCallbacks;
import com.cybetix.almadaplugin.Callbacks.IAlmadaInterstitialAdCallbacks;
import com.cybetix.almadaplugin.Callbacks.IAlmadaRewardedAdCallbacks;
import com.cybetix.almadaplugin.Data.AlmadaAdInfo;

/** Hands every ad callback, by its name, to Add. */
public abstract class CallbackRecorder implements IAlmadaInterstitialAdCallbacks, IAlmadaRewardedAdCallbacks, IAlmadaBannerAdCallbacks
{
    /**
     * Subclasses receive the exact method name, such as OnRewardedAdDidClose, and the info object
     * as the plugin gave it.
     */
    protected abstract void Add(String callback, AlmadaAdInfo info);

    @Override public void OnInterstitialLoaded(AlmadaAdInfo adInfo) { Add("OnInterstitialLoaded", adInfo); }
    @Override public void OnInterstitialImpressionDataLoaded(AlmadaAdInfo adInfo) { Add("OnInterstitialImpressionDataLoaded", adInfo); }
    @Override public void OnInterstitialClicked(AlmadaAdInfo adInfo) { Add("OnInterstitialClicked", adInfo); }
    @Override public void OnInterstitialDidShow(AlmadaAdInfo adInfo) { Add("OnInterstitialDidShow", adInfo); }
    /**
     * Interstitials close through OnInterstitialClosed, while rewarded ads use
     * OnRewardedAdDidClose, so callers must spell whichever one they await.
     */
    @Override public void OnInterstitialClosed(AlmadaAdInfo adInfo) { Add("OnInterstitialClosed", adInfo); }
    @Override public void OnInterstitialFailedToLoad(AlmadaAdInfo adInfo) { Add("OnInterstitialFailedToLoad", adInfo); }
    @Override public void OnInterstitialFailedToShow(AlmadaAdInfo adInfo) { Add("OnInterstitialFailedToShow", adInfo); }

    @Override public void OnRewardedAdLoaded(AlmadaAdInfo adInfo) { Add("OnRewardedAdLoaded", adInfo); }
    @Override public void OnRewardedAdImpressionDataLoaded(AlmadaAdInfo adInfo) { Add("OnRewardedAdImpressionDataLoaded", adInfo); }
    @Override public void OnRewardedAdClicked(AlmadaAdInfo adInfo) { Add("OnRewardedAdClicked", adInfo); }
    @Override public void OnRewardedAdDidShow(AlmadaAdInfo adInfo) { Add("OnRewardedAdDidShow", adInfo); }
    @Override public void OnRewardedAdDidClose(AlmadaAdInfo adInfo) { Add("OnRewardedAdDidClose", adInfo); }
    @Override public void OnRewardedAdFailedToLoad(AlmadaAdInfo adInfo) { Add("OnRewardedAdFailedToLoad", adInfo); }
    @Override public void OnRewardedAdFailedToShow(AlmadaAdInfo adInfo) { Add("OnRewardedAdFailedToShow", adInfo); }
    /**
     * The reward callback breaks the OnRewardedAd prefix, so a prefix match on OnRewardedAd never
     * counts it.
     */
    @Override public void OnRewardUser(AlmadaAdInfo adInfo) { Add("OnRewardUser", adInfo); }

    /**
     * Banners have no close callback here, only six events in all.
     */
    @Override public void OnBannerAdLoaded(AlmadaAdInfo adInfo) { Add("OnBannerAdLoaded", adInfo); }
    @Override public void OnBannerAdImpressionDataLoaded(AlmadaAdInfo adInfo) { Add("OnBannerAdImpressionDataLoaded", adInfo); }
    @Override public void OnBannerAdClicked(AlmadaAdInfo adInfo) { Add("OnBannerAdClicked", adInfo); }
    @Override public void OnBannerAdDidShow(AlmadaAdInfo adInfo) { Add("OnBannerAdDidShow", adInfo); }
    @Override public void OnBannerAdFailedToLoad(AlmadaAdInfo adInfo) { Add("OnBannerAdFailedToLoad", adInfo); }
    @Override public void OnBannerAdFailedToShow(AlmadaAdInfo adInfo) { Add("OnBannerAdFailedToShow", adInfo); }
}
