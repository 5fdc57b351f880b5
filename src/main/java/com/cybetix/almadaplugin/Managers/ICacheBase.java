/*
 * Declares per-placement ad cache operations, each keyed by a placement ID: choosing, reading and
 * removing a selected ad; adding, counting and taking cached ads; cache limits; updating request
 * IDs and waterfall data on cached ads.
 */
package com.cybetix.almadaplugin.Managers;

import com.cybetix.almadaplugin.Data.AdResponseData;
import com.cybetix.almadaplugin.Data.SelectedAdNetworkInfo;

import java.util.ArrayList;
import java.util.List;

public interface ICacheBase
{
	ArrayList GetAllCachedAds ( String placementId ) ;

	ArrayList GetAllCachedAdsRaw ( String placementId ) ;

	ArrayList GetAllCachedAdsECPMs ( String placementId ) ;

	SelectedAdNetworkInfo GetSelectedAd ( String placementId ) ;

	boolean IsSelectedAdAvailable ( String placementId ) ;

	void MarkCachedAdAsSelected ( String placementId ) ;

	boolean IsAdNetworkAlreadyCachedOrSelected ( String placementId, String adNetworkName ) ;

	/**
	 * Every method takes the placement ID first, so one implementation can keep separate selected
	 * ads, counts and limits for each placement.
	 */
	boolean CanAdBeCached(String placementId, SelectedAdNetworkInfo adInfo);

	void AddAdToTheCache ( String placementId, SelectedAdNetworkInfo adInfo ) ;

	SelectedAdNetworkInfo GetAdFromTheCache ( String placementId, boolean remove ) ;

	boolean IsAdAvailableFromTheCache ( String placementId ) ;

	void SetCacheLimit ( String placementId, int cacheLimit ) ;

	void UpdateAdRequestIdOnCachedAds ( String placementId, String newAdRequestId ) ;

	int GetCurrentCacheCount ( String placementId ) ;

	int GetCacheLimit ( String placementId ) ;

	void RemoveSelectedAd ( String placementId ) ;

	void UpdateWaterfallArray ( String placementId, List<AdResponseData.Waterfall> waterfall ) ;

	float GetCacheWinningValue ( String placementId ) ;
}
