/*
 * Interstitial ad events, each carrying an AlmadaAdInfo. Load, impression data, click, show, close
 * and both failure kinds are required. Selection and report hooks are optional no-ops.
 */
package com.cybetix.almadaplugin.Callbacks;

import com.cybetix.almadaplugin.Data.AlmadaAdInfo;

public interface IAlmadaInterstitialAdCallbacks
{
    default void OnBestInterstitialAdSelected(String adUnitID, String waterfallId) { }
    void OnInterstitialLoaded(AlmadaAdInfo adInfo);
    void OnInterstitialImpressionDataLoaded(AlmadaAdInfo adInfo);
    void OnInterstitialClicked(AlmadaAdInfo adInfo);
    void OnInterstitialDidShow(AlmadaAdInfo adInfo);
    void OnInterstitialClosed(AlmadaAdInfo adInfo);
    void OnInterstitialFailedToLoad(AlmadaAdInfo adInfo);
    void OnInterstitialFailedToShow(AlmadaAdInfo adInfo);
    
    /**
     * Each report hook receives only the ad unit id, not the full ad info.
     */
    default void InterstitialAdWaterfallReportSuccess(String adUnitID) { }
    default void InterstitialAdWaterfallReportFailure(String adUnitID) { }
    default void InterstitialAdDeliveryReportSuccess(String adUnitID) { }
    default void InterstitialAdDeliveryReportFailure(String adUnitID) { }
}
