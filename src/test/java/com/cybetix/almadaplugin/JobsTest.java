package com.cybetix.almadaplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cybetix.almadaplugin.Managers.AdNetworksManager;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import mediationserver.MediationServer;

/** One test per job, from the start that the game calls, against the server and SDK stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class JobsTest
{
    private static String Unit(String id, String type)
    {
        // Every network gets the same three units. The 10 % uplift gives the second auction test
        // its floor of 3.0 × 1.10 = 3.3, and the bidding placement id is "bp-" plus the unit id,
        // which the token test strips for one network.
        return "{\"id\": \"" + id + "\", \"ad_type\": \"" + type + "\", \"max_cached_items\": 2, \"percentage_uplift\": 10, \"waterfall_placement_threshold\": 50,"
                + " \"banner_config\": {\"refresh_interval\": 0}, \"bidding_placements_configs\": [{\"placement_id\": \"bp-" + id + "\"}]}";
    }

    private static String Network(String name, String config)
    {
        return "{\"ad_network_id\": \"" + name + "\", \"bidding_app_config\": " + config + ", \"ad_units\": ["
                + Unit("int", "interstitial") + ", " + Unit("rew", "rewarded") + ", " + Unit("ban", "banner") + "]}";
    }

    /** AppLovin, Unity Ads, Vungle and AdMob for the units "int", "rew" and "ban", with these waterfalls. */
    static String Config(String interstitial, String rewarded, String banner)
    {
        // The app id "app-1" matches Host.Init's default, and "test_mode": true is what the init
        // test later sees as IsTestMode; the waterfall arguments are pasted inside the brackets as
        // given.
        return "{\"apps\": {\"app-1\": {"
                + "\"init\": {\"id\": \"app-1\", \"ad_networks_init_timeout\": 5, \"test_mode\": true, \"ad_networks\": ["
                + Network("applovin", "{\"sdk_key\": \"applovin-key\"}") + ", "
                + Network("unity_ads", "{\"game_id\": \"unity-game\"}") + ", "
                + Network("vungle", "{\"app_id\": \"vungle-app\"}") + ", "
                + Network("google_ad_mob", "{\"app_id\": \"admob-app\"}") + "]},"
                + "\"ad_units\": [{\"id\": \"int\", \"ad_type\": \"interstitial\"}, {\"id\": \"rew\", \"ad_type\": \"rewarded\"}, {\"id\": \"ban\", \"ad_type\": \"banner\"}],"
                + "\"waterfalls\": {\"int\": [" + interstitial + "], \"rew\": [" + rewarded + "], \"ban\": [" + banner + "]}}}}";
    }

    static String Item(String network, String type, double price, String config)
    {
        // The price is appended as a Java double, so 3.0 appears as 3.0 in the JSON.
        return "{\"ad_network_id\": \"" + network + "\", \"type\": \"" + type + "\", \"price\": " + price + ", \"config\": " + config + "}";
    }

    /**
     * AppLovin's 3.0 is above Unity Ads' 2.0, so in a waterfall of both AppLovin ends up selected
     * and Unity Ads is the ad kept in the cache.
     */
    static final String APPLOVIN_INT = Item("applovin", "waterfall", 3.0, "{\"zone_id\": \"zone-int\", \"timeout\": 30}");
    static final String UNITY_INT = Item("unity_ads", "waterfall", 2.0, "{\"placement_id\": \"Interstitial_Android\", \"timeout\": 30}");
    static final String UNITY_REW = Item("unity_ads", "waterfall", 4.0, "{\"placement_id\": \"Rewarded_Android\", \"timeout\": 30}");
    static final String UNITY_BAN = Item("unity_ads", "waterfall", 1.0, "{\"placement_id\": \"Banner_Android\", \"timeout\": 30}");

    private Host m_host;

    private Host Start(String config) throws Exception
    {
        // The plugin's singletons live as long as the process: each test starts from new ones
        for (Class<?> singleton : new Class<?>[] { AdNetworksManager.class, AlmadaMediator.class })
        {
            // The field is looked up by name on each class, so renaming s_instance makes every
            // test fail here.
            java.lang.reflect.Field instance = singleton.getDeclaredField("s_instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        // Created after the reset because the Host constructor registers its listeners on whatever
        // AdNetworksManager instance exists at that moment.
        m_host = new Host(config);
        return m_host;
    }

    @After
    public void TearDown()
    {
        // Null if Start never completed in this test, as JUnit makes a new instance for each test.
        if (m_host != null) { m_host.Stop(); }
    }

    @Test
    public void InitRunsTheInitChainAndAnAdsRequestPerAdUnit() throws Exception
    {
        Host host = Start(Config(APPLOVIN_INT, UNITY_REW, UNITY_BAN));
        host.Init(3);

        // Exactly one init and one ad units request, however many units follow.
        assertEquals(1, host.server.Received("ads/config/app/app-1/init").size());
        assertEquals(1, host.server.Received("ads/config/app/app-1/ad-units").size());
        List<MediationServer.Received> adsRequests = host.Received("ads/ads-request/", 3);
        JsonObject interstitialRequest = null;
        for (MediationServer.Received request : adsRequests)
        {
            // Picked by ad_unit_id rather than by position in the received list.
            if (request.body.get("ad_unit_id").getAsString().equals("int")) { interstitialRequest = request.body; }
        }
        assertEquals("interstitial", interstitialRequest.get("ad_type").getAsString());
        assertEquals("user-1", interstitialRequest.getAsJsonObject("user").get("id").getAsString());
        // One entry per network in the config: AppLovin, Unity Ads, Vungle and AdMob.
        assertEquals(4, interstitialRequest.getAsJsonArray("ad_networks").size());
        assertTrue(AdNetworksManager.GetInstance().IsTestMode);
    }

    @Test
    public void AnInitThatCannotReachTheServerReachesTheGamesOnFailure() throws Exception
    {
        Host host = Start(Config(APPLOVIN_INT, UNITY_REW, UNITY_BAN));
        // Stopping the server before Init makes the first request fail.
        host.server.Stop();

        AlmadaMediator.GetInstance().Init(host.activity, "app-1", "user-1", host);
        host.Await("InitFailure");
    }

    private static JsonObject Report(MediationServer.Received request, int item)
    {
        return request.body.getAsJsonArray("report").get(item).getAsJsonObject();
    }

    private static String Field(JsonObject json, String name)
    {
        // Returns null for an absent field instead of throwing, so asserts can compare a missing
        // field with null.
        return json.has(name) ? json.get(name).getAsString() : null;
    }

    @Test
    public void ConsentReachesEveryNetworkBeforeAndAfterInit() throws Exception
    {
        Host host = Start(Config(APPLOVIN_INT, UNITY_REW, UNITY_BAN));
        // Set before Init, when no network is registered yet; the first check shows it still
        // reaches all four.
        AdNetworksManager.GetInstance().SetConsent(true, "consent-1");
        host.Init(3);
        assertEquals("[applovin true consent-1, google_ad_mob true consent-1, unity_ads true consent-1, vungle true consent-1]", host.NetworkConsents().toString());

        // After init the new consent applies to every registered network at once, without another
        // Init.
        AdNetworksManager.GetInstance().SetConsent(false, "consent-2");
        assertEquals("[applovin false consent-2, google_ad_mob false consent-2, unity_ads false consent-2, vungle false consent-2]", host.NetworkConsents().toString());
    }

    @Test
    public void InterstitialLoadsShowsAndIsReported() throws Exception
    {
        Host host = Start(Config(APPLOVIN_INT + ", " + UNITY_INT, UNITY_REW, UNITY_BAN));
        host.Init(3);

        AlmadaMediator.GetInstance().LoadAd("int");
        // The ecpm reads as 3.000000, AppLovin's 3.0 from the waterfall item.
        host.Await("OnInterstitialLoaded int applovin 3.000000");
        // A unit whose ad has loaded and not yet shown is still loading: a second load is skipped
        AlmadaMediator.GetInstance().LoadAd("int");
        assertTrue(host.logs.contains("[ALMADA] Already loading an ad for: int"));
        AdNetworksManager.GetInstance().ShowAd("int");
        host.Await("OnInterstitialClosed int applovin");
        // Checked only after the close was awaited, so these earlier events are already recorded.
        assertTrue(host.events.toString(), host.events.contains("OnInterstitialDidShow int applovin 3.000000"));
        assertTrue(host.events.toString(), host.events.contains("OnInterstitialImpressionDataLoaded int applovin 3.000000"));

        // The waterfall report went out once the best ad loaded; the delivery report after the show
        JsonObject waterfallReport = host.Received("ads/waterfall-report/", 1).get(0).body;
        // Report entries follow waterfall order: index 0 is the AppLovin item, index 1 the Unity
        // Ads one.
        assertEquals("selected", Field(waterfallReport.getAsJsonArray("report").get(0).getAsJsonObject(), "result"));
        assertEquals("not_executed", Field(waterfallReport.getAsJsonArray("report").get(1).getAsJsonObject(), "result"));
        MediationServer.Received delivery = host.Received("ads/delivery-report/", 1).get(0);
        assertEquals(Field(waterfallReport, "ads_request_id"), Field(delivery.body, "ads_request_id"));
        // The first delivery in an ads request has sequence_id 0.
        assertEquals("0", Field(delivery.body, "sequence_id"));
        assertEquals("delivered", Field(Report(delivery, 0), "result"));
        assertEquals("applovin", Field(Report(delivery, 0), "ad_network_id"));

        // The delivered ad's ECPM goes with the next ads request for the unit
        JsonObject nextRequest = host.Received("ads/ads-request/", 4).get(3).body;
        assertEquals("int", Field(nextRequest, "ad_unit_id"));
        assertEquals("[\"3.000000\"]", nextRequest.get("session_ecpms").toString());
    }

    @Test
    public void AShownAdIsReplacedByTheCachedOneWhichIsReportedAsARedelivery() throws Exception
    {
        Host host = Start(Config(APPLOVIN_INT + ", " + UNITY_INT, UNITY_REW, UNITY_BAN));
        host.Init(3);
        AlmadaMediator.GetInstance().LoadAd("int");
        // Waiting for the Unity Ads load makes sure the cheaper ad is in the cache before the
        // AppLovin one is shown.
        host.Await("OnInterstitialLoaded int unity_ads");
        AdNetworksManager.GetInstance().ShowAd("int");
        host.Await("OnInterstitialClosed int applovin");

        // The cached Unity Ads interstitial was promoted to selected and shows without a new load,
        // within the same ads request
        AdNetworksManager.GetInstance().ShowAd("int");
        host.Await("OnInterstitialClosed int unity_ads");
        // Both deliveries share one ads request id, the second numbered 1 and flagged as a
        // redelivery of a cached ad.
        List<MediationServer.Received> deliveries = host.Received("ads/delivery-report/", 2);
        JsonObject second = deliveries.get(1).body;
        assertEquals(Field(deliveries.get(0).body, "ads_request_id"), Field(second, "ads_request_id"));
        assertEquals("1", Field(second, "sequence_id"));
        assertEquals("true", Field(second, "ads_request_redelivered"));
        assertEquals("true", Field(Report(deliveries.get(1), 0), "cached_ad_delivered"));
        assertEquals("unity_ads", Field(Report(deliveries.get(1), 0), "ad_network_id"));
    }

    @Test
    public void RewardedShowsRewardsAndCloses() throws Exception
    {
        Host host = Start(Config(APPLOVIN_INT, UNITY_REW, UNITY_BAN));
        host.Init(3);

        AlmadaMediator.GetInstance().LoadAd("rew");
        // 4.000000 is UNITY_REW's price of 4.0.
        host.Await("OnRewardedAdLoaded rew unity_ads 4.000000");
        AdNetworksManager.GetInstance().ShowAd("rew");
        host.Await("OnRewardedAdDidClose rew unity_ads");
        assertTrue(host.events.toString(), host.events.contains("OnRewardedAdDidShow rew unity_ads 4.000000"));
        assertTrue(host.events.toString(), host.events.contains("OnRewardUser rew unity_ads 4.000000"));
        assertEquals("true", Field(Report(host.Received("ads/delivery-report/", 1).get(0), 0), "is_rv"));
    }

    @Test
    public void BannerLoadsAndShowsOnItsOwnAndCanBeHiddenAndDestroyed() throws Exception
    {
        Host host = Start(Config(APPLOVIN_INT, UNITY_REW, UNITY_BAN));
        host.Init(3);

        AlmadaMediator.GetInstance().LoadAd("ban");
        host.Await("OnBannerAdLoaded ban unity_ads");
        // No ShowAd call: the banner shows on its own after loading.
        host.Await("OnBannerAdDidShow ban unity_ads");
        android.view.ViewGroup content = host.activity.findViewById(android.R.id.content);
        // The banner is taken as the last child added to the activity's content view.
        android.view.View banner = content.getChildAt(content.getChildCount() - 1);
        assertTrue(banner instanceof com.unity3d.services.banners.BannerView);

        AdNetworksManager.GetInstance().SetBannersVisible(false);
        assertEquals(android.view.View.INVISIBLE, banner.getVisibility());
        AdNetworksManager.GetInstance().DestroyBanner();
        // After DestroyBanner, making banners visible again leaves the old view invisible.
        AdNetworksManager.GetInstance().SetBannersVisible(true);
        assertEquals(android.view.View.INVISIBLE, banner.getVisibility());
        // A shown banner's delivery report follows a few seconds later
        assertEquals("delivered", Field(Report(host.Received("ads/delivery-report/", 1).get(0), 0), "result"));
    }

    @Test
    public void NoFillMovesDownTheWaterfallAndEndsInFailedToLoad() throws Exception
    {
        String noAppLovin = Item("applovin", "waterfall", 3.0, "{\"zone_id\": \"\", \"timeout\": 30}");
        String noUnity = Item("unity_ads", "waterfall", 2.0, "{\"placement_id\": \"\", \"timeout\": 30}");
        Host host = Start(Config(noAppLovin + ", " + noUnity, UNITY_REW, UNITY_BAN));
        host.Init(3);

        AlmadaMediator.GetInstance().LoadAd("int");
        host.Await("OnInterstitialFailedToLoad int");
        MediationServer.Received report = host.Received("ads/waterfall-report/", 1).get(0);
        // Both items are reported not filled, in waterfall order, and the report marks the
        // waterfall as fully run.
        assertEquals("applovin not_filled no_fill", Field(Report(report, 0), "ad_network_id") + " " + Field(Report(report, 0), "result") + " " + Field(Report(report, 0), "no_fill_reason"));
        assertEquals("unity_ads not_filled no_fill", Field(Report(report, 1), "ad_network_id") + " " + Field(Report(report, 1), "result") + " " + Field(Report(report, 1), "no_fill_reason"));
        assertEquals("true", Field(report.body, "waterfall_completely_executed"));
        // and the unit asks for a new waterfall
        host.Received("ads/ads-request/", 4);
    }

    @Test
    public void AnItemThatDoesNotAnswerInTimeTimesOutAndTheWaterfallMovesOn() throws Exception
    {
        // A timeout of 0 ends before any network can answer
        String slowAppLovin = Item("applovin", "waterfall", 3.0, "{\"zone_id\": \"\", \"timeout\": 0}");
        Host host = Start(Config(slowAppLovin + ", " + UNITY_INT, UNITY_REW, UNITY_BAN));
        host.Init(3);

        AlmadaMediator.GetInstance().LoadAd("int");
        host.Await("OnInterstitialLoaded int unity_ads");
        MediationServer.Received report = host.Received("ads/waterfall-report/", 1).get(0);
        // The timed-out item is reported not filled with reason timeout, and the next one, Unity
        // Ads at 2.0, is selected.
        assertEquals("not_filled timeout", Field(Report(report, 0), "result") + " " + Field(Report(report, 0), "no_fill_reason"));
        assertEquals("selected", Field(Report(report, 1), "result"));
    }

    @Test
    public void TheSecondAuctionRunsAfterTheWaterfallWithAnUpliftedFloor() throws Exception
    {
        // AdMob's item is priced 0.5, below AppLovin's 3.0, and flagged as a second auction.
        String admob = "{\"ad_network_id\": \"google_ad_mob\", \"type\": \"waterfall\", \"price\": 0.5, \"waterfall_second_auction\": true,"
                + " \"config\": {\"ad_unit_id\": \"ca-app-pub-1/int\", \"timeout\": 30}}";
        Host host = Start(Config(APPLOVIN_INT + ", " + admob, UNITY_REW, UNITY_BAN));
        host.Init(3);

        AlmadaMediator.GetInstance().LoadAd("int");
        host.Await("OnInterstitialLoaded int google_ad_mob");
        MediationServer.Received report = host.Received("ads/waterfall-report/", 1).get(0);
        // The second auction ad takes over as selected, and AppLovin's ad, though higher, is kept
        // as cached.
        assertEquals("applovin cached", Field(Report(report, 0), "ad_network_id") + " " + Field(Report(report, 0), "result"));
        assertEquals("google_ad_mob selected", Field(Report(report, 1), "ad_network_id") + " " + Field(Report(report, 1), "result"));

        // The floor is the selected bid of 3.0 raised by the unit's 10 % uplift, and the
        // impression pays it
        AdNetworksManager.GetInstance().ShowAd("int");
        // 3.0 plus 10 % is 3.3; Await matches by prefix, so "3.3" also covers a longer decimal
        // form of it.
        host.Await("OnInterstitialImpressionDataLoaded int google_ad_mob 3.3");
        assertEquals(3.3, Report(host.Received("ads/delivery-report/", 1).get(0), 0).get("price").getAsDouble(), 1e-6);
    }

    @Test
    public void ASecondAuctionOfANetworkThatIsNotRegisteredIsSkipped() throws Exception
    {
        // Pangle is not among the config's four networks.
        String pangle = "{\"ad_network_id\": \"pangle\", \"type\": \"waterfall\", \"price\": 0.5, \"waterfall_second_auction\": true,"
                + " \"config\": {\"placement_id\": \"pangle-int\", \"timeout\": 30}}";
        Host host = Start(Config(APPLOVIN_INT + ", " + pangle, UNITY_REW, UNITY_BAN));
        host.Init(3);

        AlmadaMediator.GetInstance().LoadAd("int");
        // The unit still loads and shows AppLovin's ad.
        host.Await("OnInterstitialLoaded int applovin");
        AdNetworksManager.GetInstance().ShowAd("int");
        host.Await("OnInterstitialClosed int applovin");
    }

    @Test
    public void AFailedAdsRequestAfterACloseDoesNotBlockTheNextLoad() throws Exception
    {
        Host host = Start(Config(APPLOVIN_INT, UNITY_REW, UNITY_BAN));
        host.Init(3);
        AlmadaMediator.GetInstance().LoadAd("int");
        host.Await("OnInterstitialLoaded int applovin");

        // The delivery report and the ads request that follow the close both fail
        com.cybetix.almadaplugin.Utility.UtilityClass.GetInstance().SetServerUrl(host.server.Url() + "gone/");
        AdNetworksManager.GetInstance().ShowAd("int");
        host.Await("OnInterstitialClosed int applovin");
        // The failed ads request is awaited before the address is restored, so that request cannot
        // reach the real server.
        host.AwaitLog("[ALMADA] adResponse failed", 1);
        com.cybetix.almadaplugin.Utility.UtilityClass.GetInstance().SetServerUrl(host.server.Url());

        // The next load is refused while the unit has no new waterfall, and asks for one
        int loads = host.Count("OnInterstitialLoaded int applovin");
        AlmadaMediator.GetInstance().LoadAd("int");
        TestSupport.WaitFor("a second load", () -> host.Count("OnInterstitialLoaded int applovin") > loads);
    }

    @Test
    public void EcpmHistoryIsKeptAcrossSessionsAndSentWithAdsRequests() throws Exception
    {
        Host host = Start(Config(APPLOVIN_INT, UNITY_REW, UNITY_BAN));
        host.Init(3);
        AlmadaMediator.GetInstance().LoadAd("int");
        host.Await("OnInterstitialLoaded int applovin");
        AdNetworksManager.GetInstance().ShowAd("int");
        host.Await("OnInterstitialClosed int applovin");
        // Four successes: three from Init and one after the close, whose ecpm the next session
        // should see.
        host.AwaitLog("[ALMADA] adResponse success", 4);
        // Stopped here because Start replaces m_host, so TearDown stops only the second Host.
        host.Stop();

        // Start resets the singletons, but the ECPM history outlives them.
        Host nextSession = Start(Config(APPLOVIN_INT, UNITY_REW, UNITY_BAN));
        nextSession.Init(3);
        for (MediationServer.Received request : nextSession.Received("ads/ads-request/", 3))
        {
            // Only "int" delivered an ad; for the others get returns null, which String.valueOf
            // turns into "null".
            String expected = Field(request.body, "ad_unit_id").equals("int") ? "[\"3.000000\"]" : "null";
            assertEquals(expected, String.valueOf(request.body.get("historical_ecpms")));
        }
    }

    @Test
    public void TheLoggerDelegateReceivesThePluginsLines() throws Exception
    {
        Host host = Start(Config(APPLOVIN_INT, UNITY_REW, UNITY_BAN));
        host.Init(3);

        // The init URL is logged with the server's own address, so it is built from the URL that
        // Host set.
        assertTrue(host.logs.contains("[ALMADA] Init request url:" + host.server.Url() + "ads/config/app/app-1/init"));
        assertTrue(host.logs.contains("[UNITYADS] Initialised SDK"));
        assertTrue(host.logs.contains("[ALMADA] All Networks Ready, Initialising system"));
    }

    @Test
    public void UnitTestModeSendsTheTestHeadersAndAdjustsBidPrices() throws Exception
    {
        String vungleBid = Item("vungle", "bid", 2.5, "{\"placement_id\": \"VUNGLE_INT\"}");
        Host host = Start(Config(vungleBid, UNITY_REW, UNITY_BAN));
        // After Start, since the Host constructor turns unit test mode off.
        com.cybetix.almadaplugin.Utility.UtilityClass.GetInstance().SetUnitTestMode(true, true);
        // One code per request kind: init, waterfall report and delivery report, each checked in
        // the headers below.
        com.cybetix.almadaplugin.Utility.UtilityClass.GetInstance().SetUnitTestCodes("init-200", "wf-200", "delivery-200");
        host.Init(3);

        AlmadaMediator.GetInstance().LoadAd("int");
        // Vungle's bid of 2.5 arrives as 0.01 under this mode, and the delivery report carries the
        // same price.
        host.Await("OnInterstitialLoaded int vungle 0.01");
        AdNetworksManager.GetInstance().ShowAd("int");
        host.Await("OnInterstitialClosed int vungle");

        assertEquals("true init-200", Headers(host.Received("ads/config/app/app-1/init", 1).get(0)));
        assertEquals("true wf-200", Headers(host.Received("ads/waterfall-report/", 1).get(0)));
        assertEquals("true delivery-200", Headers(host.Received("ads/delivery-report/", 1).get(0)));
        assertEquals(0.01, Report(host.Received("ads/delivery-report/", 1).get(0), 0).get("price").getAsDouble(), 1e-6);
    }

    private static String Headers(MediationServer.Received request)
    {
        // Both header values joined by a space; an absent header prints as null.
        return request.headers.get("x-test-fake") + " " + request.headers.get("x-test-code");
    }

    @Test
    public void BiddingTokensAreListedAndClearingKeepsTheSelectedAd() throws Exception
    {
        // Unity Ads' first ad unit has no bidding placement: its token is not listed
        String config = Config(APPLOVIN_INT, UNITY_REW, UNITY_BAN);
        // Cuts the config at the Unity Ads entry so the replacement touches only that network's
        // units.
        int unity = config.indexOf("\"unity_ads\"");
        // replaceFirst hits the first unit after the cut, "int", leaving the Unity Ads "rew" and
        // "ban" placements in place.
        Host host = Start(config.substring(0, unity) + config.substring(unity).replaceFirst("\\[\\{\"placement_id\": \"bp-int\"}]", "[]"));
        host.Init(3);

        AdNetworksManager.GetInstance().GetAdNetworkBiddingTokens();
        // AppLovin reports the fixed token "server-to-server"; Vungle's must be present and not
        // null.
        assertTrue(host.logs.contains("[ALMADA] adNetworkName: applovin Bidding Token: server-to-server"));
        assertTrue(host.logs.stream().anyMatch(line -> line.startsWith("[ALMADA] adNetworkName: vungle Bidding Token: ") && !line.endsWith("null")));

        AlmadaMediator.GetInstance().LoadAd("int");
        host.Await("OnInterstitialLoaded int applovin");
        // Clearing here still leaves the loaded ad showable, and its delivery report is still
        // sent.
        AdNetworksManager.GetInstance().ForceClearLoadedAdsInfo();
        AdNetworksManager.GetInstance().ShowAd("int");
        host.Await("OnInterstitialClosed int applovin");
        host.Received("ads/delivery-report/", 1);
    }
}
