/*
 * Runs the Pangle, Smaato, Unity Ads and Vungle adapters end to end, one test per network, each on
 * a fresh AdapterHarness built from the adapter and its network name. After Init, each test loads
 * and shows an interstitial and a rewarded ad, naming the events expected at each step. It then
 * loads a banner, waits for its impression or AdShown event, replaces it with another load and
 * checks the banner view. Smaato and Unity Ads also load a rewarded item into the interstitial
 * unit. Each test ends with a load that has an empty id and must fail.
 */
package com.cybetix.almadaplugin.adNetworks;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Pangle, Smaato, Unity Ads and Vungle, each through its SDK stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AdaptersDTest
{
    /**
     * Load events expected for each format, passed as the last argument of LoadAndExpect.
     */
    private static final String INT = "OnInterstitialLoaded";
    private static final String REW = "OnRewardedAdLoaded";
    private static final String BAN = "OnBannerAdLoaded";

    /**
     * Builds a placement item with a timeout of 30, so Spot("980001") gives {"placement_id":
     * "980001", "timeout": 30}.
     */
    private static String Spot(String id) { return "{\"placement_id\": \"" + id + "\", \"timeout\": 30}"; }

    @Test
    public void PangleLoadsAndShowsWaterfallItemsOfEveryFormat()
    {
        AdapterHarness h = new AdapterHarness(new PangleNetwork(), "pangle");
        h.Init("app-1", "app-key");

        // Pangle placements here are numeric strings, with a different one for each format.
        h.LoadAndExpect("int", "interstitial", "waterfall", Spot("980001"), INT);
        h.ShowAndExpect("int", "OnInterstitialDidShow", "OnInterstitialImpressionDataLoaded", "OnInterstitialClosed", "AdShown");
        h.LoadAndExpect("rew", "rewarded", "waterfall", Spot("980002"), REW);
        h.ShowAndExpect("rew", "OnRewardedAdDidShow", "OnRewardedAdImpressionDataLoaded", "OnRewardUser", "OnRewardedAdDidClose", "AdShown");
        h.LoadAndExpect("ban", "banner", "waterfall", Spot("980003"), BAN);
        h.Await("OnBannerAdImpressionDataLoaded wf-ban");
        h.ExpectBannerReplaced("waterfall", Spot("980003"));
        h.CheckBannerView();
        // Spot("") gives an empty placement_id, which is the load expected to fail.
        h.ExpectFailedLoad("int", "interstitial", "waterfall", Spot(""));
    }

    @Test
    public void SmaatoLoadsWaterfallAndBidItemsAndShowsThem()
    {
        AdapterHarness h = new AdapterHarness(new SmaatoNetwork(), "smaato");
        h.Init("app-1", "publisher-1");
        // Appended after the ad space object to make a bid item, so the interstitial item reads
        // {"ad_space_id": "130001"}, "bid_response": {"id": "bid-1", "price": 2.5}; Smaato bid
        // items here carry no timeout.
        String bid = ", \"bid_response\": {\"id\": \"bid-1\", \"price\": 2.5}";

        // Smaato items name an ad_space_id in place of a placement_id.
        h.LoadAndExpect("int", "interstitial", "bid", "{\"ad_space_id\": \"130001\"}" + bid, INT);
        h.ShowAndExpect("int", "OnInterstitialDidShow", "OnInterstitialImpressionDataLoaded", "OnInterstitialClosed", "AdShown");
        h.LoadAndExpect("rew", "rewarded", "waterfall", "{\"ad_space_id\": \"130002\", \"timeout\": 30}", REW);
        h.ShowAndExpect("rew", "OnRewardedAdDidShow", "OnRewardedAdImpressionDataLoaded", "OnRewardUser", "OnRewardedAdDidClose", "AdShown");
        // An ad unit may load an ad of another type
        h.Load(AdapterHarness.Data("int", "rewarded", "waterfall", "{\"ad_space_id\": \"130002\", \"timeout\": 30}"));
        // The unit is int but the item's format is rewarded, so the awaited event is the rewarded
        // load.
        h.Await("OnRewardedAdLoaded wf-int");
        h.LoadAndExpect("ban", "banner", "waterfall", "{\"ad_space_id\": \"130003\", \"timeout\": 30}", BAN);
        h.Await("OnBannerAdImpressionDataLoaded wf-ban");
        h.ExpectBannerReplaced("waterfall", "{\"ad_space_id\": \"130003\", \"timeout\": 30}");
        h.CheckBannerView();
        // Same bid response as the first load, but with an empty ad_space_id, so this load must
        // fail.
        h.ExpectFailedLoad("int", "interstitial", "bid", "{\"ad_space_id\": \"\"}" + bid);
    }

    @Test
    public void UnityAdsLoadsAndShowsWaterfallItemsOfEveryFormat()
    {
        AdapterHarness h = new AdapterHarness(new UnityAdsNetwork(), "unity_ads");
        h.Init("app-1", "game-1");

        h.LoadAndExpect("int", "interstitial", "waterfall", Spot("Interstitial_Android"), INT);
        h.ShowAndExpect("int", "OnInterstitialDidShow", "OnInterstitialImpressionDataLoaded", "OnInterstitialClosed", "AdShown");
        h.LoadAndExpect("rew", "rewarded", "waterfall", Spot("Rewarded_Android"), REW);
        h.ShowAndExpect("rew", "OnRewardedAdDidShow", "OnRewardedAdImpressionDataLoaded", "OnRewardUser", "OnRewardedAdDidClose", "AdShown");
        // An ad unit may load an ad of another type
        h.Load(AdapterHarness.Data("int", "rewarded", "waterfall", Spot("Rewarded_Android")));
        h.Await("OnRewardedAdLoaded wf-int");
        h.LoadAndExpect("ban", "banner", "waterfall", Spot("Banner_Android"), BAN);
        // The Unity Ads banner is awaited by AdShown with the network name and unit, not by the
        // impression event used for the other networks.
        h.Await("AdShown unity_ads ban");
        h.ExpectBannerReplaced("waterfall", Spot("Banner_Android"));
        h.CheckBannerView();
        h.ExpectFailedLoad("int", "interstitial", "waterfall", Spot(""));
    }

    @Test
    public void VungleLoadsWaterfallAndBidItemsAndShowsThem()
    {
        AdapterHarness h = new AdapterHarness(new VungleNetwork(), "vungle");
        h.Init("app-1", "app-signature");

        h.LoadAndExpect("int", "interstitial", "waterfall", Spot("INT-1"), INT);
        // Here AdShown is listed before OnInterstitialClosed, unlike the other networks' tests,
        // where it comes last.
        h.ShowAndExpect("int", "OnInterstitialDidShow", "OnInterstitialImpressionDataLoaded", "AdShown", "OnInterstitialClosed");
        h.LoadAndExpect("rew", "rewarded", "bid", Spot("REW-1"), REW);
        // Likewise for the rewarded ad: AdShown comes after the reward and before the close.
        h.ShowAndExpect("rew", "OnRewardedAdDidShow", "OnRewardedAdImpressionDataLoaded", "OnRewardUser", "AdShown", "OnRewardedAdDidClose");
        h.LoadAndExpect("ban", "banner", "waterfall", Spot("BAN-1"), BAN);
        h.Await("OnBannerAdImpressionDataLoaded wf-ban");
        // The banner first loaded from a waterfall item is replaced by a bid item for the same
        // placement.
        h.ExpectBannerReplaced("bid", Spot("BAN-1"));
        h.CheckBannerView();
        // A rewarded bid item with an empty placement is the load expected to fail.
        h.ExpectFailedLoad("rew", "rewarded", "bid", Spot(""));
    }
}
