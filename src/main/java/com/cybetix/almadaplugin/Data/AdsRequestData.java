/*
 * Parameters of one ads request (ad type, unit, app, user and preloaded ads), all set by the
 * constructor and kept in public mutable fields.
 */
package com.cybetix.almadaplugin.Data;

import java.util.Map;

public class AdsRequestData
{
    public String AdType;
    public String AdUnitID;
    public String AppID;
    public String UserID;
    public Map<String, Object> PreloadedAds; 
    
    public AdsRequestData(String adType, String adUnitID, String appId, String userId, Map<String, Object> preloadedAds)
    {
        AdType = adType;
        AdUnitID = adUnitID;
        AppID = appId;
        UserID = userId;
        PreloadedAds = preloadedAds;
    }
}
