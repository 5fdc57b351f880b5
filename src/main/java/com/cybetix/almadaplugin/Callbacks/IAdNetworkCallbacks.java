/*
 * Events an ad network reports: initialisation, preload and show per ad type and unit, and load
 * failures with a retry flag.
 */
package com.cybetix.almadaplugin.Callbacks;

import com.cybetix.almadaplugin.Data.AlmadaAdInfo;

public interface IAdNetworkCallbacks
{
    void AdNetworkInitialised(String adNetworkName);
    void AdPreloaded(String adType, String adUnit);
    void AdShown(String adType, String adUnit);
    void AdFailedToLoad(AlmadaAdInfo adInfo, boolean retry);
}
