package com.cybetix.almadaplugin.Managers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.cybetix.almadaplugin.Data.SelectedAdNetworkInfo;
import com.cybetix.almadaplugin.adNetworks.TestNetwork;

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
        assertEquals(0, cache.GetCurrentCacheCount("unit"));
    }

    @Test
    public void WithoutACacheLimitOnlyAHigherBidReplacesTheSelectedAd()
    {
        WaterfallCaching cache = new WaterfallCaching();
        SelectedAdNetworkInfo first = Ad("vungle", "bid", 2f);

        cache.AddAdToTheCache("unit", first);
        cache.AddAdToTheCache("unit", Ad("applovin", "bid", 1f));
        assertSame(first, cache.GetSelectedAd("unit"));

        SelectedAdNetworkInfo higher = Ad("applovin", "bid", 5f);
        cache.AddAdToTheCache("unit", higher);
        assertSame(higher, cache.GetSelectedAd("unit"));
        // A replaced bid ad is discarded, not cached
        assertFalse(cache.IsAdAvailableFromTheCache("unit"));
        assertNull(cache.GetAllCachedAdsECPMs("unit"));
    }

    @Test
    public void HistoricalEcpmsSurviveIntoTheNextSession()
    {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        HistoricalECPMsManager session = new HistoricalECPMsManager(activity);
        session.AddCurrentSessionECPM("unit", "2.5");
        session.AddCurrentSessionECPM("unit", "1.0");

        HistoricalECPMsManager nextSession = new HistoricalECPMsManager(activity);

        assertEquals(Arrays.asList("2.5", "1.0"), nextSession.GetHistoricalECPMs("unit"));
        assertNull(nextSession.GetCurrenSessionECPMs("unit"));
    }
}
