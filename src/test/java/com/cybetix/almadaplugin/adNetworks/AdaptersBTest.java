/*
 * Applies the same AdapterHarness script to FacebookNetwork, FyberNetwork, GoogleAdManagerNetwork
 * and GoogleAdMobNetwork, all configured through placement_id. The tests differ in how each
 * adapter shows that its banner was displayed: some wait for OnBannerAdImpressionDataLoaded,
 * others for AdShown with the adapter name and unit. The AdMob test also calls LoadAd directly
 * with a nonzero floor, to check the value its impression callback reports.
 */
package com.cybetix.almadaplugin.adNetworks;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Facebook, Fyber, Google Ad Manager and Google AdMob, each through its SDK stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AdaptersBTest
{
    private static final String INT = "OnInterstitialLoaded";
    private static final String REW = "OnRewardedAdLoaded";
    private static final String BAN = "OnBannerAdLoaded";

    /**
     * Spot("") gives the empty placement that the failed-load checks rely on.
     */
    private static String Spot(String id) { return "{\"placement_id\": \"" + id + "\", \"timeout\": 30}"; }

    @Test
    public void FacebookLoadsBidItemsOfEveryFormatAndShowsThem()
    {
        // Every item in this test is a bid, so all three formats go through LoadAdBid.
        AdapterHarness h = new AdapterHarness(new FacebookNetwork(), "facebook");
        h.Init("app-1", "app-key");

        h.LoadAndExpect("int", "interstitial", "bid", Spot("fb-int"), INT);
        h.ShowAndExpect("int", "OnInterstitialDidShow", "OnInterstitialImpressionDataLoaded", "OnInterstitialClosed", "AdShown");
        h.LoadAndExpect("rew", "rewarded", "bid", Spot("fb-rew"), REW);
        h.ShowAndExpect("rew", "OnRewardedAdDidShow", "OnRewardedAdImpressionDataLoaded", "OnRewardUser", "OnRewardedAdDidClose", "AdShown");
        h.LoadAndExpect("ban", "banner", "bid", Spot("fb-ban"), BAN);
        h.Await("OnBannerAdImpressionDataLoaded wf-ban");
        h.ExpectBannerReplaced("bid", Spot("fb-ban"));
        h.CheckBannerView();
        // The adapter only logs errors of placements it never registered, so its failure shows
        // with a registered placement whose bid came without markup
        h.Load(AdapterHarness.Data("int", "interstitial", "{\"id\": \"wf-int\", \"type\": \"bid\", \"price\": 2.5, \"bid\": {\"price\": 2.5, \"adm\": \"\"}, \"config\": " + Spot("fb-int") + "}"));
        // The failing input is the empty adm, and retry false marks it as a failed load rather
        // than a timeout.
        h.Await("AdFailedToLoad wf-int false");
    }

    @Test
    public void FyberLoadsAndShowsWaterfallItemsOfEveryFormat()
    {
        AdapterHarness h = new AdapterHarness(new FyberNetwork(), "digital_turbine");
        h.Init("app-1", "app-key");

        h.LoadAndExpect("int", "interstitial", "waterfall", Spot("spot-int"), INT);
        h.ShowAndExpect("int", "OnInterstitialDidShow", "OnInterstitialImpressionDataLoaded", "OnInterstitialClosed", "AdShown");
        h.LoadAndExpect("rew", "rewarded", "waterfall", Spot("spot-rew"), REW);
        h.ShowAndExpect("rew", "OnRewardedAdDidShow", "OnRewardedAdImpressionDataLoaded", "OnRewardUser", "OnRewardedAdDidClose", "AdShown");
        h.LoadAndExpect("ban", "banner", "waterfall", Spot("spot-ban"), BAN);
        // The AdShown event carries the name given to the harness, digital_turbine, followed by
        // the unit.
        h.Await("AdShown digital_turbine ban");
        h.ExpectBannerReplaced("waterfall", Spot("spot-ban"));
        h.CheckBannerView();
        h.ExpectFailedLoad("int", "interstitial", "waterfall", Spot(""));
    }

    @Test
    public void GoogleAdManagerLoadsAndShowsWaterfallItemsOfEveryFormat()
    {
        AdapterHarness h = new AdapterHarness(new GoogleAdManagerNetwork(), "google_ad_manager");
        h.Init("app-1", "app-key");

        h.LoadAndExpect("int", "interstitial", "waterfall", Spot("/1234/int"), INT);
        h.ShowAndExpect("int", "OnInterstitialDidShow", "OnInterstitialImpressionDataLoaded", "OnInterstitialClosed", "AdShown");
        h.LoadAndExpect("rew", "rewarded", "waterfall", Spot("/1234/rew"), REW);
        h.ShowAndExpect("rew", "OnRewardedAdDidShow", "OnRewardedAdImpressionDataLoaded", "OnRewardUser", "OnRewardedAdDidClose", "AdShown");
        // An ad unit may load an ad of another type
        h.Load(AdapterHarness.Data("int", "rewarded", "waterfall", Spot("/1234/rew")));
        h.Await("OnRewardedAdLoaded wf-int");
        h.LoadAndExpect("ban", "banner", "waterfall", Spot("/1234/ban"), BAN);
        // This banner is checked through AdShown rather than an impression-data callback.
        h.Await("AdShown google_ad_manager ban");
        h.ExpectBannerReplaced("waterfall", Spot("/1234/ban"));
        h.CheckBannerView();
        h.ExpectFailedLoad("rew", "rewarded", "waterfall", Spot(""));
    }

    @Test
    public void GoogleAdMobReportsImpressionDataFromThePaidEvent()
    {
        AdapterHarness h = new AdapterHarness(new GoogleAdMobNetwork(), "google_ad_mob");
        h.Init("app-1", "app-key");

        h.LoadAndExpect("int", "interstitial", "waterfall", Spot("ca-app-pub-1/int"), INT);
        h.ShowAndExpect("int", "OnInterstitialDidShow", "OnInterstitialImpressionDataLoaded", "OnInterstitialClosed", "AdShown");
        // A floor of 2.5 travels as rusd 250, and the impression at that floor pays 2500 micros
        h.network.LoadAd(AdapterHarness.Data("rew", "rewarded", "waterfall", Spot("ca-app-pub-1/rew")), 0, 2.5f, true);
        h.Await(REW);
        h.ShowAndExpect("rew", "OnRewardedAdDidShow", "OnRewardedAdImpressionDataLoaded", "OnRewardUser", "OnRewardedAdDidClose", "AdShown");
        // The impression callback's exact text is 2.5, unlike the 2.500000 that LoadAndExpect
        // checks on the loaded callback.
        assertTrue(h.events.toString(), h.events.contains("OnRewardedAdImpressionDataLoaded wf-rew req-1 2.5"));
        h.LoadAndExpect("ban", "banner", "waterfall", Spot("ca-app-pub-1/ban"), BAN);
        h.Await("AdShown google_ad_mob ban");
        h.ExpectBannerReplaced("waterfall", Spot("ca-app-pub-1/ban"));
        h.CheckBannerView();
        // Ends with the empty-placement failure on the interstitial unit, expecting retry false.
        h.ExpectFailedLoad("int", "interstitial", "waterfall", Spot(""));
    }
}
