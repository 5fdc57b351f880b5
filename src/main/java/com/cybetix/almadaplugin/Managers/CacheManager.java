/*
 * Facade implementing ICacheBase that forwards every call unchanged to a single CacheBase instance
 * created in the constructor. All cache state lives in that instance, so each CacheManager is an
 * independent cache. Changing the caching strategy means changing the constructor.
 */
package com.cybetix.almadaplugin.Managers;

import com.cybetix.almadaplugin.Data.AdResponseData;
import com.cybetix.almadaplugin.Data.SelectedAdNetworkInfo;

import java.util.ArrayList;
import java.util.List;

public class CacheManager implements ICacheBase
{
    /**
     * The only state. It is set once in the constructor and never reassigned.
     */
    private CacheBase m_adCachingSystem;
    public CacheManager()
    {
        // The concrete caching strategy is fixed here; every method below relies on it.
        m_adCachingSystem = new WaterfallAndBiddingCaching();
    }

    public boolean CanAdBeCached(String placement, SelectedAdNetworkInfo adNetworkInfo)
    {
        return m_adCachingSystem.CanAdBeCached(placement, adNetworkInfo);
    }

    public boolean IsSelectedAdAvailable(String placement)
    {
        return m_adCachingSystem.IsSelectedAdAvailable(placement);
    }

    public int GetCurrentCacheCount(String placement)
    {
        return m_adCachingSystem.GetCurrentCacheCount(placement);
    }

    public void SetCacheLimit(String placement, int limit)
    {
        m_adCachingSystem.SetCacheLimit(placement, limit);
    }

    public float GetCacheWinningValue(String placement)
    {
        return m_adCachingSystem.GetCacheWinningValue(placement);
    }

    /**
     * Whether and how the ad is stored is decided by the strategy's AddAdToTheCache.
     */
    public void AddAdToTheCache(String placement, SelectedAdNetworkInfo ad)
    {
        m_adCachingSystem.AddAdToTheCache(placement, ad);
    }

    public void UpdateAdRequestIdOnCachedAds(String placement, String adRequestId)
    {
        m_adCachingSystem.UpdateAdRequestIdOnCachedAds(placement, adRequestId);
    }

    /**
     * Passing remove=true takes the highest-bid ad out of the cache; false only peeks at it.
     */
    public SelectedAdNetworkInfo GetAdFromTheCache(String placement, boolean remove)
    {
        return m_adCachingSystem.GetAdFromTheCache(placement, remove);
    }

    public SelectedAdNetworkInfo GetSelectedAd(String placement)
    {
        return m_adCachingSystem.GetSelectedAd(placement);
    }

    public void RemoveSelectedAd(String placement)
    {
        m_adCachingSystem.RemoveSelectedAd(placement);
    }

    public boolean IsAdAvailableFromTheCache(String placement)
    {
        return m_adCachingSystem.IsAdAvailableFromTheCache(placement);
    }

    public boolean IsAdNetworkAlreadyCachedOrSelected(String placement, String adNetworkName)
    {
        return m_adCachingSystem.IsAdNetworkAlreadyCachedOrSelected(placement, adNetworkName);
    }

    /**
     * Moves the highest-bid cached ad into the selected slot, lowering the cache count by one.
     */
    public void MarkCachedAdAsSelected(String placement)
    {
        m_adCachingSystem.MarkCachedAdAsSelected(placement);
    }

    public void UpdateWaterfallArray(String placement, List<AdResponseData.Waterfall> waterfall)
    {
        m_adCachingSystem.UpdateWaterfallArray(placement, waterfall);
    }

    /**
     * Returns an untyped list sorted by price, highest first, or null when the placement has
     * nothing cached or selected.
     */
    public ArrayList GetAllCachedAds(String placementId)
    {
        return m_adCachingSystem.GetAllCachedAds(placementId);
    }

    public ArrayList GetAllCachedAdsRaw(String placementId)
    {
        return m_adCachingSystem.GetAllCachedAdsRaw(placementId);
    }

    /**
     * Returns null when nothing is in the cached list, even if a selected ad exists.
     */
    public ArrayList GetAllCachedAdsECPMs(String placementId)
    {
        return m_adCachingSystem.GetAllCachedAdsECPMs(placementId);
    }

    public int GetCacheLimit(String placement)
    {
        return m_adCachingSystem.GetCacheLimit(placement);
    }
}
