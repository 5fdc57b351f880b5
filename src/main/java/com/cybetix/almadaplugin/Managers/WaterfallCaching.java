package com.cybetix.almadaplugin.Managers;

import com.cybetix.almadaplugin.Data.SelectedAdNetworkInfo;
import com.cybetix.almadaplugin.Utility.AlmadaLogger;

public class WaterfallCaching extends CacheBase
{
    /**
     * Compared against adInfo.type, never adType; adType is checked for "banner" separately.
     */
    private final String AD_CACHE_TYPE = "waterfall" ;

    public WaterfallCaching()
    {
        super() ;
    }

    @Override
    public boolean CanAdBeCached( String placementId, SelectedAdNetworkInfo adInfo )
    {
        // get the count of the cached ads
        int cacheCount = m_cacheCount.get ( placementId ) == null ? 0 : m_cacheCount.get ( placementId ) ;
        // get the user-defined limit on the cache count
        int cacheLimit = m_cacheLimit.get ( placementId ) == null ? 0 : m_cacheLimit.get ( placementId ) ;

        // if the selected ad is not a waterfall ad and the new ad's bid is bigger than the selected ad
        if( m_selectedAds.get ( placementId ) != null && m_selectedAds.get ( placementId ).bid <adInfo.bid &&
            !m_selectedAds.get ( placementId ).type.equals( AD_CACHE_TYPE ) )
        {
            return true ;
        }

        // this is a waterfall ad, lets just make sure it's not another ad from the same ad network
        if ( adInfo.type.equals( AD_CACHE_TYPE ) && !IsAdNetworkAlreadyCachedOrSelected ( placementId, adInfo.adNetwork.AdNetworkName() ) &&
            cacheCount < cacheLimit )
        {
            return true ;
        }

        // or there is no selected ad yet
        if ( adInfo.type.equals( AD_CACHE_TYPE ) && !IsAdNetworkAlreadyCachedOrSelected ( placementId, adInfo.adNetwork.AdNetworkName() ) &&
            m_selectedAds.get ( placementId ) == null )
        {
            return true ;
        }

        // or it's a second auction ad
        if ( adInfo.type.equals( AD_CACHE_TYPE ) && !IsAdNetworkAlreadyCachedOrSelected ( placementId, adInfo.adNetwork.AdNetworkName() ) && adInfo.isSecondAuction )
        {
            return true;
        }

        return false ;
    }

@Override
public void AddAdToTheCache(String placementId, SelectedAdNetworkInfo adInfo)
{

    // get the user defined limit on the cache count
    int cacheLimit = m_cacheLimit.get ( placementId ) == null ? 0 : m_cacheLimit.get ( placementId ) ;

    // see if the ad can't be cached, so lets mark it as selected
    if ( ( !adInfo.type.equals( AD_CACHE_TYPE ) || adInfo.adType.equals( "banner" ) || cacheLimit == 0 ) )
    {
        // mark the ad as selected and return, no need to go through logic of caching the ad
        MarkAdAsSelected( placementId, adInfo ) ;

        return;
    }

    // so this ad is a waterfall ad, lets go with the logic of caching

    if ( !CanAdBeCached ( placementId, adInfo ) )
    {
        return;
    }

    // if it's the first ad, lets set it as the selected ad
    if ( m_selectedAds.get ( placementId ) == null )
    {
        // add the ad as the selected ad
        m_selectedAds.put ( placementId, adInfo ) ;
        AlmadaLogger.GetInstance().Log("[ALMADA] Waterfall Ad Selected : " + adInfo.adNetwork.AdNetworkName()  + " Bid: " + adInfo.bid ) ;
    }
    else // if it's not the first ad, compare with the selected ad
    {
        // A waterfall ad outbidding a non-waterfall selected ad replaces it. The replaced ad is
        // discarded, not cached.
        if(!m_selectedAds.get ( placementId ).type.equals( "waterfall") && adInfo.bid > m_selectedAds.get ( placementId ).bid )
        {
            m_selectedAds.put ( placementId, adInfo ) ;
            AlmadaLogger.GetInstance().Log("[ALMADA]Bid ad Replaced and Waterfall Ad Selected: " + adInfo.adNetwork.AdNetworkName()  + " Bid: " + adInfo.bid ) ;
        }
        // here, the ad bid is greater than the selected ad, so lets set it as the selected ad and cache the older one
        else if ( !m_selectedAds.get ( placementId ).isSecondAuction && m_selectedAds.get ( placementId ).type.equals( AD_CACHE_TYPE ) && adInfo.bid > m_selectedAds.get ( placementId ).bid
                || adInfo.isSecondAuction)
        {
            // before swapping, lets check first if the selected ad is waterfall then we can cache it
            if ( m_selectedAds.get ( placementId ).type.equals( AD_CACHE_TYPE ) )
            {
                CacheAd ( placementId, m_selectedAds.get ( placementId ) ) ;
            }

            m_selectedAds.put ( placementId, adInfo ) ;

            AlmadaLogger.GetInstance().Log("[ALMADA]selected ad cached and Waterfall Ad Selected: " + adInfo.adNetwork.AdNetworkName()  + " Bid: " + adInfo.bid ) ;
        }
        else // in this case it's a waterfall but the ad bid is not greater than the current selected, so lets cache it
        {
            // Reached with an equal or lower bid, e.g. selected waterfall bid 2.0 and new bid 1.5.
            CacheAd ( placementId, adInfo ) ;
        }
    }
}

    private void MarkAdAsSelected(String placementId, SelectedAdNetworkInfo adInfo)
    {
        // get the user defined limit on the cache count
        int cacheLimit = m_cacheLimit.get ( placementId ) == null ? 0 : m_cacheLimit.get ( placementId ) ;

        // if there is no selected ad yet and the ad is not a waterfall ad, is a banner or caching is disabled
        if ( m_selectedAds.get ( placementId ) == null &&
                !adInfo.type.equals( AD_CACHE_TYPE ) ||
                m_selectedAds.get ( placementId ) == null && adInfo.adType.equals( "banner" ) ||
                m_selectedAds.get ( placementId ) == null && cacheLimit == 0 && !adInfo.adType.equals( "banner" ) )
        {
            m_selectedAds.put ( placementId, adInfo ) ;

            AlmadaLogger.GetInstance().Log("[ALMADA] Ad Selected: " + adInfo.adNetwork.AdNetworkName()  + " Bid: " + adInfo.bid ) ;
        }
        else if ( m_selectedAds.get ( placementId ) != null &&
                (m_selectedAds.get ( placementId ).bid < adInfo.bid ||( adInfo.adType.equals( "banner" ) && adInfo.isSecondAuction) ) ) // a second auction banner always replaces the selected ad
        {
            // Only a replaced waterfall ad is cached; a replaced bid ad is discarded.
            if ( m_selectedAds.get ( placementId ).type.equals( AD_CACHE_TYPE ) )
            {
                CacheAd ( placementId, m_selectedAds.get ( placementId ) ) ;
            }
            m_selectedAds.put ( placementId, adInfo ) ;

            AlmadaLogger.GetInstance().Log("[ALMADA] Ad Selected: " + adInfo.adNetwork.AdNetworkName()  + " Bid: " + adInfo.bid ) ;
        } else if ( m_selectedAds.get ( placementId ) != null &&
                !m_selectedAds.get ( placementId ).type.equals( AD_CACHE_TYPE ) && adInfo.isSecondAuction )
        {

            m_selectedAds.put ( placementId, adInfo ) ;
            AlmadaLogger.GetInstance().Log("[ALMADA] Ad Selected: " + adInfo.adNetwork.AdNetworkName()  + " Bid: " + adInfo.bid ) ;
        }
        else if ( m_selectedAds.get ( placementId ) != null &&
                m_selectedAds.get ( placementId ).type.equals( AD_CACHE_TYPE ) && adInfo.isSecondAuction)
        {
            // The replaced waterfall ad is kept in the cache
            CacheAd ( placementId, m_selectedAds.get ( placementId ) ) ;

            m_selectedAds.put ( placementId, adInfo ) ;
            AlmadaLogger.GetInstance().Log("[ALMADA] Ad Selected: " + adInfo.adNetwork.AdNetworkName()  + " Bid: " + adInfo.bid ) ;
        }
    }
}
