/*
 * Banner ad events, each carrying an AlmadaAdInfo. Load, impression data, click, show and both
 * failure kinds must be implemented. Best-ad selection and the waterfall and delivery report hooks
 * default to empty bodies, so implementers override only the ones they use.
 */
package com.cybetix.almadaplugin.Callbacks;

import com.cybetix.almadaplugin.Data.AlmadaAdInfo;

public interface IAlmadaBannerAdCallbacks
{
    default void OnBestBannerAdSelected(String adUnitID, String waterfallId) { }
    void OnBannerAdLoaded(AlmadaAdInfo adInfo);
    void OnBannerAdImpressionDataLoaded(AlmadaAdInfo adInfo);
    void OnBannerAdClicked(AlmadaAdInfo adInfo);
    void OnBannerAdDidShow(AlmadaAdInfo adInfo);
    void OnBannerAdFailedToLoad(AlmadaAdInfo adInfo);
    void OnBannerAdFailedToShow(AlmadaAdInfo adInfo);
    
    default void BannerAdWaterfallReportSuccess(String adUnitID) { }
    default void BannerAdWaterfallReportFailure(String adUnitID) { }
    default void BannerAdDeliveryReportSuccess(String adUnitID) { }
    default void BannerAdDeliveryReportFailure(String adUnitID) { }
}
