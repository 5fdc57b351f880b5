/*
 * Rewarded ad events, each carrying an AlmadaAdInfo. The full lifecycle from load to close, plus
 * both failure kinds, must be implemented. Selection and report hooks are optional no-ops.
 */
package com.cybetix.almadaplugin.Callbacks;

import com.cybetix.almadaplugin.Data.AlmadaAdInfo;

public interface IAlmadaRewardedAdCallbacks
{
    default void OnBestRewardedAdSelected(String adUnitID, String waterfallId) { }
    void OnRewardedAdLoaded(AlmadaAdInfo adInfo);
    void OnRewardedAdImpressionDataLoaded(AlmadaAdInfo adInfo);
    void OnRewardedAdClicked(AlmadaAdInfo adInfo);
    void OnRewardedAdDidShow(AlmadaAdInfo adInfo);
    void OnRewardedAdDidClose(AlmadaAdInfo adInfo);
    void OnRewardedAdFailedToLoad(AlmadaAdInfo adInfo);
    void OnRewardedAdFailedToShow(AlmadaAdInfo adInfo);
    /**
     * Granting the reward is its own event, separate from the show and close events.
     */
    void OnRewardUser(AlmadaAdInfo adInfo);
    
    default void RewardedAdWaterfallReportSuccess(String adUnitID) { }
    default void RewardedAdWaterfallReportFailure(String adUnitID) { }
    default void RewardedAdDeliveryReportSuccess(String adUnitID) { }
    default void RewardedAdDeliveryReportFailure(String adUnitID) { }
}
