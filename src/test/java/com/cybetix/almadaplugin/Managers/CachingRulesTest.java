/*
 * Exercises the caching classes directly, without the server. Ad builds a bare interstitial entry
 * for a named TestNetwork, and each test adds ads in a set order, then checks which ad is selected
 * and which ECPMs the cache holds. GetAllCachedAdsECPMs lists the selected ad together with the
 * cached ones, highest first, as the expected lists show. The WaterfallAndBiddingCaching tests
 * first run AdNetworksManager.Init on a one-unit app to give that cache the unit's 50 % placement
 * threshold. The ECPM history test relies on data stored through the activity surviving a new
 * manager.
 */
package com.cybetix.almadaplugin.Managers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.cybetix.almadaplugin.Data.SelectedAdNetworkInfo;
import com.cybetix.almadaplugin.InitRequest.AppInitResponseData;
import com.cybetix.almadaplugin.adNetworks.TestNetwork;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class CachingRulesTest
{
    static SelectedAdNetworkInfo Ad(String network, String type, float bid)
    {
        SelectedAdNetworkInfo ad = new SelectedAdNetworkInfo();
        ad.adNetwork = new TestNetwork(network);
        ad.type = type;
        ad.adType = "interstitial";
        ad.bid = bid;
        return ad;
    }

    @Test
    public void WaterfallCachingKeepsTheBestAdSelectedAndCachesTheRest()
    {
        WaterfallCaching cache = new WaterfallCaching();
        cache.SetCacheLimit("unit", 2);
        SelectedAdNetworkInfo low = Ad("vungle", "waterfall", 1f);
        SelectedAdNetworkInfo high = Ad("applovin", "waterfall", 3f);

        cache.AddAdToTheCache("unit", low);
        // Added cheapest first: the later, higher ad takes over and the first moves to the cache,
        // giving [3, 1].
        cache.AddAdToTheCache("unit", high);

        assertSame(high, cache.GetSelectedAd("unit"));
        assertEquals(Arrays.asList(3f, 1f), cache.GetAllCachedAdsECPMs("unit"));
        // A second ad of a network already held is not cached
        assertFalse(cache.CanAdBeCached("unit", Ad("vungle", "waterfall", 2f)));

        // Promoting takes the cached ad out of the cache
        cache.RemoveSelectedAd("unit");
        cache.MarkCachedAdAsSelected("unit");
        assertSame(low, cache.GetSelectedAd("unit"));
        assertTrue(low.isCachedAd);
        // Promotion leaves the cache empty, as its one ad is now selected.
        assertEquals(0, cache.GetCurrentCacheCount("unit"));

        // A lower second auction ad takes over and the waterfall ad it replaces is cached
        SelectedAdNetworkInfo secondAuction = Ad("google_ad_mob", "bid", 0.5f);
        secondAuction.isSecondAuction = true;
        cache.AddAdToTheCache("unit", secondAuction);
        assertSame(secondAuction, cache.GetSelectedAd("unit"));
        // Count 1: the 1.0 Vungle ad it replaced went back to the cache.
        assertEquals(1, cache.GetCurrentCacheCount("unit"));
    }

    @Test
    public void WithoutACacheLimitOnlyAHigherBidReplacesTheSelectedAd()
    {
        WaterfallCaching cache = new WaterfallCaching();
        SelectedAdNetworkInfo first = Ad("vungle", "bid", 2f);

        cache.AddAdToTheCache("unit", first);
        // With no limit set, a lower bid is simply not taken.
        cache.AddAdToTheCache("unit", Ad("applovin", "bid", 1f));
        assertSame(first, cache.GetSelectedAd("unit"));

        SelectedAdNetworkInfo higher = Ad("applovin", "bid", 5f);
        cache.AddAdToTheCache("unit", higher);
        assertSame(higher, cache.GetSelectedAd("unit"));
        // A replaced bid ad is discarded, not cached
        assertFalse(cache.IsAdAvailableFromTheCache("unit"));
        // Null, not an empty list, when nothing is cached.
        assertNull(cache.GetAllCachedAdsECPMs("unit"));
    }

    /** The program's caching, with a placement threshold of 50 %: an ad below half the selected bid is not worth keeping. */
    private static WaterfallAndBiddingCaching WaterfallAndBiddingCaching()
    {
        AppInitResponseData app = new Gson().fromJson("{\"id\": \"app\", \"ad_networks\": [{\"ad_network_id\": \"none\", \"bidding_app_config\": {},"
                + " \"ad_units\": [{\"id\": \"unit\", \"ad_type\": \"interstitial\", \"waterfall_placement_threshold\": 50}]}]}", AppInitResponseData.class);
        AdNetworksManager.GetInstance().Init(Robolectric.buildActivity(Activity.class).setup().get(), app, null, null);
        WaterfallAndBiddingCaching cache = new WaterfallAndBiddingCaching();
        cache.SetCacheLimit("unit", 3);
        return cache;
    }

    @Test
    public void WaterfallAndBiddingCachingCachesOnlyAdsAboveThePlacementThreshold()
    {
        WaterfallAndBiddingCaching cache = WaterfallAndBiddingCaching();
        SelectedAdNetworkInfo first = Ad("applovin", "waterfall", 4f);
        cache.AddAdToTheCache("unit", first);

        SelectedAdNetworkInfo belowThreshold = Ad("vungle", "waterfall", 1.9f);
        // Half of the selected 4.0 is 2.0, so 1.9 is refused, and adding it anyway leaves it out.
        assertFalse(cache.CanAdBeCached("unit", belowThreshold));
        cache.AddAdToTheCache("unit", belowThreshold);
        // 2.0 sits exactly at the threshold and is cached.
        cache.AddAdToTheCache("unit", Ad("unity_ads", "waterfall", 2f));
        assertEquals(Arrays.asList(4f, 2f), cache.GetAllCachedAdsECPMs("unit"));

        // A higher bid takes over and the replaced ad, above the new threshold, is cached
        SelectedAdNetworkInfo bid = Ad("vungle", "bid", 6f);
        // Marked not cacheable, which decides its fate once it is itself replaced below.
        bid.canBeCached = false;
        cache.AddAdToTheCache("unit", bid);
        assertSame(bid, cache.GetSelectedAd("unit"));
        // With 6.0 selected the threshold is 3.0; the 4.0 ad clears it and the 2.0 one stays
        // cached.
        assertEquals(Arrays.asList(6f, 4f, 2f), cache.GetAllCachedAdsECPMs("unit"));

        // A second auction ad always takes over, and a bid ad that may not be cached is dropped
        SelectedAdNetworkInfo secondAuction = Ad("google_ad_mob", "waterfall", 0.5f);
        secondAuction.isSecondAuction = true;
        cache.AddAdToTheCache("unit", secondAuction);
        assertSame(secondAuction, cache.GetSelectedAd("unit"));
        // The 6.0 bid is gone rather than cached, and the selected 0.5 now sits last in the
        // descending list.
        assertEquals(Arrays.asList(4f, 2f, 0.5f), cache.GetAllCachedAdsECPMs("unit"));
    }

    @Test
    public void AnAdThatMustShowIsNotReplacedByAHigherBid()
    {
        WaterfallAndBiddingCaching cache = WaterfallAndBiddingCaching();
        SelectedAdNetworkInfo mustShow = Ad("vungle", "bid", 2f);
        // mustShow pins this ad as selected.
        mustShow.mustShow = true;
        cache.AddAdToTheCache("unit", mustShow);

        cache.AddAdToTheCache("unit", Ad("applovin", "waterfall", 5f));
        assertSame(mustShow, cache.GetSelectedAd("unit"));
        // The higher 5.0 waterfall ad is cached instead of taking over.
        assertEquals(1, cache.GetCurrentCacheCount("unit"));
    }

    @Test
    public void HistoricalEcpmsSurviveIntoTheNextSession()
    {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        HistoricalECPMsManager session = new HistoricalECPMsManager(activity);
        session.AddCurrentSessionECPM("unit", "2.5");
        session.AddCurrentSessionECPM("unit", "1.0");

        // A new manager built on the same activity stands for the next session.
        HistoricalECPMsManager nextSession = new HistoricalECPMsManager(activity);

        assertEquals(Arrays.asList("2.5", "1.0"), nextSession.GetHistoricalECPMs("unit"));
        // The new session starts with no current ECPMs, so the getter returns null.
        assertNull(nextSession.GetCurrentSessionECPMs("unit"));
    }
}
