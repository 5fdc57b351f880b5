/*
 * Keeps a per-placement ad cache. Each placement string maps to a list of cached ads, a count, a
 * limit and at most one "selected" ad. Subclasses decide admission through CanAdBeCached and
 * AddAdToTheCache and use CacheAd to store. Lookups always pick the highest bid, and
 * MarkCachedAdAsSelected moves that ad out of the list into the selected slot. Bulk updaters
 * rewrite the request id or waterfall on every cached and selected ad, and the report methods list
 * entries by price, highest first. The maps are plain HashMaps with no synchronization.
 */
package com.cybetix.almadaplugin.Managers;

import com.cybetix.almadaplugin.Data.AdResponseData;
import com.cybetix.almadaplugin.Data.SelectedAdNetworkInfo;
import com.cybetix.almadaplugin.Utility.AlmadaLogger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class CacheBase implements ICacheBase
{
    /**
     * Only stored and read by the two limit methods; nothing in this class checks it when caching.
     */
    protected HashMap<String, Integer> m_cacheLimit = new HashMap<>(); // The maximum number of ads that can be cached
    /**
     * Raised by CacheAd and lowered by GetAdFromTheCache with remove set, so it matches the list
     * size. A missing key reads as 0.
     */
    protected HashMap<String, Integer> m_cacheCount = new HashMap<>(); // The current number of ads in the cache
    protected HashMap<String, ArrayList<SelectedAdNetworkInfo>> m_cachedAds = new HashMap<>();
    /**
     * At most one selected ad per placement. It is held outside m_cachedAds and is not included in
     * m_cacheCount.
     */
    protected HashMap<String, SelectedAdNetworkInfo> m_selectedAds = new HashMap<>();

    public abstract boolean CanAdBeCached(String placement, SelectedAdNetworkInfo adNetworkInfo);

    public int GetCurrentCacheCount(String placement)
    {
        return m_cacheCount.get(placement) == null ? 0 : m_cacheCount.get(placement);
    }

    //region Ads Caching Methods
    public void MarkCachedAdAsSelected(String placement)
    {
        if (m_cachedAds.get(placement) == null)
        {
            return;
        }

        // Taking the ad with remove=true drops it from the list and lowers the count. Any ad
        // already selected for this placement is replaced.
        var ad = GetAdFromTheCache(placement, true);
        if (ad == null)
        {
            return;
        }
        ad.isCachedAd = true;
        m_selectedAds.put(placement, ad);

        AlmadaLogger.GetInstance().Log("[ALMADA] Cache Ad Now Selected For: " + m_selectedAds.get(placement).adNetwork);
    }

    public void SetCacheLimit(String placement, int limit)
    {
        m_cacheLimit.put(placement, limit);
        AlmadaLogger.GetInstance().Log("[ALMADA] Cache Limit For: " + placement + " Set to: " + limit);
    }

    public int GetCacheLimit(String placement)
    {
        return m_cacheLimit.get(placement) == null ? 0 : m_cacheLimit.get(placement);
    }

    /**
     * Highest bid among the cached list only; the selected ad is ignored. For example, bids 1.2,
     * 3.5 and 2.0 give 3.5. Because the search starts at 0, a list with only non-positive bids
     * gives 0.
     */
    public float GetCacheWinningValue(String placement)
    {
        if (m_cachedAds.get(placement) == null)
        {
            return 0.0f;
        }

        float winningECPM = 0.0f;
        for (var ad : m_cachedAds.get(placement))
        {
            if (ad.bid > winningECPM)
            {
                winningECPM = ad.bid;
            }
        }

        return winningECPM;
    }

    public SelectedAdNetworkInfo GetSelectedAd(String placement)
    {
        if (m_selectedAds.get(placement) == null)
        {
            return null;
        }

        return m_selectedAds.get(placement);
    }

    public void RemoveSelectedAd(String placement)
    {
        m_selectedAds.remove(placement);
    }

    /**
     * Every cached and selected ad for the placement gets the same request id.
     */
    public void UpdateAdRequestIdOnCachedAds(String placement, String adRequestId)
    {
        if (m_cachedAds.get(placement) == null && m_selectedAds.get(placement) == null)
            return;

        if (m_cachedAds.get(placement) != null)
        {
            for (var ad : m_cachedAds.get(placement))
            {
                ad.adRequestId = adRequestId;
            }
        }

        if (m_selectedAds.get(placement) != null)
        {
            AlmadaLogger.GetInstance().Log("[ALMADA] New Ads RequestID" + adRequestId + " Old : " + m_selectedAds.get(placement).adRequestId);

            m_selectedAds.get(placement).adRequestId = adRequestId;
        }
    }

    /**
     * The same list instance is assigned to every cached ad and to the selected ad, so a later
     * change to that list is seen by all of them.
     */
    public void UpdateWaterfallArray(String placement, List<AdResponseData.Waterfall> waterfall)
    {
        if (m_cachedAds.get(placement) == null && m_selectedAds.get(placement) == null)
            return;

        if (m_cachedAds.get(placement) != null)
        {
            for (var ad : m_cachedAds.get(placement))
            {
                ad.waterfall = waterfall;
            }
        }

        if (m_selectedAds.get(placement) != null)
        {
            m_selectedAds.get(placement).waterfall = waterfall;
        }
    }


    /**
     * With remove false the best ad stays in place; with remove true it is taken out of the list.
     */
    public SelectedAdNetworkInfo GetAdFromTheCache(String placement, boolean remove)
    {
        if (!IsAdAvailableFromTheCache(placement))
        {
            return null;
        }

        // find the highest bid
        float highestBid = 0.0f;
        int highestBidIndex = 0;
        // The strict > keeps the earliest of equal bids. For example, [2.0, 5.0, 5.0] picks index
        // 1. If every bid is 0 or less, index 0 is used.
        for (int i = 0; i < m_cachedAds.get(placement).size(); i++)
        {
            if (m_cachedAds.get(placement).get(i).bid > highestBid)
            {
                highestBid = m_cachedAds.get(placement).get(i).bid;
                highestBidIndex = i;
            }
        }

        if (!remove)
        {
            return m_cachedAds.get(placement).get(highestBidIndex);
        }

        var ad = m_cachedAds.get(placement).get(highestBidIndex);
        m_cachedAds.get(placement).remove(highestBidIndex);
        // Lowering the count alongside the list removal keeps m_cacheCount equal to the list size.
        m_cacheCount.put(placement, m_cacheCount.get(placement) - 1);
        AlmadaLogger.GetInstance().Log("[ALMADA] Ad Removed From Cache: " + ad.adNetwork.AdNetworkName() + " Cache Count: " + String.valueOf(m_cacheCount.get(placement)));
        return ad;
    }

    public boolean IsAdAvailableFromTheCache(String placement)
    {
        return m_cachedAds.get(placement) != null && m_cachedAds.get(placement).size() > 0;
    }

    public boolean IsSelectedAdAvailable(String placement)
    {
        return m_selectedAds.get(placement) != null;
    }

    /**
     * Checks the cached list first, then the selected ad, comparing by exact network name.
     */
    public boolean IsAdNetworkAlreadyCachedOrSelected(String placement, String adNetworkName)
    {
        if (m_cachedAds.get(placement) == null && m_selectedAds.get(placement) == null)
        {
            return false;
        }

        if (m_cachedAds.get(placement) != null)
        {
            for (var ad : m_cachedAds.get(placement))
            {
                if (ad.adNetwork.AdNetworkName().equals(adNetworkName))
                {
                    return true;
                }
            }
        }

        return m_selectedAds.get(placement) != null && m_selectedAds.get(placement).adNetwork.AdNetworkName().equals(adNetworkName);
    }

    /**
     * Banner ads are never cached and leave the count unchanged. The list is created on first use,
     * and no limit is checked here.
     */
    protected void CacheAd(String placement, SelectedAdNetworkInfo ad)
    {
        if (ad.adType.equals("banner"))
        {
            return;
        }

        if (m_cachedAds.get(placement) == null)
        {
            ArrayList<SelectedAdNetworkInfo> newList = new ArrayList<>();
            newList.add(ad);
            m_cachedAds.put(placement, newList);
        }
        else
        {
            m_cachedAds.get(placement).add(ad);
        }

        // The count starts at 0 the first time so the increment below gives 1.
        if (m_cacheCount.get(placement) == null)
        {
            m_cacheCount.put(placement, 0);
        }

        m_cacheCount.put(placement, m_cacheCount.get(placement) + 1);

        AlmadaLogger.GetInstance().Log("[ALMADA] Ad Cached: " + ad.adNetwork.AdNetworkName() + " Cache Count: " + String.valueOf(m_cacheCount.get(placement)) + " Bid: " + ad.bid + " Type: " + ad.type);
    }

    /**
     * Lists the selected ad's waterfallItem followed by each cached ad's, then sorts them by
     * price, highest first. Returns null only when the placement has neither cached nor selected
     * ads.
     */
    public ArrayList GetAllCachedAds(String placementId)
    {
        if (m_cachedAds.get(placementId) == null && m_selectedAds.get(placementId) == null)
        {
            return null;
        }

        ArrayList<AdResponseData.Waterfall> ecpms = new ArrayList<>();

        if (m_selectedAds.get(placementId) != null)
        {
            ecpms.add(m_selectedAds.get(placementId).waterfallItem);
        }

        if (m_cachedAds.get(placementId) != null)
        {
            for (var ad : m_cachedAds.get(placementId))
            {
                ecpms.add(ad.waterfallItem);
            }
        }

        if (ecpms.size() > 1)
        {
            Collections.sort(ecpms, (a, b) -> Double.compare(b.price, a.price));
        }
        return ecpms;
    }

    /**
     * Same as GetAllCachedAds but built from the raw maps. When more than one entry is present,
     * each map's "price" must be a Double for the cast in the sort.
     */
    public ArrayList GetAllCachedAdsRaw(String placementId)
    {
        if (m_cachedAds.get(placementId) == null && m_selectedAds.get(placementId) == null)
        {
            return null;
        }

        ArrayList<Map<String, Object>> ecpms = new ArrayList<>();

        if (m_selectedAds.get(placementId) != null)
        {
            ecpms.add(ReturnMapFromJson(m_selectedAds.get(placementId).waterfallItemRaw, m_selectedAds.get(placementId).adRequestId));
        }

        if (m_cachedAds.get(placementId) != null)
        {
            for (var ad : m_cachedAds.get(placementId))
            {
                ecpms.add(ReturnMapFromJson(ad.waterfallItemRaw, ad.adRequestId));
            }
        }

        if (ecpms.size() > 1)
        {
            Collections.sort(ecpms, (a, b) -> Double.compare((Double) b.get("price"), (Double) a.get("price")));
        }
        return ecpms;
    }

    /**
     * Modifies the given map in place. It fills original_ads_request_id only when that key is
     * missing or empty, and keeps any existing value.
     */
    private Map<String, Object> ReturnMapFromJson(Map<String, Object> jsonMap, String adRequestId)
    {
        if (jsonMap.get("original_ads_request_id") == null || jsonMap.get("original_ads_request_id").toString().isEmpty())
        {
            jsonMap.put("original_ads_request_id", adRequestId);
        }

        return jsonMap;
    }

    /**
     * Unlike the two methods above, returns null whenever there is no cached list, even if a
     * selected ad exists. Bids come out highest first.
     */
    public ArrayList GetAllCachedAdsECPMs(String placementId)
    {
        if (m_cachedAds.get(placementId) == null)
        {
            return null;
        }

        ArrayList<Float> ecpms = new ArrayList<>();

        if (m_selectedAds.get(placementId) != null)
        {
            ecpms.add(m_selectedAds.get(placementId).bid);
        }

        for (var ad : m_cachedAds.get(placementId))
        {
            ecpms.add(ad.bid);
        }

        Collections.sort(ecpms, (a, b) -> Double.compare(b, a));

        return ecpms;
    }

    public abstract void AddAdToTheCache(String placement, SelectedAdNetworkInfo ad);
    //endregion
}
