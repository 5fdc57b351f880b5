/*
 * Mutable state for one selected ad network during an ads request. It holds the waterfall
 * position, the bid, timing stamps, load and delivery flags, the chosen waterfall item in typed
 * and raw form, and report entries.
 */
package com.cybetix.almadaplugin.Data;

import com.cybetix.almadaplugin.Data.WaterfallReporting.WaterfallReportRequestData;
import com.cybetix.almadaplugin.adNetworks.AdNetwork;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SelectedAdNetworkInfo
{
    public int currentWaterfallIndex;
    public int globalWaterfallIndex;
    public int bannerImpressionCount = 0;
    public float bid;
    /**
     * hasTimedOut and hasResponded start false, while isZeroImpactPreload and canBeCached start
     * true. Fields without an initialiser start at Java defaults: false, 0 or null.
     */
    public boolean hasTimedOut = false;
    public boolean hasResponded = false;
    public boolean adLoaded;
    public boolean delivered;
    public String adRequestId;
    public String originalAdRequestId;
    public boolean isSecondAuction = false;
    public boolean adsRequestRedelivered = false;
    public boolean lateReceivedAdDelivered = false;
    public boolean isCachedAd = false;
    public boolean isZeroImpactPreload = true;
    public boolean canBeCached = true;
    public boolean mustShow = false;
    public boolean adShowTriggered;
    public String adType;
    public String type;
    /**
     * These long fields stay 0 until assigned, so a difference taken before assignment is
     * meaningless.
     */
    public long adLoadStartTimeMillis;
    public long adLoadResponseTimeMillis;
    public long adSelectedTimeMillis;
    public String placementId;
    public String waterfallId;
    public AdNetwork adNetwork;
    public List<AdResponseData.Waterfall> waterfall;
    /**
     * Map form of the chosen waterfall item, the same shape that
     * AdResponseData.GetRawWaterfallWithWaterfallId returns.
     */
    public Map<String, Object> waterfallItemRaw;
    public AdResponseData.Waterfall waterfallItem;
    public ArrayList<WaterfallReportRequestData> waterfallReportAdsArray;
    public AdNetworkData adNetworkData;
    public String waterfallItemsHash;
    
    /**
     * Stores the given reference as is; GetAdNetworkData returns that same object, not a copy.
     */
    public void SetAdNetworkData(AdNetworkData data)
    {
        adNetworkData = data;
    }
    
    public AdNetworkData GetAdNetworkData()
    {
        return adNetworkData;
    }
}
