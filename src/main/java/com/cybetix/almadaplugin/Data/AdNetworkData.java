/*
 * Mutable holder for one ad network's request context: app, user, network and unit ids, ad type,
 * preloaded ads, the network object, its placements and the server response.
 */
package com.cybetix.almadaplugin.Data;

import com.cybetix.almadaplugin.adNetworks.AdNetwork;

import java.util.ArrayList;
import java.util.Map;

public class AdNetworkData
{
    public String appId;
    public String userId;
    public String adNetworkId;
    public String adUnitId;
    public String adType;
    public Map<String, Object> preloadedAds;
    public AdNetwork adNetwork;
    public ArrayList<AdPlacementData> placements;
    public AdResponseData responseData;
    
    /**
     * Creates the placement list on first use, then appends a new entry. Calling again with the
     * same placementId adds a second entry rather than replacing the first.
     */
    public void CreatePlacementConfig(String placementId, String unitId, String bidToken)
    {
        if (placements == null)
            placements = new ArrayList<>();
        
        AdPlacementData placementData = new AdPlacementData();
        placementData.unitId = unitId;
        placementData.placementId = placementId;
        placementData.bidToken = bidToken;
        placements.add(placementData);
    }
}
