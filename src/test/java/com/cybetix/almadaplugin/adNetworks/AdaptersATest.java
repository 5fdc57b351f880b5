/*
 * Runs AmazonNetwork, AppLovinNetwork, AppicAdsNetwork and ChartBoostNetwork through
 * AdapterHarness with the same script: init, load and show each full-screen format, load a banner,
 * replace it, check its view, and end with a failed load from an empty config value. Each config
 * uses the key that adapter reads: slot_id, zone_id, placement_id or ad_location. The callback
 * lists in ShowAndExpect pin the exact order in which each adapter reports. Each test shares one
 * harness whose events list only grows, so its steps depend on those before them.
 */
package com.cybetix.almadaplugin.adNetworks;

import static com.cybetix.almadaplugin.TestSupport.Idle;
import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Amazon, AppLovin, AppicAds and ChartBoost, each through its SDK stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AdaptersATest
{
    /**
     * The loaded-callback names that LoadAndExpect waits for.
     */
    private static final String INT = "OnInterstitialLoaded";
    private static final String REW = "OnRewardedAdLoaded";
    private static final String BAN = "OnBannerAdLoaded";

    @Test
    public void AmazonPreloadsABidPerAdUnitAndLoadsItsCreative()
    {
        AdapterHarness h = new AdapterHarness(new AmazonNetwork(), "amazon");
        h.Init("app-1", "app-key");
        // Loads start only after the int and ban preloads are reported, because those are the
        // units this test loads as bids.
        h.Await("AdPreloaded int");
        h.Await("AdPreloaded ban");

        h.LoadAndExpect("int", "interstitial", "bid", "{\"slot_id\": \"100\"}", INT);
        // A used bid is replaced by a new preload
        h.ShowAndExpect("int", "OnInterstitialDidShow", "OnInterstitialImpressionDataLoaded", "OnInterstitialClosed", "AdShown", "AdPreloaded");
        h.LoadAndExpect("ban", "banner", "bid", "{\"slot_id\": \"300\"}", BAN);
        h.Await("OnBannerAdImpressionDataLoaded wf-ban");
        h.ExpectBannerReplaced("bid", "{\"slot_id\": \"300\"}");
        // Runs after the replacement, so it inspects and destroys the second banner.
        h.CheckBannerView();
        // The creative comes from the unit's preloaded bid, and a unit with none fails
        h.ExpectFailedLoad("other", "interstitial", "bid", "{\"slot_id\": \"\"}");
    }

    @Test
    public void AppLovinLoadsAndShowsWaterfallItemsOfEveryFormat()
    {
        AdapterHarness h = new AdapterHarness(new AppLovinNetwork(), "applovin");
        h.Init("app-1", "sdk-key");

        h.LoadAndExpect("int", "interstitial", "waterfall", "{\"zone_id\": \"zone-int\", \"timeout\": 30}", INT);
        h.ShowAndExpect("int", "OnInterstitialDidShow", "OnInterstitialImpressionDataLoaded", "OnInterstitialClosed", "AdShown");
        h.LoadAndExpect("rew", "rewarded", "waterfall", "{\"zone_id\": \"zone-rew\", \"timeout\": 30}", REW);
        h.ShowAndExpect("rew", "OnRewardedAdDidShow", "OnRewardedAdImpressionDataLoaded", "OnRewardUser", "OnRewardedAdDidClose", "AdShown");
        // A shown ad is used up: showing it again does nothing
        int shown = h.events.size();
        h.network.ShowAd("rew");
        Idle(100);
        assertEquals(h.events.toString(), shown, h.events.size());
        // An ad unit may load an ad of another type
        h.Load(AdapterHarness.Data("int", "rewarded", "waterfall", "{\"zone_id\": \"zone-rew\", \"timeout\": 30}"));
        // Unit int was loaded with a rewarded item, so the rewarded callback is the one carrying
        // wf-int.
        h.Await("OnRewardedAdLoaded wf-int");
        h.LoadAndExpect("ban", "banner", "waterfall", "{\"zone_id\": \"zone-ban\", \"timeout\": 30}", BAN);
        h.Await("OnBannerAdImpressionDataLoaded wf-ban");
        h.ExpectBannerReplaced("waterfall", "{\"zone_id\": \"zone-ban\", \"timeout\": 30}");
        h.CheckBannerView();
        // The empty zone_id is the failing input, and the failure must report retry false.
        h.ExpectFailedLoad("int", "interstitial", "waterfall", "{\"zone_id\": \"\", \"timeout\": 30}");
    }

    @Test
    public void AppicAdsLoadsAndShowsWaterfallItemsOfEveryFormat()
    {
        AdapterHarness h = new AdapterHarness(new AppicAdsNetwork(), "appicad");
        h.Init("app-1", "app-key");

        h.LoadAndExpect("int", "interstitial", "waterfall", "{\"placement_id\": \"slot-int\", \"timeout\": 30}", INT);
        h.ShowAndExpect("int", "OnInterstitialDidShow", "OnInterstitialImpressionDataLoaded", "OnInterstitialClosed", "AdShown");
        h.LoadAndExpect("rew", "rewarded", "waterfall", "{\"placement_id\": \"slot-rew\", \"timeout\": 30}", REW);
        h.ShowAndExpect("rew", "OnRewardedAdDidShow", "OnRewardedAdImpressionDataLoaded", "OnRewardUser", "OnRewardedAdDidClose", "AdShown");
        h.LoadAndExpect("ban", "banner", "waterfall", "{\"placement_id\": \"slot-ban\", \"timeout\": 30}", BAN);
        h.Await("OnBannerAdImpressionDataLoaded wf-ban");
        h.ExpectBannerReplaced("waterfall", "{\"placement_id\": \"slot-ban\", \"timeout\": 30}");
        h.CheckBannerView();
        // This adapter's failed load uses the rewarded unit, so the empty-placement case covers a
        // second format.
        h.ExpectFailedLoad("rew", "rewarded", "waterfall", "{\"placement_id\": \"\", \"timeout\": 30}");
    }

    @Test
    public void ChartBoostLoadsWaterfallAndBidItemsAndShowsThem()
    {
        AdapterHarness h = new AdapterHarness(new ChartBoostNetwork(), "chartboost");
        h.Init("app-1", "app-signature");

        // The item type picks the path in AdapterHarness.Load: int goes through LoadAdBid here and
        // rew through LoadAd.
        h.LoadAndExpect("int", "interstitial", "bid", "{\"ad_location\": \"loc-int\", \"timeout\": 30}", INT);
        h.ShowAndExpect("int", "OnInterstitialDidShow", "OnInterstitialImpressionDataLoaded", "OnInterstitialClosed", "AdShown");
        // A shown ad is used up: showing it again fails
        h.ShowAndExpect("int", "OnInterstitialFailedToShow");
        h.LoadAndExpect("rew", "rewarded", "waterfall", "{\"ad_location\": \"loc-rew\", \"timeout\": 30}", REW);
        h.ShowAndExpect("rew", "OnRewardedAdDidShow", "OnRewardedAdImpressionDataLoaded", "OnRewardUser", "OnRewardedAdDidClose", "AdShown");
        // An ad unit may load an ad of another type
        h.Load(AdapterHarness.Data("int", "rewarded", "waterfall", "{\"ad_location\": \"loc-rew\", \"timeout\": 30}"));
        h.Await("OnRewardedAdLoaded wf-int");
        h.LoadAndExpect("ban", "banner", "waterfall", "{\"ad_location\": \"loc-ban\", \"timeout\": 30}", BAN);
        h.Await("OnBannerAdImpressionDataLoaded wf-ban");
        // The replacement banner is loaded as a bid item while the first came from the waterfall,
        // so both banner paths must attach and swap views the same way.
        h.ExpectBannerReplaced("bid", "{\"ad_location\": \"loc-ban\", \"timeout\": 30}");
        h.CheckBannerView();
        h.ExpectFailedLoad("int", "interstitial", "waterfall", "{\"ad_location\": \"\", \"timeout\": 30}");
    }
}
