package com.cybetix.almadaplugin.Managers;

import com.cybetix.almadaplugin.Data.SelectedAdNetworkInfo;
import com.cybetix.almadaplugin.Utility.AlmadaLogger;

public class WaterfallAndBiddingCaching extends CacheBase
{

    public WaterfallAndBiddingCaching()
    {
        super() ;
    }


    @Override
    public boolean CanAdBeCached( String placementId, SelectedAdNetworkInfo adInfo )
    {
        // A placement with no count or limit reads as 0. With limit 0, a zero impact ad is never
        // cacheable because 0 >= 0.
        int cacheCount = m_cacheCount.get ( placementId ) == null ? 0 : m_cacheCount.get ( placementId ) ;
        int cacheLimit = m_cacheLimit.get ( placementId ) == null ? 0 : m_cacheLimit.get ( placementId ) ;

        // if the ad is not a zero impact ad, it can always be cached
        if ( !adInfo.isZeroImpactPreload )
        {
            return true ;
        }
        else
        {
            // if it's a zero impact ad, then check it's not an already cached ad and the cache is not full
            if ( IsAdNetworkAlreadyCachedOrSelected ( placementId, adInfo.adNetwork.AdNetworkName() ) || cacheCount >= cacheLimit )
            {
                return false ;
            }
            else
            {
                // if it's a zero impact ad but there is no a selected ad so it can be cached
                if ( m_selectedAds.get ( placementId ) == null )
                {
                    return true ;
                }
                else
                {
                    // The threshold is taken from the currently selected ad, not from the
                    // candidate.
                    if ( IsAdLowerThanCurrentThreshold ( adInfo.bid, placementId, m_selectedAds.get ( placementId ) ) ) // check if a zero impact ad can be cached
                    {
                        AlmadaLogger.GetInstance().Log("[ALMADA] cannot cache ad, bid lower than threshold : " + adInfo.adNetwork.AdNetworkName() + " Bid: " + adInfo.bid ) ;
                        return false ;
                    }
                }
            }
        }

        return true ;
    }

    private boolean IsAdLowerThanCurrentThreshold(float bid, String placementId, SelectedAdNetworkInfo adInfo) {
        // For a second auction selected ad, the threshold comes from the cache winning value
        // instead of that ad's own bid.
        var threshold = adInfo.isSecondAuction ? AdNetworksManager.GetInstance().GetWaterfallPlacementThreshold(placementId, GetCacheWinningValue(placementId)) :
                AdNetworksManager.GetInstance().GetWaterfallPlacementThreshold(placementId, adInfo.bid);
        // Strictly lower: a bid equal to the threshold passes.
        return bid < threshold;
    }


    @Override
    public void AddAdToTheCache(String placementId, SelectedAdNetworkInfo adInfo)
    {
        // The first ad for a placement, and any second auction ad, go through MarkAdAsSelected and
        // are never cached on this path.
        if ( m_selectedAds.get ( placementId ) == null )
        {
            // mark the ad as selected and return, no need to go through logic of caching the ad
            MarkAdAsSelected( placementId, adInfo ) ;

            return;
        }
        else if ( m_selectedAds.get ( placementId ) != null && adInfo.isSecondAuction)
        {
            // mark the ad as selected and return, no need to go through logic of caching the ad
            MarkAdAsSelected( placementId, adInfo ) ;
            return;
        }

        // here still we can get banners, so lets discard them
        if ( adInfo.adType.equals( "banner" ))
        {
            return;
        }


        // if it's the first ad, lets set it as the selected ad
        if ( m_selectedAds.get ( placementId ) == null )
        {
            // add the ad as the selected ad
            m_selectedAds.put ( placementId, adInfo ) ;
            AlmadaLogger.GetInstance().Log("[ALMADA] Ad Selected : " + adInfo.adNetwork.AdNetworkName()  + " Bid: " + adInfo.bid ) ;
        }
        else // if it's not the first ad, compare with the selected ad
        {
            // && binds tighter than ||, so a second auction ad always takes over. Otherwise a
            // higher bid wins only if the selected ad is neither second auction nor mustShow.
            if ( adInfo.bid > m_selectedAds.get ( placementId ).bid  && m_selectedAds.get ( placementId ).isSecondAuction==false &&  m_selectedAds.get(placementId).mustShow==false ||adInfo.isSecondAuction)
            {
                // so we have a new top ad, lets check the old selected ad for being of zero impact or waterfall type and cache it
                if ( (m_selectedAds.get ( placementId ).canBeCached || !m_selectedAds.get ( placementId ).type.equals ( "bid" ) ) &&
                        !( IsAdLowerThanCurrentThreshold(m_selectedAds.get(placementId).bid, placementId, adInfo) && m_selectedAds.get ( placementId ).isZeroImpactPreload  ) )
                {
                    CacheAd ( placementId, m_selectedAds.get ( placementId ) ) ;
                }
                m_selectedAds.put ( placementId, adInfo ) ;  // add the new selected ad

                AlmadaLogger.GetInstance().Log("[ALMADA]New Ad Selected: " + adInfo.adNetwork.AdNetworkName()  + " Bid: " + adInfo.bid + " Type: " + adInfo.type ) ;

            }
            else// the new ad is not the top ad, so lets check it for possible caching
            {
                // Same keep rule as above, applied to the ad that lost the comparison.
                if ( (adInfo.canBeCached || !adInfo.type.equals( "bid" ) ) &&
                        !( IsAdLowerThanCurrentThreshold(adInfo.bid, placementId, m_selectedAds.get(placementId)) && adInfo.isZeroImpactPreload  ) )
                {
                    CacheAd ( placementId, adInfo ) ;
                }
            }
        }
    }

    private void MarkAdAsSelected(String placementId, SelectedAdNetworkInfo adInfo)
    {

        // Any ad that matches no branch is discarded, but the log line below still runs.
        if ( m_selectedAds.get ( placementId ) == null )
        {
            m_selectedAds.put ( placementId, adInfo ) ;
        }
        else if ( m_selectedAds.get ( placementId ) != null &&
                (m_selectedAds.get ( placementId ).bid < adInfo.bid ||(adInfo.adType.equals( "banner" ) && adInfo.isSecondAuction))  ) // a second auction banner always replaces the selected ad
        {
            if ( m_selectedAds.get ( placementId ).canBeCached || !m_selectedAds.get ( placementId ).type.equals( "bid" ))
            {
                CacheAd ( placementId, m_selectedAds.get ( placementId ) ) ;
            }

            m_selectedAds.put ( placementId, adInfo ) ;
        }
        else if ( m_selectedAds.get ( placementId ) != null && adInfo.isSecondAuction)
        {

            if ( m_selectedAds.get ( placementId ).canBeCached || !m_selectedAds.get ( placementId ).type.equals( "bid" )){
                CacheAd ( placementId, m_selectedAds.get ( placementId ) ) ;
            }

            m_selectedAds.put ( placementId, adInfo ) ;
        }

        AlmadaLogger.GetInstance().Log("[ALMADA] Ad Selected: " + adInfo.adNetwork.AdNetworkName()  + " Bid: " + adInfo.bid ) ;
    }
}
