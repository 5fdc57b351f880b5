/*
 * Runs the InMobi, IronSource, Mintegral and Nefta adapters end to end, one test per network, each
 * on its own AdapterHarness built from the adapter and its network name. Every test calls Init
 * first. Then, for interstitial, rewarded and banner in turn, it loads an item and names the load
 * event it expects, and for full-screen ads it shows the ad and names the events expected from the
 * show. Banners are never shown by a call: the test waits for their impression or AdShown event,
 * loads a replacement and checks the banner view. Each test ends with a load whose ids are empty
 * or unusable and must fail.
 */
package com.cybetix.almadaplugin.adNetworks;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** InMobi, IronSource, Mintegral and Nefta, each through its SDK stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AdaptersCTest
{
    /**
     * Load events expected for each format, passed as the last argument of LoadAndExpect.
     */
    private static final String INT = "OnInterstitialLoaded";
    private static final String REW = "OnRewardedAdLoaded";
    private static final String BAN = "OnBannerAdLoaded";

    /**
     * Builds a placement item with a timeout of 30, so Spot("1001") gives {"placement_id": "1001",
     * "timeout": 30}.
     */
    private static String Spot(String id) { return "{\"placement_id\": \"" + id + "\", \"timeout\": 30}"; }

    @Test
    public void InMobiLoadsBidItemsOfEveryFormatAndShowsThem()
    {
        AdapterHarness h = new AdapterHarness(new InMobiNetwork(), "inmobi");
        // Init precedes every load; the first string is the app id and the second is the network's
        // own credential.
        h.Init("app-1", "account-1");

        h.LoadAndExpect("int", "interstitial", "bid", Spot("1001"), INT);
        // Events expected from the interstitial's show, with AdShown listed last.
        h.ShowAndExpect("int", "OnInterstitialDidShow", "OnInterstitialImpressionDataLoaded", "OnInterstitialClosed", "AdShown");
        h.LoadAndExpect("rew", "rewarded", "bid", Spot("1002"), REW);
        // The rewarded show adds OnRewardUser between the impression event and the close.
        h.ShowAndExpect("rew", "OnRewardedAdDidShow", "OnRewardedAdImpressionDataLoaded", "OnRewardUser", "OnRewardedAdDidClose", "AdShown");
        h.LoadAndExpect("ban", "banner", "bid", Spot("1003"), BAN);
        // A banner has no show call; the test waits for its impression event, named together with
        // wf-ban, before replacing it.
        h.Await("OnBannerAdImpressionDataLoaded wf-ban");
        h.ExpectBannerReplaced("bid", Spot("1003"));
        h.CheckBannerView();
        // InMobi placement ids are positive numbers: 0 names none
        h.ExpectFailedLoad("int", "interstitial", "bid", Spot("0"));
    }

    @Test
    public void IronSourceLoadsAndShowsWaterfallItemsOfEveryFormat()
    {
        AdapterHarness h = new AdapterHarness(new IronSourceNetwork(), "ironsource");
        h.Init("app-1", "app-key");

        // IronSource items name an instance_id instead of a placement_id, with a different
        // instance for each format.
        h.LoadAndExpect("int", "interstitial", "waterfall", "{\"instance_id\": \"1\", \"timeout\": 30}", INT);
        h.ShowAndExpect("int", "OnInterstitialDidShow", "OnInterstitialImpressionDataLoaded", "OnInterstitialClosed", "AdShown");
        h.LoadAndExpect("rew", "rewarded", "waterfall", "{\"instance_id\": \"2\", \"timeout\": 30}", REW);
        h.ShowAndExpect("rew", "OnRewardedAdDidShow", "OnRewardedAdImpressionDataLoaded", "OnRewardUser", "OnRewardedAdDidClose", "AdShown");
        h.LoadAndExpect("ban", "banner", "waterfall", "{\"instance_id\": \"3\", \"timeout\": 30}", BAN);
        h.Await("OnBannerAdImpressionDataLoaded wf-ban");
        h.ExpectBannerReplaced("waterfall", "{\"instance_id\": \"3\", \"timeout\": 30}");
        h.CheckBannerView();
        // An empty instance_id is the load expected to fail.
        h.ExpectFailedLoad("rew", "rewarded", "waterfall", "{\"instance_id\": \"\", \"timeout\": 30}");
    }

    @Test
    public void MintegralLoadsWaterfallAndBidItemsAndShowsThem()
    {
        AdapterHarness h = new AdapterHarness(new MintegralNetwork(), "mintegral");
        h.Init("app-1", "app-key");

        // Mintegral items carry both a placement_id and a unit_id.
        h.LoadAndExpect("int", "interstitial", "waterfall", "{\"placement_id\": \"p-int\", \"unit_id\": \"u-int\", \"timeout\": 30}", INT);
        h.ShowAndExpect("int", "OnInterstitialDidShow", "OnInterstitialImpressionDataLoaded", "OnInterstitialClosed", "AdShown");
        h.LoadAndExpect("rew", "rewarded", "bid", "{\"placement_id\": \"p-rew\", \"unit_id\": \"u-rew\", \"timeout\": 30}", REW);
        h.ShowAndExpect("rew", "OnRewardedAdDidShow", "OnRewardedAdImpressionDataLoaded", "OnRewardUser", "OnRewardedAdDidClose", "AdShown");
        // An ad unit may load an ad of another type
        h.Load(AdapterHarness.Data("int", "rewarded", "waterfall", "{\"placement_id\": \"p-rew\", \"unit_id\": \"u-rew\", \"timeout\": 30}"));
        // The unit is int but the item's format is rewarded, so the awaited event is the rewarded
        // load and not OnInterstitialLoaded.
        h.Await("OnRewardedAdLoaded wf-int");
        h.LoadAndExpect("ban", "banner", "waterfall", "{\"placement_id\": \"p-ban\", \"unit_id\": \"u-ban\", \"timeout\": 30}", BAN);
        h.Await("OnBannerAdImpressionDataLoaded wf-ban");
        // The banner first loaded from a waterfall item is replaced by a bid item with the same
        // ids.
        h.ExpectBannerReplaced("bid", "{\"placement_id\": \"p-ban\", \"unit_id\": \"u-ban\", \"timeout\": 30}");
        h.CheckBannerView();
        // Fails with unit_id empty both at the top level and inside placement.
        h.ExpectFailedLoad("int", "interstitial", "waterfall", "{\"placement_id\": \"p-int\", \"unit_id\": \"\", \"placement\": {\"unit_id\": \"\"}, \"timeout\": 30}");
        // Fails with unit_id left out entirely, even though placement_id is given.
        h.ExpectFailedLoad("rew", "rewarded", "waterfall", "{\"placement_id\": \"p-rew\", \"timeout\": 30}");
    }

    /** A Nefta bid item carries the bid response that names its placement's type. */
    private static String NeftaItem(String placement, String type)
    {
        // NeftaItem("n-int", "Interstitial") gives {"placement_id": "n-int", "timeout": 30},
        // "bid_response": {"type": "Interstitial", "price": 2.5}, with the bid part following the
        // closed placement object.
        return Spot(placement) + ", \"bid_response\": {\"type\": \"" + type + "\", \"price\": 2.5}";
    }

    @Test
    public void NeftaLoadsBidItemsOfEveryFormatAndShowsThem()
    {
        AdapterHarness h = new AdapterHarness(new NeftaNetwork(), "nefta");
        h.Init("app-1", "init-params");
        h.network.SetBannersVisible(false); // before any Nefta banner: does nothing

        h.LoadAndExpect("int", "interstitial", "bid", NeftaItem("n-int", "Interstitial"), INT);
        h.ShowAndExpect("int", "OnInterstitialDidShow", "OnInterstitialImpressionDataLoaded", "OnInterstitialClosed", "AdShown");
        // Loaded here but shown only after the banner is hidden and destroyed, so the later show
        // checks that the rewarded ad outlives DestroyBanner.
        h.LoadAndExpect("rew", "rewarded", "bid", NeftaItem("n-rew", "RewardedVideo"), REW);
        // The plugin renders its banner itself, with no view of its own
        h.LoadAndExpect("ban", "banner", "bid", NeftaItem("n-ban", "Banner"), BAN);
        // This test waits for AdShown with the network name and unit, not for the banner
        // impression event that the other tests wait for.
        h.Await("AdShown nefta ban");
        h.network.SetBannersVisible(false);
        h.network.DestroyBanner(); // the rewarded ad loaded before stays
        h.ShowAndExpect("rew", "OnRewardedAdDidShow", "OnRewardedAdImpressionDataLoaded", "OnRewardUser", "OnRewardedAdDidClose", "AdShown");
        // An empty placement id must fail even when a bid response is present.
        h.ExpectFailedLoad("int", "interstitial", "bid", NeftaItem("", "Interstitial"));
    }
}
