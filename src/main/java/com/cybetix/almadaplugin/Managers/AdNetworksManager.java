/*
 * Mediates ad loading across several network adapters for each ad unit. It starts the adapters
 * from the app init response, asks the server for a waterfall per ad unit, then walks that
 * waterfall, trying bidding items first, then priced items, and optionally a second auction that
 * tries to beat the current selection. Loaded ads go into CacheManager, whose selected ad is the
 * one shown and reported. Adapter events come back through the callback methods here, which record
 * timings, choose the next item to load, send waterfall and delivery reports over HTTP, and then
 * forward the event to external listeners. Per-unit state lives in keyed maps that each new ads
 * response resets, so Init must run before any load, show or callback.
 */
package com.cybetix.almadaplugin.Managers;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.cybetix.almadaplugin.AdUnitsInit.AlmadaAdUnitsInitRequest;
import com.cybetix.almadaplugin.AlmadaAdsHTTPRequest;
import com.cybetix.almadaplugin.AlmadaMediator;
import com.cybetix.almadaplugin.Callbacks.IAdNetworkCallbacks;
import com.cybetix.almadaplugin.Callbacks.IAlmadaBannerAdCallbacks;
import com.cybetix.almadaplugin.Callbacks.IAlmadaInterstitialAdCallbacks;
import com.cybetix.almadaplugin.Callbacks.IAlmadaRewardedAdCallbacks;
import com.cybetix.almadaplugin.Data.AdNetworkData;
import com.cybetix.almadaplugin.Data.AdResponseData;
import com.cybetix.almadaplugin.Data.AdsRequestData;
import com.cybetix.almadaplugin.Data.AlmadaAdInfo;
import com.cybetix.almadaplugin.Data.SelectedAdNetworkInfo;
import com.cybetix.almadaplugin.Data.WaterfallReporting.WaterfallReportRequestData;
import com.cybetix.almadaplugin.DeliveryReport.AlmadaAdsDeliveryReportRequest;
import com.cybetix.almadaplugin.InitRequest.AppInitResponseData;
import com.cybetix.almadaplugin.Utility.AlmadaLogger;
import com.cybetix.almadaplugin.Utility.DeviceUtils;
import com.cybetix.almadaplugin.Utility.TimeBasedProcessHandler;
import com.cybetix.almadaplugin.Utility.UtilityClass;
import com.cybetix.almadaplugin.WaterfallReport.AlmadaAdsWaterfallReportRequest;
import com.cybetix.almadaplugin.adNetworks.AdNetwork;
import com.cybetix.almadaplugin.adNetworks.AmazonNetwork;
import com.cybetix.almadaplugin.adNetworks.AppLovinNetwork;
import com.cybetix.almadaplugin.adNetworks.AppicAdsNetwork;
import com.cybetix.almadaplugin.adNetworks.ChartBoostNetwork;
import com.cybetix.almadaplugin.adNetworks.FacebookNetwork;
import com.cybetix.almadaplugin.adNetworks.FyberNetwork;
import com.cybetix.almadaplugin.adNetworks.GoogleAdManagerNetwork;
import com.cybetix.almadaplugin.adNetworks.GoogleAdMobNetwork;
import com.cybetix.almadaplugin.adNetworks.InMobiNetwork;
import com.cybetix.almadaplugin.adNetworks.IronSourceNetwork;
import com.cybetix.almadaplugin.adNetworks.MintegralNetwork;
import com.cybetix.almadaplugin.adNetworks.NeftaNetwork;
import com.cybetix.almadaplugin.adNetworks.PangleNetwork;
import com.cybetix.almadaplugin.adNetworks.SmaatoNetwork;
import com.cybetix.almadaplugin.adNetworks.UnityAdsNetwork;
import com.cybetix.almadaplugin.adNetworks.VungleNetwork;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Registers itself as the network, interstitial, rewarded and banner listener of every adapter it
 * starts, so every adapter event passes through the methods below before reaching the external
 * listeners.
 */
public class AdNetworksManager implements IAdNetworkCallbacks, IAlmadaInterstitialAdCallbacks, IAlmadaRewardedAdCallbacks, IAlmadaBannerAdCallbacks
{
    /**
     * Created lazily by GetInstance on first use and then reused for every later call.
     */
    private static AdNetworksManager s_instance;
    /**
     * Fallback wait in milliseconds before the first ads requests. AdNetworkInitialised uses it
     * when the server's ad_networks_init_timeout is 0, since 0 * 1000 would otherwise post the
     * fallback with no delay.
     */
    private final int INIT_TIME_OUT = 16000;
    /**
     * Counts AdNetworkInitialised calls from adapters that report themselves initialised.
     * AreAllNetworksReady compares it with the size of the init response's network list, and that
     * size includes entries that had no adapter and were skipped in Init.
     */
    private int m_networksInitialised;
    /**
     * Latches to true the first time DoAdsRequestAndInitCallbacks runs. The startup ads requests
     * and the init success callback therefore happen once, even when both the all-ready path and
     * the timeout path reach it.
     */
    private boolean m_adNetworksInitialised;
    private AlmadaAdUnitsInitRequest.IAlmadaAdUnitsInitResponseCallbacks m_initCallback;
    private Activity m_unityActivity;
    private ImageView m_bannerParent;
    /**
     * Adapters actually started by Init, keyed by ad_network_id. Every waterfall item is resolved
     * through this map, so an item naming a network without an adapter resolves to null and is
     * skipped by the walk.
     */
    private Map<String, AdNetwork> m_adNetworks;
    private IAlmadaInterstitialAdCallbacks m_interstitialCallbacksExternal;
    private IAlmadaRewardedAdCallbacks m_rewardedCallbacksExternal;
    private IAlmadaBannerAdCallbacks m_bannerCallbacksExternal;
    /**
     * For each ad unit id, one AdNetworkData per initialised network that serves the unit. Built
     * in AdNetworkInitialised; DoAdRequest then stores the ads response in every entry of the
     * list, so all entries of a unit share one response object.
     */
    private Map<String,ArrayList<AdNetworkData>> m_adUnitToPlacements;
    /**
     * True when LoadAd answered from the selected or cached ad, or declined, while a new ads
     * response was expected. ResetDataWhenDoingNewAdsRequest clears it and runs LoadAd again
     * against the fresh response.
     */
    private Map<String,Boolean> m_adLoadedFromCache;
    /**
     * Set when a full-screen ad closes and when a banner from the current response loads, meaning
     * a new ads response is expected. Reset to false once that response arrives. LoadAd reads it
     * so it does not walk a waterfall that is about to be replaced.
     */
    private Map<String,Boolean> m_adRequestInProgress;
    /**
     * Set when a full-screen bid ad loads and the walk restarts from the top; cleared for each new
     * ads response.
     */
    private Map<String,Boolean> m_bidAdLoaded;
    /**
     * Whether the second-auction item has answered, by loading or failing, for the current
     * response. While it is false and the auction has started, IsAdAvailable returns true and
     * waits instead of loading further items.
     */
    private Map<String,Boolean> m_secondAuctionResponseReceived;
    /**
     * Set by LoadAdNetwork when a second-auction entry is loaded. This limits the second auction
     * to once per ads response. ResetDataWhenDoingNewAdsRequest and ForceClearLoadedAdsInfo clear
     * it.
     */
    private Map<String,Boolean> m_secondAuctionHasRun;
    /**
     * Holds the selected ad per unit, which ShowAd displays and reports use, plus loaded backups.
     * Init creates a new one, so anything stored earlier is dropped.
     */
    private CacheManager m_cacheManager;
    private HistoricalECPMsManager m_historicalECPMsManager;
    /**
     * Each waterfall item started for a unit in the current response, in load order and unique by
     * waterfallId. Response times, timeout and loaded flags, and report data are all found here by
     * waterfall item id.
     */
    private Map<String,ArrayList<SelectedAdNetworkInfo>> m_selectedAdNetworkInfoMap;
    /**
     * Whether the waterfall report for the unit's current response has gone out.
     * SendWaterfallReport sets it before sending, so a response is reported at most once. A new
     * response clears it.
     */
    private Map<String,Boolean> m_waterfallReportSent;
    /**
     * Set by OnAdLoadedAndBestAdSelected. LoadAd checks it so its end-of-walk fallback does not
     * fire the loaded callback a second time for the same response.
     */
    private Map<String,Boolean> m_adLoadedFired;
    /**
     * Whether a delivery report was already sent for the unit. A further report for an ad that did
     * not come from the second auction, sent while this is true, is marked as a redelivery.
     */
    private Map<String,Boolean> m_deliveryReportSent;
    public boolean IsTestMode = false;
    private AppInitResponseData m_appInitResponseData;
    /**
     * Non-null once the init fallback has been posted, so later AdNetworkInitialised calls do not
     * post another one.
     */
    private Handler m_initDelayHandler = null;
    private boolean m_sendWaterfallReportFromEditor = false;
    /**
     * Created together with the manager rather than in Init. SetConsent can therefore run before
     * Init, and Init applies the stored consent to each adapter as it wires it up.
     */
    private ConsentManager m_consentManager = new ConsentManager();

    /**
     * Returns the shared manager, creating it on the first call. Callers that reach the manager
     * only through here all share the same per-unit state.
     */
    public static AdNetworksManager GetInstance()
    {
        if (s_instance == null) { s_instance = new AdNetworksManager();}
        return s_instance;
    }


    /**
     * Selects which items one IsAdAvailable pass may load. BIDDING allows only items typed "bid",
     * and WATERFALL allows only the other items.
     */
    public enum AdType
    {
        WATERFALL,
        BIDDING,
        NONE
    }


    /**
     * Whether an HTTP ads request is in flight for the unit. DoAdRequest refuses to start a second
     * request while this is true, and both response callbacks reset it to false.
     */
    private HashMap<String,Boolean> m_adRequestStatusMap = new HashMap<>();
    /**
     * Whether the last ads request for the unit failed. LoadAd uses it to decide whether a load
     * attempted while a new response is expected should also trigger a fresh ads request.
     */
    private HashMap<String,Boolean> m_adRequestFailedMap = new HashMap<>();
    /**
     * Delivery report sequence number per ads request id. It is 0 for the first report of an id
     * and grows by one with each further report for the same id.
     */
    private HashMap<String,Integer> m_adResponseIdToDeliverySequenceIdMap = new HashMap<>();
    
    /**
     * Maps server network ids to adapter objects. There is one object per id, created along with
     * the manager, so a second Init call reuses the same adapter instances.
     */
    private HashMap<String,AdNetwork> m_adNetworkNameToAdNetwork = new HashMap<String, AdNetwork>()
    {{
        put("vungle",new VungleNetwork());
        put("amazon",new AmazonNetwork());
        put("smaato",new SmaatoNetwork());
        put("mintegral",new MintegralNetwork());
        put("google_ad_mob",new GoogleAdMobNetwork());
        put("google_ad_manager",new GoogleAdManagerNetwork());
        put("chartboost",new ChartBoostNetwork());
        put("applovin",new AppLovinNetwork());
        put("pangle",new PangleNetwork());
        put("ironsource",new IronSourceNetwork());
        put("unity_ads",new UnityAdsNetwork());
        put("inmobi",new InMobiNetwork());
        put("appicad",new AppicAdsNetwork());
        put("digital_turbine",new FyberNetwork());
        put("facebook",new FacebookNetwork());
        put("nefta",new NeftaNetwork());
    }};

    /**
     * Only the adapter registry is created here. The per-unit maps and the cache and eCPM managers
     * are created in Init, so the loading, reporting and callback paths depend on Init having run
     * first.
     */
    public AdNetworksManager()
    {
        m_adNetworks = new HashMap<>();
    }


    /**
     * Initialises the AdNetworkManager and the ad networks from the app init response
     */
    public void Init(Activity unityActivity, AppInitResponseData appInitResponseData, ImageView bannerParent,
                     AlmadaAdUnitsInitRequest.IAlmadaAdUnitsInitResponseCallbacks initCallback) {
        // Stores the activity, banner container and init response, then builds fresh per-unit maps
        // and managers. Any state from an earlier Init is replaced, while the adapter objects and
        // the ConsentManager are kept.
        m_initCallback = initCallback;

        m_unityActivity = unityActivity;

        m_bannerParent = bannerParent;

        m_appInitResponseData = appInitResponseData;

        m_adUnitToPlacements = new HashMap<String,ArrayList<AdNetworkData>>();
        m_selectedAdNetworkInfoMap = new HashMap<String,ArrayList<SelectedAdNetworkInfo>>();
        m_secondAuctionHasRun = new HashMap<>();
        m_secondAuctionResponseReceived = new HashMap<>();
        m_waterfallReportSent = new HashMap<>();
        m_cacheManager = new CacheManager();
        m_historicalECPMsManager = new HistoricalECPMsManager(m_unityActivity);
        m_adLoadedFromCache = new HashMap<>();
        m_adRequestInProgress = new HashMap<>();
        m_bidAdLoaded = new HashMap<>();
        m_adLoadedFired = new HashMap<>();
        m_deliveryReportSent = new HashMap<>();

        // Gets the device IFA
        DeviceUtils.getDeviceIFA(m_unityActivity);

        // Get index of ad network with the greatest number of ad units
        int adNetworkWithMostAdUnitsIndex = GetIndexOfAdNetworkWithMostAdUnits();

        // Sets the cache limit for the different ad units
        for(int adUnitIndex = 0; adUnitIndex < m_appInitResponseData.ad_networks.get(adNetworkWithMostAdUnitsIndex).ad_units.size(); adUnitIndex++)
        {
            // Limits are read only from the network that lists the most ad units. A unit listed
            // only by other networks gets no limit here. When several networks tie, the first of
            // them is used because the comparison is strict.
            m_cacheManager.SetCacheLimit(m_appInitResponseData.ad_networks.get(adNetworkWithMostAdUnitsIndex).ad_units.get(adUnitIndex).id,
                    m_appInitResponseData.ad_networks.get(adNetworkWithMostAdUnitsIndex).ad_units.get(adUnitIndex).max_cached_items);
        }

        // Init ad networks
        for(int adNetworkIndex = 0; adNetworkIndex < m_appInitResponseData.ad_networks.size(); adNetworkIndex++)
        {
            // The server id is both the lookup key in the adapter registry and the key under which
            // the adapter is registered, so later callbacks naming that id reach this same object.
            String adNetworkName = m_appInitResponseData.ad_networks.get(adNetworkIndex).ad_network_id;
            AdNetwork adNetworkObject = m_adNetworkNameToAdNetwork.get(adNetworkName);

            // A network without an adapter is skipped and never registered, but it still counts
            // toward the total that AreAllNetworksReady waits for.
            if(adNetworkObject == null)
            {
                continue;
            }

            // All four listeners point back at this manager, so loads, failures, shows and
            // impressions from every adapter are handled by the interface methods below.
            adNetworkObject.SetAdNetworkCallbackListener(this);
            adNetworkObject.SetInterstitialAdCallbackListener(this);
            adNetworkObject.SetRewardedAdCallbackListener(this);
            adNetworkObject.SetBannerAdCallbackListener(this);
            adNetworkObject.SetAdNetworkName(m_appInitResponseData.ad_networks.get(adNetworkIndex).ad_network_id);
            adNetworkObject.SetBannerParent(m_bannerParent);
            adNetworkObject.SetAdUnits(m_appInitResponseData.ad_networks.get(adNetworkIndex).ad_units);

            // Consent is pushed only if it was stored earlier. Otherwise a later SetConsent call
            // pushes it to the adapters that are registered by then.
            if(m_consentManager.IsConsentReady())
            {
                adNetworkObject.SetUserConsent(m_consentManager.GetConsent(), m_consentManager.GetConsentString());
            }

            // The adapter is registered before its own Init runs, so an AdNetworkInitialised
            // callback raised during that Init already finds it in m_adNetworks.
            m_adNetworks.put(m_appInitResponseData.ad_networks.get(adNetworkIndex).ad_network_id,adNetworkObject);

            // The app id and key come from the network's bidding config. Readiness is reported
            // back through AdNetworkInitialised.
            adNetworkObject.Init(m_unityActivity, m_appInitResponseData.ad_networks.get(adNetworkIndex).bidding_app_config.app_id,
                    m_appInitResponseData.ad_networks.get(adNetworkIndex).bidding_app_config.GetAppKey(adNetworkName));
        }
    }

    /**
     * Sets the user consent to the given value
     */
    public void SetConsent(boolean userConsent, String consentString) {

        // Set the consent within the manager
        m_consentManager.SetConsent(userConsent, consentString);

        // Consent is stored before the adapter loop. Adapters that Init registers later receive it
        // from the ConsentManager when it reports itself ready.
        AlmadaLogger.GetInstance().Log("[ALMADA] Consent has been set to " + userConsent + " " + consentString);

        // Set the consent within the ad networks
        if(m_adNetworks == null || m_adNetworks.size() == 0) { return; }

        // Pushes the new values to each adapter registered so far. Before Init, the registry is
        // empty and the method returned above.
        for(AdNetwork network : m_adNetworks.values())
        {
            network.SetUserConsent(userConsent, consentString);
        }
    }


    /**
     * Returns the position of the network with the longest ad_units list. Ties keep the earliest
     * position, and an empty network list returns 0. Example: unit counts [2, 5, 5] return 1.
     */
    private int GetIndexOfAdNetworkWithMostAdUnits()
    {
        int biggestArrayIndex = 0;
        int biggestArrayNumber = 0;

        for(int i = 0; i < m_appInitResponseData.ad_networks.size(); i++)
        {
            if(m_appInitResponseData.ad_networks.get(i).ad_units.size() > biggestArrayNumber)
            {
                biggestArrayNumber = m_appInitResponseData.ad_networks.get(i).ad_units.size();
                biggestArrayIndex = i;
            }
        }

        return biggestArrayIndex;
    }


    /**
     * Exposes the manager's ConsentManager, so callers can read the consent that SetConsent
     * stored.
     */
    public ConsentManager GetConsent()
    {
        return m_consentManager;
    }


    /**
     * Interstitial callbacks external
     * @param interstitialCallbacks - the interstitial callback reference
     */
    public void SetInterstitialCallbacksListenerExternal(IAlmadaInterstitialAdCallbacks interstitialCallbacks)
    {
        m_interstitialCallbacksExternal = interstitialCallbacks;
    }

    /**
     * The stored listener receives rewarded load, show, reward and report events. Every forward
     * checks for null, so leaving it unset only drops those events.
     */
    public void SetRewardedCallbacksListenerExternal(IAlmadaRewardedAdCallbacks rewardedCallbacks)
    {
        m_rewardedCallbacksExternal = rewardedCallbacks;
    }

    public void SetBannerCallbacksListenerExternal(IAlmadaBannerAdCallbacks bannerCallbacks)
    {
        m_bannerCallbacksExternal = bannerCallbacks;
    }


    /**
     * Returns the first started entry whose AdNetworkData holds a response. Every AdNetworkData of
     * a unit receives the same response, so once a response exists this is the first entry started
     * for it. SendAdLoadFailedEvent reports with it.
     */
    private SelectedAdNetworkInfo GetSelectedAdNetworkWithResponseData(String adUnit)
    {
        // Returns null if selected ad networks are null
        if(m_selectedAdNetworkInfoMap.get(adUnit) == null) { return null; }

        // Iterate through each selected network
        for(SelectedAdNetworkInfo selected : m_selectedAdNetworkInfoMap.get(adUnit))
        {
            // Checks to see if the selected network has response data
            if(selected.adNetworkData.responseData != null)
            {
                return selected;
            }
        }

        return null;
    }


    /**
     * Returns the unit's first AdNetworkData that holds a response. Null means no ads response has
     * arrived yet; IsAdAvailable treats that as nothing to load, and IsAdFromPreviousRequest
     * treats it as a stale ad.
     */
    private AdNetworkData GetAdNetworkWithResponseData(String adUnit)
    {
        if(m_adUnitToPlacements == null || m_adUnitToPlacements.get(adUnit) == null) { return null; }

        for(AdNetworkData adNetworkData : m_adUnitToPlacements.get(adUnit))
        {
            if(adNetworkData.responseData != null )
            {
                return adNetworkData;
            }
        }

        return null;
    }

    /**
     * Returns the ads request id of the unit's current response. An ad whose own request id
     * differs from it belongs to an earlier response.
     */
    private String GetAdsRequestIdFromAdNetworkWithResponseData(String adUnit)
    {
        if(m_adUnitToPlacements == null || m_adUnitToPlacements.get(adUnit) == null) { return null; }

        for(AdNetworkData adNetworkData : m_adUnitToPlacements.get(adUnit))
        {
            if(adNetworkData.responseData != null && adNetworkData.responseData.ads_request_id != null)
            {
                return adNetworkData.responseData.ads_request_id;
            }
        }

        return null;
    }

    /**
     * Finds the started entry whose adapter has the given name. If one waterfall holds several
     * items from the same network, the first started entry is returned, and IsAdAvailable resumes
     * after its stored index.
     */
    private SelectedAdNetworkInfo GetSelectedAdNetworkByName(String adUnit, String adNetworkName)
    {
        // Returns null if selected ad networks are null
        if(m_selectedAdNetworkInfoMap.get(adUnit) == null) { return null; }

        // Iterate through the selected networks from the selected ad unit
        for(SelectedAdNetworkInfo selected : m_selectedAdNetworkInfoMap.get(adUnit))
        {
            // Check to see if the found network matches
            if(selected.adNetwork.AdNetworkName().equals(adNetworkName))
            {
                return selected;
            }
        }

        return null;
    }


    /**
     * Matches an adapter callback to its started entry through the waterfall item id carried in
     * the callback's ad info.
     */
    private SelectedAdNetworkInfo GetSelectedAdNetworkByWaterfallID(String adUnit, String waterfallId) {
        // Returns null if selected ad networks are null
        if(m_selectedAdNetworkInfoMap.get(adUnit) == null) { return null; }

        // Iterate through the selected networks from the selected ad unit
        for(SelectedAdNetworkInfo selected : m_selectedAdNetworkInfoMap.get(adUnit))
        {
            // Check to see if the found network matches
            if(selected.waterfallId.equals(waterfallId))
            {
                return selected;
            }
        }

        return null;
    }


    /**
     * Sets the visibility of all the banners
     * @param visibility - the new visibility of the banners
     */
    public void SetBannersVisible(final boolean visibility)
    {
        // Posted to the UI thread because Android views must be changed there. Visibility is set
        // on every registered adapter, not on one ad unit.
        m_unityActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                for (AdNetwork network : m_adNetworks.values()) {
                    network.SetBannersVisible(visibility);
                }

            }
        });
    }

    /**
     * Asks every registered adapter to destroy its banner on the UI thread. The selected ad kept
     * in CacheManager is left untouched.
     */
    public void DestroyBanner()
    {
        m_unityActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                for (AdNetwork network : m_adNetworks.values()) {
                    network.DestroyBanner();
                }

            }
        });

    }


    /**
     * Handles a load that produced no ad. It clears the mediator's loading flag, optionally sends
     * the waterfall report, and optionally starts a new ads request. It then forwards a failure,
     * whose ad info carries only the ad unit id, to the listener for the unit's type.
     */
    private void SendAdLoadFailedEvent(String adUnit, boolean sendWaterfallReport, boolean doAdsRequest)
    {

        AlmadaAdInfo failedLoadAdInfo = new AlmadaAdInfo();

        failedLoadAdInfo.adUnit = adUnit;

        AlmadaMediator.GetInstance().ResetLoading(adUnit);

        SelectedAdNetworkInfo selected = GetSelectedAdNetworkWithResponseData(adUnit);

        // The report is sent only when no ad is showing and an ads request has completed for the
        // unit, meaning its status is false. It is skipped while a request is in flight and before
        // the first request.
        if( !IsAdShowing(adUnit) && (m_adRequestStatusMap.get(adUnit) != null && !m_adRequestStatusMap.get(adUnit)))
        {
            if(sendWaterfallReport == true)
            {
                AlmadaLogger.GetInstance().Log("[ALMADA] Sending waterfall from fail event" + adUnit);
                SendWaterfallReport(selected, adUnit, false);
            }
        }

        // The new ads request is still subject to DoAdRequest's own in-flight guard, so a request
        // already running is not duplicated.
        if( !IsAdShowing(adUnit) && doAdsRequest == true)
        {
            AlmadaLogger.GetInstance().Log("[ALMADA] Doing Ads Request from fail event" + adUnit);
            DoAdRequest(adUnit);
        }

        // If the ad unit type is an interstitial
        if(AlmadaMediator.GetInstance().GetAdUnitType(adUnit).equals("interstitial")  && m_interstitialCallbacksExternal != null)
        {
            OnInterstitialFailedToLoad(failedLoadAdInfo);
        }

        // If the ad unit type is an rewarded
        else if (AlmadaMediator.GetInstance().GetAdUnitType(adUnit).equals("rewarded")  && m_rewardedCallbacksExternal != null)
        {
            OnRewardedAdFailedToLoad(failedLoadAdInfo);
        }

        // If the ad unit type is an banner
        else if (AlmadaMediator.GetInstance().GetAdUnitType(adUnit).equals("banner") && m_bannerCallbacksExternal != null)
        {
            OnBannerAdFailedToLoad(failedLoadAdInfo);
        }

        AlmadaLogger.GetInstance().Log("[ALMADA] Sending ad load failed to the C# " + adUnit);
    }


    /**
     * Adds the entry to the unit's started list unless an entry with the same waterfallId is
     * already there. Loading the same item again therefore keeps the first entry and its timings.
     */
    private void AddSelectedAdNetwork(String adUnit, SelectedAdNetworkInfo adNetworkInfo)
    {
        // Create a array list to add the ad network too if its null
        if(m_selectedAdNetworkInfoMap.get(adUnit) != null)
        {
            // Get the selected network info to store
            if(IsAdNetworkAlreadyAdded(adUnit, adNetworkInfo) == false)
            {
                m_selectedAdNetworkInfoMap.get(adUnit).add(adNetworkInfo);

                AlmadaLogger.GetInstance().Log("[ALMADA] Adding and trying to Load: " + adUnit +
                        " network: " + adNetworkInfo.adNetwork.AdNetworkName() + " bid: " + adNetworkInfo.bid +
                        " type: "+ adNetworkInfo.type +
                        " Ads_request_id: " + adNetworkInfo.adRequestId);
            }
        }
        else
        {
            // Adds a new array list to the map containing this element
            ArrayList<SelectedAdNetworkInfo> list = new ArrayList<>();

            list.add(adNetworkInfo);
            m_selectedAdNetworkInfoMap.put(adUnit,list);

            AlmadaLogger.GetInstance().Log("[ALMADA] Adding and trying to Load new: " + adUnit +
                    " network: " + adNetworkInfo.adNetwork.AdNetworkName() + " bid: " + adNetworkInfo.bid + " type: " + adNetworkInfo.type +
                    " Ads_request_id: " + adNetworkInfo.adRequestId);
        }
    }


    /**
     * Writes the same global index into every started entry of the unit. Whichever entry
     * GetSelectedAdNetworkByName finds later, the walk resumes one past globalNetworkPlacement.
     * Example: after loading item 3 while continuing, all entries hold 3 and the next pass starts
     * at 4.
     */
    private void SetGlobalNetworkPlacementIndexAndWaterfall(String adUnit, int globalNetworkPlacement)
    {
        if(m_selectedAdNetworkInfoMap.get(adUnit) == null) { return; }

        // Set the global network placement index so that the selected networks will remember its position in the wf
        for(SelectedAdNetworkInfo adNetwork : m_selectedAdNetworkInfoMap.get(adUnit))
        {
            adNetwork.globalWaterfallIndex = globalNetworkPlacement;
        }
    }


    /**
     * Compares entries by waterfallId only. It needs the unit's list to exist, which
     * AddSelectedAdNetwork checks before calling it.
     */
    private boolean IsAdNetworkAlreadyAdded(String adUnit, SelectedAdNetworkInfo adNetworkInfo)
    {
        // Iterate through the already stored selected networks
        for (SelectedAdNetworkInfo selected : m_selectedAdNetworkInfoMap.get(adUnit))
        {
            // Check to see if the stored selected matches the request to load
            if (selected.waterfallId.equals(adNetworkInfo.waterfallId))
            {
               return true;
            }
        }

        return false;
    }


    /**
     * Runs one pass over the unit's waterfall and starts at most one load. Returns true when a
     * load or second auction has started, or when a running second auction must be awaited.
     * Returns false when this pass found nothing to load. LoadAd runs a WATERFALL pass after a
     * BIDDING pass that returns false. The pass starts at 0 for a fresh walk, or one past the
     * stored entry's globalWaterfallIndex when continuing or after a second auction.
     */
    private boolean IsAdAvailable(final String adUnit, String adNetworkName, boolean isContinueCheckingWaterfall, boolean runSecondAuction, AdType TypeToLoad)
    {
        AlmadaLogger.GetInstance().Log("[ALMADA] loading adUnit: " + adUnit + " isContinueCheckingWaterfall: " + isContinueCheckingWaterfall + " adNetworkName: " + adNetworkName + " TypeToLoad: " + TypeToLoad + " runSecondAuction " + runSecondAuction);

        // Any AdNetworkData of the unit can serve here, because all of them hold the same
        // response.
        AdNetworkData loadedAd = GetAdNetworkWithResponseData(adUnit);

        // If loadedAd is null then we stop the load
        if(loadedAd == null)
        {
            AlmadaLogger.GetInstance().Log("[ALMADA] No Network With Response Data!");
            return false;
        }

        // Check to see if the selected network already exists, we use the ad network name to do this
        SelectedAdNetworkInfo alreadyStoredSelectedAdNetwork = GetSelectedAdNetworkByName(adUnit, adNetworkName);

        // Items are in server order, and positions in this list are the waterfall indexes stored
        // in the entries.
        List<AdResponseData.Waterfall> ads_request_items = loadedAd.responseData.waterfall;

        // Update this to match the current selected network index or to ZERO
        int currentNetworkToLoadIndex = 0;

        // If it is a second auction we only want to load that one
        if (runSecondAuction)
        {
            // Get second a second auction network
            AdNetwork secondAuctionNetwork = GetSecondAuctionAdNetwork(ads_request_items);

            // A missing map entry counts as not run. The cache-room test below skips the auction
            // once the cache holds the limit plus two; with a limit of 3, that is at 5 or more
            // cached ads.
            boolean secondAuctionhasRun = m_secondAuctionHasRun.get(adUnit) != null && m_secondAuctionHasRun.get(adUnit);

            // A selected ad flagged must_show blocks every second-auction path in this method.
            boolean mustShow = m_cacheManager.GetSelectedAd(adUnit) != null && m_cacheManager.GetSelectedAd(adUnit).mustShow;

            // Check to see if the second auction has already run or is null or hasn't been initialised etc.
            if (secondAuctionNetwork == null ||
                    secondAuctionhasRun == true ||
                    secondAuctionNetwork.IsInitialised() == false ||
                    m_cacheManager.GetCurrentCacheCount(adUnit) >= (m_cacheManager.GetCacheLimit(adUnit) + 2) ||
                    mustShow)
            {
                // If it has run we continue to load the rest of the step networks
                currentNetworkToLoadIndex = alreadyStoredSelectedAdNetwork.globalWaterfallIndex + 1;

                // A stored index at the last item leaves nothing to resume. Example: index 4 in a
                // five-item waterfall gives 5, which ends the pass with false.
                if(currentNetworkToLoadIndex >= ads_request_items.size())
                {
                    AlmadaLogger.GetInstance().Log("[ALMADA] Waterfall loop complete, second auction already tried or not available");
                    return false;
                }
                // Marks the walk as continuing, so the loop below writes the index it loads into
                // every stored entry.
                isContinueCheckingWaterfall = true;
            }
            else
            {
                // If it hasn't run then we start the second auction
                currentNetworkToLoadIndex = alreadyStoredSelectedAdNetwork.globalWaterfallIndex + 1;

                // Create second auction selected ad network info
                SelectedAdNetworkInfo secondAuctionInfo = GetSelectedAdNetworkInfoFromWaterfall(
                      null,
                        GetSecondAuctionAdNetworkIndex(ads_request_items,secondAuctionNetwork),
                        currentNetworkToLoadIndex,
                        GetAdNetworkWithResponseData(adUnit),
                        ads_request_items,
                        secondAuctionNetwork);

                // sendWf is true here, so a banner's second auction is delayed. The floor is the
                // current winner's bid plus the ad unit's uplift, or 0 when nothing is selected.
                LoadSecondAuction(secondAuctionInfo,
                        adUnit,true,
                        GetCurrentCPMFloor(adUnit,secondAuctionInfo.adNetwork.AdNetworkName(),-1f)
                        );
                return true;
            }
        }
        else if (!isContinueCheckingWaterfall || alreadyStoredSelectedAdNetwork == null)
        {
            // The method has just been started
            currentNetworkToLoadIndex = 0;
        }
        else
        {
            // If it is continuing checking the waterfall
            // It needs to get its current networks index and continue from there
            currentNetworkToLoadIndex = alreadyStoredSelectedAdNetwork.globalWaterfallIndex + 1;

            // Update the ad request items to the new ones
            ads_request_items = alreadyStoredSelectedAdNetwork.GetAdNetworkData().responseData.waterfall;

            // The list now comes from the stored entry's own response, which is older than the
            // current one when the entry was started before a newer response arrived. Past the end
            // of that list, only the second auction is left to try.
            if(currentNetworkToLoadIndex > ads_request_items.size())
            {
                AdNetwork secondAuctionNetwork = GetSecondAuctionAdNetwork(ads_request_items);

                boolean secondAuctionhasRun = m_secondAuctionHasRun.get(adUnit) != null && m_secondAuctionHasRun.get(adUnit);

                boolean mustShow = m_cacheManager.GetSelectedAd(adUnit) != null && m_cacheManager.GetSelectedAd(adUnit).mustShow;

                // Check to see if the second auction has already run or is null or hasn't been initialised etc.
                if (secondAuctionNetwork == null ||
                        secondAuctionhasRun == true ||
                        IsSecondAuctionAvailable(ads_request_items) == false ||
                        secondAuctionNetwork.IsInitialised() == false ||
                        m_cacheManager.GetCurrentCacheCount(adUnit) >= (m_cacheManager.GetCacheLimit(adUnit) + 2) ||
                        mustShow)
                {
                    // The walk is over: the list was used up and no second auction can run, so
                    // LoadAd falls back to the winner or reports a failure.
                    AlmadaLogger.GetInstance().Log("[ALMADA] Waterfall loop complete!");
                    return false;
                }

                // Create second auction selected ad network info
                SelectedAdNetworkInfo selectedInfo = GetSelectedAdNetworkInfoFromWaterfall(
                        null,
                        GetSecondAuctionAdNetworkIndex(ads_request_items,secondAuctionNetwork),
                        currentNetworkToLoadIndex,
                        loadedAd,
                        ads_request_items,
                        secondAuctionNetwork);

                // sendWf is false here, so even a banner's auction starts without delay. The entry
                // is built from the current response's data with the index taken from the stored
                // list.
                LoadSecondAuction(selectedInfo, adUnit,false,
                        GetCurrentCPMFloor(adUnit,selectedInfo.adNetwork.AdNetworkName(),-1f));
                return true;
            }
        }

        // Guards the loop against a response that carries no waterfall list.
        if(ads_request_items == null)
        {
            AlmadaLogger.GetInstance().Log("[ALMADA] No waterfalls no check");
            return false;
        }

        // Walks forward from the start index. The first item that passes every filter is loaded
        // and the method returns, so one call starts at most one load.
        for (int i = currentNetworkToLoadIndex; i < ads_request_items.size(); i++)
        {
            // Continue to next iteration if the network is missing, not initialised or already cached or selected
            AdNetwork currentNetwork = m_adNetworks.get(ads_request_items.get(i).ad_network_id);
            // A network that already has an ad cached or selected for the unit is not loaded again
            // in this walk.
            if (currentNetwork == null ||
                    !currentNetwork.IsInitialised() ||
                    m_cacheManager.IsAdNetworkAlreadyCachedOrSelected(adUnit, ads_request_items.get(i).ad_network_id))
                continue;

            // Skip second auction networks in the waterfall because they could already be running
            if (ads_request_items.get(i).waterfall_second_auction)
            {
                continue;
            }

            // Create selected ad network info
            SelectedAdNetworkInfo selectedInfo = GetSelectedAdNetworkInfoFromWaterfall(alreadyStoredSelectedAdNetwork, i, i, loadedAd, ads_request_items, currentNetwork);


            // Check if the ad is a bidding ad
            if (ads_request_items.get(i).type.equals("bid"))
            {
                // Skip if only waterfall ads are loaded,
                // or if the bidding networks are not ready to load (and, for non banners, the ad cannot be cached)
                if( TypeToLoad.equals(AdType.WATERFALL) ||
                        (
                                ((AlmadaMediator.GetInstance().GetAdUnitType(adUnit).equals("banner")) ?
                                        !IsBiddingAdNetworkReadyToLoad(ads_request_items, adUnit) :
                                        (
                                             !IsBiddingAdNetworkReadyToLoad(ads_request_items, adUnit) ||
                                             m_cacheManager.CanAdBeCached(adUnit, selectedInfo) == false
                                        )


                                )))
                {
                    // Bid items load only in the BIDDING pass, and only while some bid network is
                    // still untried. Banners skip the CanAdBeCached test, since a banner is marked
                    // shown as soon as it loads, while full-screen units also need cache room.
                    continue;
                }
            }
            else
            {
                // Only bidding ads are loaded in this pass
                if(TypeToLoad.equals(AdType.BIDDING))
                {
                    continue;
                }

                // If we have already selected a higher bid ad and this ad cannot be cached
                if(m_cacheManager.GetSelectedAd(adUnit) != null &&
                        m_cacheManager.GetSelectedAd(adUnit).type.equals("bid") &&
                        m_cacheManager.GetSelectedAd(adUnit).bid > ads_request_items.get(i).price &&
                        m_cacheManager.CanAdBeCached(adUnit,selectedInfo) == false)
                {
                    // Example: the selected bid ad is at 4.0, this item is priced 3.0, and the
                    // cache has no room for it. The item is skipped and the loop moves on.
                    AlmadaLogger.GetInstance().Log("[ALMADA] Currently selected bid ad is higher than the current waterfall ad: " +
                            ads_request_items.get(i).ad_network_id + " Bid " + ads_request_items.get(i).price + " index: " + i);
                    continue;
                }
                else if(m_cacheManager.GetSelectedAd(adUnit) != null && ((m_cacheManager.GetSelectedAd(adUnit).bid > ads_request_items.get(i).price) || m_cacheManager.GetSelectedAd(adUnit).isSecondAuction == true) &&
                        m_cacheManager.CanAdBeCached(adUnit,selectedInfo) == false &&
                        !AlmadaMediator.GetInstance().GetAdUnitType(adUnit).equals("banner"))
                {
                    // This also skips the item when the selected ad came from the second auction,
                    // whatever its price, as long as the unit is not a banner and the item cannot
                    // be cached.
                    AlmadaLogger.GetInstance().Log("[ALMADA] Ad cannot be cached skipping : " + ads_request_items.get(i).ad_network_id);
                    continue;
                }
            }

            // A missing map entry counts as not run.
            boolean SecondAuctionRun = m_secondAuctionHasRun.get(adUnit) != null ? m_secondAuctionHasRun.get(adUnit) : false;

            AlmadaLogger.GetInstance().Log("[ALMADA] adNetwork : " + currentNetwork.AdNetworkName() + " Bid: " +ads_request_items.get(i).price +
                " Type: " + ads_request_items.get(i).type
                        + "selectedAdNetworkInfo: " + selectedInfo.adNetwork.AdNetworkName());

            // If the selected ad beats this waterfall ad, run the second auction instead
            if (m_cacheManager.GetSelectedAd(adUnit) != null && (!SecondAuctionRun && IsSecondAuctionAvailable(ads_request_items) && m_cacheManager.GetSelectedAd(adUnit).mustShow == false
                    && m_cacheManager.GetSelectedAd(adUnit).bid > ads_request_items.get(i).price)
                    && !ads_request_items.get(i).type.equals("bid")
                    && m_cacheManager.GetCurrentCacheCount(adUnit) < (m_cacheManager.GetCacheLimit(adUnit) + 2))
            {
                // Only a non-bid item priced below a selected ad that is not must_show triggers
                // this, once per response and only with cache room. The floor is the item's own
                // price plus uplift. Example: selected 5.0, item 3.0, uplift 10 gives a floor of
                // 3.3.
                AdNetwork secondAuctionNetwork = GetSecondAuctionAdNetwork(ads_request_items);

                if (secondAuctionNetwork != null && secondAuctionNetwork.IsInitialised())
                {
                    // Create second auction selected ad network info
                    AdNetwork selectedNetwork = GetSecondAuctionAdNetwork(ads_request_items);

                    AlmadaLogger.GetInstance().Log("[ALMADA] ad lower than selected ad, will do second auction");

                    SelectedAdNetworkInfo secondAuctionInfo = GetSelectedAdNetworkInfoFromWaterfall(
                            null,
                            GetSecondAuctionAdNetworkIndex(ads_request_items, selectedNetwork),
                            i,
                            loadedAd,
                            ads_request_items,
                            selectedNetwork);

                    LoadSecondAuction(secondAuctionInfo, adUnit, false, GetCurrentCPMFloor(adUnit, secondAuctionInfo.adNetwork.AdNetworkName(), ads_request_items.get(i).price));
                    return true;
                }
                else
                {
                    // Without a usable second-auction adapter, the item itself is loaded below.
                    AlmadaLogger.GetInstance().Log("[ALMADA] second Auction null or not Initialised");
                }
            }
            else if (SecondAuctionRun == true && (m_secondAuctionResponseReceived.get(adUnit) == null || m_secondAuctionResponseReceived.get(adUnit) == false))
            {
                // The second auction is in progress, wait for its response
                AlmadaLogger.GetInstance().Log("[ALMADA] Second Auction In progress, waiting");
                // Returning true keeps LoadAd from falling back. The auction item's load or
                // failure callback resumes the walk later.
                return true;
            }

            // Only a continuing walk rewrites the stored indexes. A fresh walk's position is saved
            // in the new entry, which is built from i.
            if (isContinueCheckingWaterfall)
            {
                // Set the global network placement index so that the selected networks will remember its position in the wf
                SetGlobalNetworkPlacementIndexAndWaterfall(adUnit, i);
            }

            AlmadaLogger.GetInstance().Log("[ALMADA] Loading adNetworkName: " + currentNetwork.AdNetworkName() + " Type: " + ads_request_items.get(i).type + " Index: " + i + "/" + (ads_request_items.size() - 1));

            // A non-bid load receives the winner's bid plus uplift as its floor, or 0 when nothing
            // is selected. Bid loads ignore the floor in LoadAdNetwork.
            LoadAdNetwork(currentNetwork, alreadyStoredSelectedAdNetwork,i, adUnit, selectedInfo,loadedAd,
                    GetCurrentCPMFloor(adUnit,selectedInfo.adNetwork.AdNetworkName(),-1f));
            return true;
        }

        // The BIDDING pass ends here so LoadAd can run the WATERFALL pass. The end-of-waterfall
        // second auction below is reached only from a non-bidding pass.
        if (TypeToLoad.equals(AdType.BIDDING))
        {
            return false;
        }

        boolean mustShow = m_cacheManager.GetSelectedAd(adUnit) != null && m_cacheManager.GetSelectedAd(adUnit).mustShow;

        // At the end of the waterfall, the second auction runs once per request. It is skipped if
        // it already ran, if none is flagged, if its network is not registered or not initialised,
        // if the cache is at its limit plus 2, or if the selected ad must be shown.
        if (!((m_secondAuctionHasRun.get(adUnit) != null && m_secondAuctionHasRun.get(adUnit)) ||
                IsSecondAuctionAvailable(GetAdNetworkWithResponseData(adUnit).responseData.waterfall) == false ||
                GetSecondAuctionAdNetwork(GetAdNetworkWithResponseData(adUnit).responseData.waterfall) == null ||
                GetSecondAuctionAdNetwork(GetAdNetworkWithResponseData(adUnit).responseData.waterfall).IsInitialised() == false ||
                m_cacheManager.GetCurrentCacheCount(adUnit) >= (m_cacheManager.GetCacheLimit(adUnit) + 2) ||
                mustShow))
        {
            // All stored entries take the pass's start index, so a later continuation resumes one
            // past it.
            SetGlobalNetworkPlacementIndexAndWaterfall(adUnit, currentNetworkToLoadIndex);

            // Create second auction selected ad network info
            SelectedAdNetworkInfo selectedInfo = GetSelectedAdNetworkInfoFromWaterfall(
                    null,
                    GetSecondAuctionAdNetworkIndex(ads_request_items,
                            GetSecondAuctionAdNetwork(GetAdNetworkWithResponseData(adUnit).responseData.waterfall)),
                    currentNetworkToLoadIndex,
                    loadedAd,
                    ads_request_items,
                    GetSecondAuctionAdNetwork(GetAdNetworkWithResponseData(adUnit).responseData.waterfall));

            // sendWf is true, so a banner's second auction started here waits for the delay in
            // LoadSecondAuction.
            LoadSecondAuction(selectedInfo,
                    adUnit, true,
                    GetCurrentCPMFloor(adUnit,selectedInfo.adNetwork.AdNetworkName(),-1f));
            return true;
        }

        // False makes LoadAd fall back to the current winner, or report a load failure when
        // nothing is selected or cached.
        return false;
    }


    /**
     * Returns the banner refresh_interval of the unit under the named network when it is positive.
     * The first matching unit with a positive value wins; otherwise the result is 5.
     */
    private int GetAdunitTimeOutValue(String networkName, String unitId)
    {
        for ( int i = 0; i < m_appInitResponseData.ad_networks.size(); i++)
        {
            AppInitResponseData.AdNetwork adNetwork = m_appInitResponseData.ad_networks.get(i);

            if (adNetwork.ad_network_id.equals(networkName))
            {
                List<AppInitResponseData.AdUnit> adUnits = adNetwork.ad_units;

                for ( int x = 0; x < adUnits.size(); x++)
                {
                    if(unitId.equals(adUnits.get(x).id))
                    {
                        if(adUnits.get(x).banner_config.refresh_interval > 0)
                        {
                            return adUnits.get(x).banner_config.refresh_interval;
                        }
                    }
                }
            }
        }
        // Default to five
        return 5;
    }

    /**
     * Returns the unit's percentage_uplift under the named network when positive, else 0. If the
     * matching network lists no ad units, the result is 0 at once. GetCurrentCPMFloor applies this
     * percentage to the floor.
     */
    private float GetAdunitPercentageUplift(String networkName, String unitId)
    {
        for ( int i = 0; i < m_appInitResponseData.ad_networks.size(); i++)
        {
            AppInitResponseData.AdNetwork adNetwork = m_appInitResponseData.ad_networks.get(i);

            if (adNetwork.ad_network_id.equals(networkName))
            {
                List<AppInitResponseData.AdUnit> adUnits = adNetwork.ad_units;

                if(adUnits == null || adUnits.size() == 0)
                {
                    return 0f;
                }

                for ( int x = 0; x < adUnits.size(); x++)
                {
                    if(unitId.equals(adUnits.get(x).id))
                    {
                        if(adUnits.get(x).percentage_uplift > 0)
                        {
                            return adUnits.get(x).percentage_uplift;
                        }
                    }
                }
            }
        }

        return 0f;
    }


    /**
     * Lowers a proposed value by the unit's waterfall_placement_threshold percent, taken from the
     * first network that lists the unit. Example: 10 with a threshold of 20 gives 8. A network
     * with no ad units, reached before a match, returns the value unchanged.
     */
    public float GetWaterfallPlacementThreshold(String unitId, float proposedPlacementVal)
    {
        for ( int i = 0; i < m_appInitResponseData.ad_networks.size(); i++)
        {
            List<AppInitResponseData.AdUnit> adUnits =  m_appInitResponseData.ad_networks.get(i).ad_units;

            if(adUnits == null || adUnits.size() == 0)
            {
                return proposedPlacementVal;
            }


            for ( int x = 0; x < adUnits.size(); x++)
            {
                if(unitId.equals(adUnits.get(x).id))
                {
                    proposedPlacementVal = RemovePercentage(proposedPlacementVal,
                            adUnits.get(x).waterfall_placement_threshold);
                    return proposedPlacementVal;
                }
            }
        }
        return proposedPlacementVal;
    }


    /**
     * Returns the registered adapter of the first item flagged waterfall_second_auction. The
     * result is null when no item is flagged, when the flagged network has no adapter, or when the
     * list is empty.
     */
    private AdNetwork GetSecondAuctionAdNetwork(List<AdResponseData.Waterfall> ads_request_items)
    {
        for (int i = 0; i < ads_request_items.size(); i++)
        {
            if (ads_request_items.get(i).waterfall_second_auction)
            {
                return  m_adNetworks.get(ads_request_items.get(i).ad_network_id);
            }
        }
        
        return null;
    }

    /**
     * Looks in the current response for an item of the given network that is flagged as second
     * auction. LoadAdNetwork passes the answer to the adapter's LoadAd.
     */
    private boolean IsAdNetworkSecondAuction(String unitId, String adNetworkId)
    {
        AdNetworkData adNetworkData = GetAdNetworkWithResponseData(unitId);

        if(adNetworkData == null)
        {
            return false;
        }

        List<AdResponseData.Waterfall> ads_request_items = adNetworkData.responseData.waterfall;

        for (int i = 0; i < ads_request_items.size(); i++)
        {
            if (ads_request_items.get(i).ad_network_id.equals(adNetworkId) && ads_request_items.get(i).waterfall_second_auction)
            {
                return  true;
            }
        }

        return false;
    }


    /**
     * Returns the position of the first item whose adapter is the given object, compared by
     * reference. Returns 0 when no item matches, so item 0 is used by default.
     */
    private int GetSecondAuctionAdNetworkIndex(List<AdResponseData.Waterfall> ads_request_items, AdNetwork selectedNetwork)
    {
        int secondAuctionAdNetworkIndex = 0;
        for (int j = 0; j < ads_request_items.size(); j++)
        {
            // Get the second auction network
            AdNetwork currentNetwork = m_adNetworks.get(ads_request_items.get(j).ad_network_id);


            if (currentNetwork == selectedNetwork)
            {
                // If so we load the second auction winning network bid first
                secondAuctionAdNetworkIndex = j;
                break;
            }
        }
        return secondAuctionAdNetworkIndex;
    }


    /**
     * True when any item is flagged waterfall_second_auction, even if that network has no adapter.
     * GetSecondAuctionAdNetwork is checked separately for that case.
     */
    private boolean IsSecondAuctionAvailable(List<AdResponseData.Waterfall> ads_request_items)
    {
        for (int i = 0; i < ads_request_items.size(); i++)
        {
            if (ads_request_items.get(i).waterfall_second_auction)
            {
                return true;
            }
        }

        return false;
    }


    /**
     * Loads the given ad network
     * @param adNetwork - the ad network to make the load request to
     */
    private void LoadAdNetwork(final AdNetwork adNetwork,
                               final SelectedAdNetworkInfo selectedAdNetwork,
                               final int index,
                               final String adUnitId,
                               final SelectedAdNetworkInfo selectedAdNetworkInfo,
                               final AdNetworkData networkSelected,
                               final float currentCPMFloor)
    {
        // Loads one waterfall item through its adapter. The second-auction flag is set before the
        // load, so IsAdAvailable treats the auction as started even while its response is pending.
        if (selectedAdNetworkInfo.isSecondAuction)
        {
            m_secondAuctionHasRun.put(adUnitId, true);
        }

        // The entry is recorded before the UI-thread post, so the adapter's callbacks can find it
        // by waterfall item id as soon as they fire.
        AddSelectedAdNetwork(adUnitId, selectedAdNetworkInfo);

        m_unityActivity.runOnUiThread(new Runnable() {
            @Override
            public void run()
            {
                // If the found network object is a bidding network load bidding ad
                if(selectedAdNetworkInfo.type.equals("bid"))
                {
                    // A passed stored entry supplies its own AdNetworkData; otherwise the current
                    // response's data is used. Bid loads receive no CPM floor.
                    adNetwork.LoadAdBid(selectedAdNetwork == null? networkSelected : selectedAdNetwork.adNetworkData, index);
                }
                else
                {
                    adNetwork.LoadAd(selectedAdNetwork == null? networkSelected : selectedAdNetwork.adNetworkData, index,
                            currentCPMFloor, IsAdNetworkSecondAuction(adUnitId,adNetwork.AdNetworkName()));
                }

            }
        });
    }

    /**
     * Starts a prepared second-auction entry. The entry is passed as the stored entry, so its own
     * AdNetworkData is used and the index is recomputed from that entry's waterfall.
     */
    private void LoadSecondAuction(final SelectedAdNetworkInfo selectedAdNetworkInfo, final String adUnitID, boolean sendWf,
                                   final float CPMFloor)
    {
        if (selectedAdNetworkInfo.adType.equals("banner") && sendWf == true)
        {
            // A banner with sendWf waits for a time-based process of 5, keyed by a fresh random
            // id, before loading.
            UtilityClass.GetInstance().StartTimeBasedProcess(GetRandomGUID(), 5, new TimeBasedProcessHandler.ITimeOutComplete()
            {
                @Override
                public void onSuccess()
                {
                    AlmadaLogger.GetInstance().Log("[ALMADA] Waterfall loop complete, doing second auction with delay for " + selectedAdNetworkInfo.adNetwork.AdNetworkName() + " Index: " + selectedAdNetworkInfo.currentWaterfallIndex);


                    LoadAdNetwork(selectedAdNetworkInfo.adNetwork, selectedAdNetworkInfo,
                            GetSecondAuctionAdNetworkIndex(selectedAdNetworkInfo.GetAdNetworkData().responseData.waterfall, selectedAdNetworkInfo.adNetwork),
                            adUnitID, selectedAdNetworkInfo,
                            null, CPMFloor );

                }
            });
        }
        else
        {
            AlmadaLogger.GetInstance().Log("[ALMADA] Waterfall loop complete, doing second auction with " + selectedAdNetworkInfo.adNetwork.AdNetworkName() + " Index: " + selectedAdNetworkInfo.currentWaterfallIndex);

            LoadAdNetwork(selectedAdNetworkInfo.adNetwork, selectedAdNetworkInfo,
                    GetSecondAuctionAdNetworkIndex(selectedAdNetworkInfo.GetAdNetworkData().responseData.waterfall, selectedAdNetworkInfo.adNetwork),
                    adUnitID, selectedAdNetworkInfo,
                    null, CPMFloor);
        }
    }

    /**
     * A fresh UUID string that keys one-off time-based processes.
     */
    private String GetRandomGUID()
    {
        return UUID.randomUUID().toString();
    }


    /**
     * Builds the entry for one waterfall item. Request ids, ad type, checksum and AdNetworkData
     * come from the stored entry when given, otherwise from the current response. waterfallId is
     * read from the current response, while type, price, placement and must_show come from
     * ads_request_items, so the index must be valid in both lists.
     */
    private SelectedAdNetworkInfo GetSelectedAdNetworkInfoFromWaterfall(SelectedAdNetworkInfo alreadyStoredSelectedAdNetwork,
                                                                        int adNetworkWaterfallIndex, int adNetworkGlobalWaterfallIndex,
                                                                        AdNetworkData loadedAd, List<AdResponseData.Waterfall> ads_request_items,
                                                                        AdNetwork adNetwork)
    {
        SelectedAdNetworkInfo selectedAdNetworkInfo = new SelectedAdNetworkInfo();
        // originalAdRequestId starts equal to adRequestId, and both reports send it as
        // original_ads_request_id.
        selectedAdNetworkInfo.adRequestId = alreadyStoredSelectedAdNetwork == null? loadedAd.responseData.ads_request_id : alreadyStoredSelectedAdNetwork.adRequestId;
        selectedAdNetworkInfo.originalAdRequestId = alreadyStoredSelectedAdNetwork == null? loadedAd.responseData.ads_request_id : alreadyStoredSelectedAdNetwork.adRequestId;
        selectedAdNetworkInfo.waterfallId = loadedAd.responseData.waterfall.get(adNetworkWaterfallIndex).id;
        selectedAdNetworkInfo.globalWaterfallIndex = adNetworkGlobalWaterfallIndex;
        selectedAdNetworkInfo.currentWaterfallIndex = adNetworkWaterfallIndex;
        selectedAdNetworkInfo.type = ads_request_items.get(adNetworkWaterfallIndex).type;
        selectedAdNetworkInfo.adType = alreadyStoredSelectedAdNetwork == null? loadedAd.adType : alreadyStoredSelectedAdNetwork.adType;
        selectedAdNetworkInfo.waterfallItemsHash = (alreadyStoredSelectedAdNetwork == null? loadedAd.responseData : alreadyStoredSelectedAdNetwork.adNetworkData.responseData).waterfall_checksum;
        selectedAdNetworkInfo.adNetwork = adNetwork;
        // The load start time; the waterfall report subtracts it from the response time to get the
        // item's duration.
        selectedAdNetworkInfo.adLoadStartTimeMillis = System.currentTimeMillis();
        selectedAdNetworkInfo.bid = ads_request_items.get(adNetworkWaterfallIndex).price;
        // Marked as second auction if the network is the waterfall's second auction network
        selectedAdNetworkInfo.isSecondAuction = GetSecondAuctionAdNetwork(ads_request_items) != null && adNetwork.AdNetworkName().equals(GetSecondAuctionAdNetwork(ads_request_items).AdNetworkName());
        selectedAdNetworkInfo.placementId = ads_request_items.get(adNetworkWaterfallIndex).config.GetId();
        selectedAdNetworkInfo.SetAdNetworkData(alreadyStoredSelectedAdNetwork == null? loadedAd : alreadyStoredSelectedAdNetwork.adNetworkData);
        selectedAdNetworkInfo.waterfallItemRaw = loadedAd.responseData.GetRawWaterfallWithWaterfallId(loadedAd.responseData.waterfall.get(adNetworkWaterfallIndex).id);
        selectedAdNetworkInfo.waterfallItem = ads_request_items.get(adNetworkWaterfallIndex);
        // Non-bid items always count as zero-impact preloads, and bid items take the network's
        // configured flag.
        selectedAdNetworkInfo.isZeroImpactPreload = IsZeroImpactPreload(adNetwork.AdNetworkName(), ads_request_items.get(adNetworkWaterfallIndex).type.equals("bid"));
        selectedAdNetworkInfo.canBeCached = CanBidAdBeCached(adNetwork.AdNetworkName());
        selectedAdNetworkInfo.waterfall = ads_request_items;
        selectedAdNetworkInfo.mustShow = ads_request_items.get(adNetworkWaterfallIndex).must_show;
        return selectedAdNetworkInfo;
    }

    /**
     * Rebuilds an entry from a banner callback's ad info, for impressions that are not the current
     * selection. The bid is parsed from the ecpm string, and Float.parseFloat throws on
     * non-numeric text. type takes adUnitName, the indexes are 0, and AdNetworkData, waterfall and
     * canBeCached keep their defaults.
     */
    private SelectedAdNetworkInfo GetSelectedAdNetworkInfoFromAdInfo(AlmadaAdInfo adInfo)
    {
        SelectedAdNetworkInfo selectedAdNetworkInfo = new SelectedAdNetworkInfo();
        selectedAdNetworkInfo.adRequestId = adInfo.adsRequestId;
        selectedAdNetworkInfo.originalAdRequestId = adInfo.adsRequestId;
        selectedAdNetworkInfo.waterfallId = adInfo.waterfallItemId;
        selectedAdNetworkInfo.globalWaterfallIndex = 0;
        selectedAdNetworkInfo.currentWaterfallIndex = 0;
        selectedAdNetworkInfo.type = adInfo.adUnitName;
        selectedAdNetworkInfo.adType = adInfo.adFormat;
        selectedAdNetworkInfo.waterfallItemsHash = adInfo.waterfallHash;
        selectedAdNetworkInfo.adNetwork = m_adNetworks.get(adInfo.adNetwork);
        selectedAdNetworkInfo.adLoadStartTimeMillis = System.currentTimeMillis();
        selectedAdNetworkInfo.bid = Float.parseFloat( adInfo.ecpm);
        selectedAdNetworkInfo.isSecondAuction = false;
        selectedAdNetworkInfo.placementId = adInfo.placement;
        selectedAdNetworkInfo.isZeroImpactPreload = IsZeroImpactPreload(adInfo.adNetwork, adInfo.adUnitName.equals("bid"));
        return selectedAdNetworkInfo;
    }

    /**
     * Gets the current cpm floor to send in the bid request
     * @param adUnitId - the ad unit id
     * @param adNetworkName - the ad network the floor is for
     * @param bidToBeat - the bid to beat, ignored if not positive
     * @return the cpm floor with the ad unit's percentage uplift applied
     */
    private float GetCurrentCPMFloor(String adUnitId, String adNetworkName, float bidToBeat)
    {
        // Examples: with a winner at 2.0, no bid to beat and uplift 10, the floor is 2.2. A bid to
        // beat of 3.0 gives 3.3 whatever the winner is. With no winner and no bid to beat, the
        // floor stays 0 and no uplift applies.
        float currentCPM = 0;

        // If the winner network is not null we try and beat its CPM value
        if(GetWinnerAdNetwork(adUnitId) != null)
        {
            currentCPM = bidToBeat > 0 ? bidToBeat :  GetWinnerAdNetwork(adUnitId).bid;
        }
        // Check to see if bidToBeat is valid
        else
        {
            if(bidToBeat > 0f)
            {
                currentCPM = bidToBeat;
            }
        }

        // The uplift is looked up for the network the floor is sent to, not for the winner's
        // network.
        float percentage = GetAdunitPercentageUplift(adNetworkName, adUnitId);

        if(percentage > 0f && currentCPM > 0f)
        {
            currentCPM = CalculateUpliftedValue(currentCPM, percentage);
        }

        AlmadaLogger.GetInstance().Log("[ALMADA] Percentage Uplift: " + currentCPM);


        return currentCPM;
    }


    /**
     * In unit test mode, sets the price of every bid item in every response stored for the unit to
     * 0.01. The entries share one response, so the first entry's pass already changes it for all
     * of them.
     */
    private void AdjustBidAdsRevenueForUnitTests(String adUnitId)
    {
        for(int i = 0; i < m_adUnitToPlacements.get(adUnitId).size(); i++)
        {
            if(m_adUnitToPlacements.get(adUnitId).get(i).responseData == null ||
                    m_adUnitToPlacements.get(adUnitId).get(i).responseData.waterfall == null)
            {
                continue;
            }

            for(int o = 0; o < m_adUnitToPlacements.get(adUnitId).get(i).responseData.waterfall.size(); o++)
            {
                if(m_adUnitToPlacements.get(adUnitId).get(i).responseData.waterfall.get(o).type.equals("bid"))
                {
                    m_adUnitToPlacements.get(adUnitId).get(i).responseData.waterfall.get(o).price = .01f;
                }
            }

        }
    }

    /**
     * True once ShowAd or a banner load has set adShowTriggered on the selected ad; false when
     * nothing is selected.
     */
    private boolean IsAdShowing(String adUnitID)
    {
        SelectedAdNetworkInfo winner = GetWinnerAdNetwork(adUnitID);

        return winner == null ? false : winner.adShowTriggered;
    }

    /**
     * Loads an ad for the given ad unit
     */
    public void LoadAd(String adUnitID, String adNetworkName, boolean isContinueCheckingWaterfall, boolean runSecondAuction)
    {

        // Full screen ads are any known ad unit type other than banner
        boolean interstitial = false;

        // LoadAd is also re-entered from callbacks, with isContinueCheckingWaterfall to resume the
        // walk and runSecondAuction to start the auction, and adNetworkName names the network
        // whose entry marks the resume point. Each call either starts a load, reports the selected
        // or cached ad as loaded, or reports a failure. A unit with no known type is treated as a
        // banner.
        if(AlmadaMediator.GetInstance().GetAdUnitType(adUnitID) != null)
        {
            interstitial = !AlmadaMediator.GetInstance().GetAdUnitType(adUnitID).equals("banner");
        }


        // A way to load an ad when the current ad is still not done loading, if there is a cached ad or selected ad, it will return that
        if(interstitial && m_adRequestInProgress.get(adUnitID) != null &&
                m_adRequestInProgress.get(adUnitID) == true &&
                (m_cacheManager.IsSelectedAdAvailable(adUnitID) || m_cacheManager.IsAdAvailableFromTheCache(adUnitID)))
        {
            AlmadaLogger.GetInstance().Log("[ALMADA] Ad response still not arrived, will try and Load a Cached Ad: " + adUnitID);

            // The selected ad takes precedence over a cached one.
            SelectedAdNetworkInfo selectedInfo;

            if(m_cacheManager.IsSelectedAdAvailable(adUnitID))
            {
                selectedInfo = m_cacheManager.GetSelectedAd(adUnitID);
            }
            else
            {
                selectedInfo = m_cacheManager.GetAdFromTheCache(adUnitID,false);
            }
            // The first argument is the bid divided by 1000. Example: a bid of 2.5 is passed as
            // "0.0025" next to "2.5".
            AlmadaAdInfo data = UtilityClass.GetInstance().BuildImpressionData( Float.toString(selectedInfo.bid / 1000),
                    Float.toString(selectedInfo.bid),selectedInfo.adNetwork.AdNetworkName(), selectedInfo.placementId, selectedInfo.adNetworkData,
                    selectedInfo.type,selectedInfo.waterfallId,selectedInfo.adRequestId);

            OnAdLoadedAndBestAdSelected(Float.toString(selectedInfo.bid), data);

            // Flags the unit so that ResetDataWhenDoingNewAdsRequest runs LoadAd again when the
            // expected response arrives.
            m_adLoadedFromCache.put(adUnitID,true);

            return;
        }
        else if(m_adRequestInProgress.get(adUnitID) != null && m_adRequestInProgress.get(adUnitID) == true && interstitial)
        {
            // Nothing is available to offer. The unit is flagged for a reload on the next
            // response, a failure is reported, and a new ads request is made only if the last one
            // failed.
            m_adLoadedFromCache.put(adUnitID,true);
            // If the ads request that followed the close failed, a new one is made
            SendAdLoadFailedEvent(adUnitID,false, m_adRequestFailedMap.get(adUnitID) != null && m_adRequestFailedMap.get(adUnitID));
            AlmadaLogger.GetInstance().Log("[ALMADA] Ad Still Loading, will not load again " + adUnitID);
            return;
        }

        if((m_adUnitToPlacements.get(adUnitID)) != null && GetAdNetworkWithResponseData(adUnitID) != null )
        {
            // A banner whose winner belongs to an older response ends the call without a new walk
            // or a callback.
            boolean isFromPreviousRequest = GetWinnerAdNetwork(adUnitID) != null && IsAdFromPreviousRequest(GetWinnerAdNetwork(adUnitID),adUnitID);


            if(isFromPreviousRequest && interstitial == false)
            {
                AlmadaLogger.GetInstance().Log("[ALMADA] Ad is From Previous Request");
                return;
            }
            else if ((IsAdShowing(adUnitID))  && interstitial == true)
            {
                // A showing full-screen ad blocks a new walk. The failure is reported without a
                // waterfall report and without a new ads request.
                SendAdLoadFailedEvent(adUnitID, false, false);
                AlmadaLogger.GetInstance().Log("[ALMADA] Ad is Already Showing: " + adUnitID);
                return;
            }
            else if(m_adRequestInProgress.get(adUnitID) != null && m_adRequestInProgress.get(adUnitID) == true && interstitial == false && adNetworkName == null)
            {
                // A banner LoadAd with no resume network, made while a new response is expected,
                // is deferred through the loaded-from-cache flag and reported as failed for now.
                m_adLoadedFromCache.put(adUnitID,true);
                SendAdLoadFailedEvent(adUnitID,false,false);
                AlmadaLogger.GetInstance().Log("[ALMADA] Ad Still Loading, will not load again banner" + adUnitID);
                return;
            }
            else if(m_adRequestStatusMap.get(adUnitID) != null && m_adRequestStatusMap.get(adUnitID) == true && interstitial == false)
            {
                // The banner is deferred the same way while its HTTP ads request is still in
                // flight.
                m_adLoadedFromCache.put(adUnitID,true);
                SendAdLoadFailedEvent(adUnitID,false,false);
                AlmadaLogger.GetInstance().Log("[ALMADA] m_adRequestStatusMap Still Loading, will not load again banner" + adUnitID);
                return;
            }

            // In unit test mode the bid ads revenue is adjusted
            if(UtilityClass.GetInstance().IsUnitTestModeActive() && UtilityClass.GetInstance().ShouldAdjustBidAdsRevenueForUnitTests())
            {
                AdjustBidAdsRevenueForUnitTests(adUnitID);
            }

            // Check to see if a bidding network can be loaded
            boolean canBiddingAdBeLoaded = IsBiddingAdNetworkReadyToLoad(GetAdNetworkWithResponseData(adUnitID).responseData.waterfall, adUnitID);

            if(canBiddingAdBeLoaded == true)
            {
                if (IsAdAvailable(adUnitID, adNetworkName, isContinueCheckingWaterfall, runSecondAuction, AdType.BIDDING))
                    return;

                if(IsAdAvailable(adUnitID, adNetworkName, isContinueCheckingWaterfall, runSecondAuction, AdType.WATERFALL))
                    return;
            }
            else
            {
                if(IsAdAvailable(adUnitID,adNetworkName, isContinueCheckingWaterfall, runSecondAuction, AdType.WATERFALL)==true)
                {
                    return;
                }
            }

            // Get the current winning ad as a backup in case there is no fill
            SelectedAdNetworkInfo winnerAd = GetWinnerAdNetwork(adUnitID);

            // If there is not selected or cached ad
            if(winnerAd == null && !m_cacheManager.IsAdAvailableFromTheCache(adUnitID))
            {
                // With nothing selected or cached, this sends the waterfall report, requests a
                // fresh waterfall and tells the listener the load failed.
                SendAdLoadFailedEvent(adUnitID, true, true);
            }

             // The loaded callback fires for the winner at most once per response, guarded by
             // m_adLoadedFired.
             if(!(m_adLoadedFired.get(adUnitID) != null && m_adLoadedFired.get(adUnitID) == true) && winnerAd != null)
             {
                 // Get the selected ad
                 SelectedAdNetworkInfo selectedAdNetworkInfo = m_cacheManager.GetSelectedAd(adUnitID);

                 // Build the impression data expected by external callbacks
                 AlmadaAdInfo data = UtilityClass.GetInstance().BuildImpressionData( Float.toString(selectedAdNetworkInfo.bid / 1000),
                         Float.toString(selectedAdNetworkInfo.bid),selectedAdNetworkInfo.adNetwork.AdNetworkName(), selectedAdNetworkInfo.placementId, selectedAdNetworkInfo.adNetworkData,
                         selectedAdNetworkInfo.type,selectedAdNetworkInfo.waterfallId,selectedAdNetworkInfo.adRequestId);

                 OnAdLoadedAndBestAdSelected(Float.toString(selectedAdNetworkInfo.bid), data);
             }

            AlmadaLogger.GetInstance().Log("[ALMADA] Load Loop Complete");
        }
        else if(m_cacheManager.IsSelectedAdAvailable(adUnitID) && interstitial)
        {
            // No ads response is stored yet, so a full-screen unit falls back to its selected ad,
            // and otherwise to a cached ad below.
            AlmadaLogger.GetInstance().Log("[ALMADA] placements null, will try and Load fro the selected ad: " + adUnitID);

            SelectedAdNetworkInfo selectedInfo = m_cacheManager.GetSelectedAd(adUnitID);

            AlmadaAdInfo data = UtilityClass.GetInstance().BuildImpressionData( Float.toString(selectedInfo.bid / 1000),
                    Float.toString(selectedInfo.bid),selectedInfo.adNetwork.AdNetworkName(), selectedInfo.placementId, selectedInfo.adNetworkData,
                    selectedInfo.type,selectedInfo.waterfallId,selectedInfo.adRequestId);

            OnAdLoadedAndBestAdSelected(Float.toString(selectedInfo.bid), data);

            m_adLoadedFromCache.put(adUnitID,true);
        }
        else if(m_cacheManager.IsAdAvailableFromTheCache(adUnitID) && interstitial )
        {
            AlmadaLogger.GetInstance().Log("[ALMADA] placements null, will try and Load a Cached Ad: " + adUnitID);

            SelectedAdNetworkInfo selectedInfo = m_cacheManager.GetAdFromTheCache(adUnitID,false);

            AlmadaAdInfo data = UtilityClass.GetInstance().BuildImpressionData( Float.toString(selectedInfo.bid / 1000),
                    Float.toString(selectedInfo.bid),selectedInfo.adNetwork.AdNetworkName(), selectedInfo.placementId, selectedInfo.adNetworkData,
                    selectedInfo.type,selectedInfo.waterfallId,selectedInfo.adRequestId);

            OnAdLoadedAndBestAdSelected(Float.toString(selectedInfo.bid), data);

            m_adLoadedFromCache.put(adUnitID,true);
        }

        else
        {
            // Reached for banners without a response, and for full-screen units with nothing
            // selected or cached.
            AlmadaLogger.GetInstance().Log("[ALMADA] Ad response still not arrived: " + adUnitID);
            SendAdLoadFailedEvent(adUnitID,false, false);
        }
    }


    /**
     * Shows the selected ad on the UI thread after sending its waterfall report with adShown true.
     * With no winner the method only logs, and no callback fires.
     */
    public void ShowAd(final String adUnitID)
    {
        m_unityActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlmadaLogger.GetInstance().Log("[ALMADA] ShowAd adUnitID: " + adUnitID);

                SelectedAdNetworkInfo winnerAd = GetWinnerAdNetwork(adUnitID);

                if (winnerAd != null)
                {
                    // Send the waterfall report before the ad is shown
                    SendWaterfallReport(winnerAd, adUnitID, true);

                    // We use adShowTriggered to determine if we should wait for onAdLoaded before running waterfall again
                    winnerAd.adShowTriggered = true;

                    // Both flags are set before the adapter call, so IsAdShowing is already true
                    // while the adapter shows the ad.
                    winnerAd.delivered = true;
                    winnerAd.adNetwork.ShowAd(adUnitID);

                }
                else
                {
                    AlmadaLogger.GetInstance().Log("[ALMADA] can't show the ad, as it isn't loaded");
                }
            }
        });
    }

    /**
     * The winner for a unit is always CacheManager's selected ad.
     */
    private SelectedAdNetworkInfo GetWinnerAdNetwork(String adUnit)
    {
        return m_cacheManager.GetSelectedAd(adUnit);
    }


    /**
     * Public entry that builds the report items for the selected entry. SendWaterfallReport calls
     * it before it reads waterfallReportAdsArray.
     */
    public void populateWaterfallAdsArrayAndCacheSelectedAdInfo(SelectedAdNetworkInfo selectedAdNetworkInfo, String adUnitID)
    {
        SetWaterfallReportRequestData(selectedAdNetworkInfo, adUnitID);
    }

    /**
     * Returns the response time of the started entry with this waterfall id. The loop keeps the
     * last match. A result of 0 means the item never responded or was never started.
     */
    private long WaterfallItemResponseTime(String adUnitID, String waterfallItemID)
    {
        long adLoadResponseTimeMillis = 0;

        if(m_selectedAdNetworkInfoMap.get(adUnitID) == null || waterfallItemID.isEmpty()){return  adLoadResponseTimeMillis;}

        for(SelectedAdNetworkInfo selected : m_selectedAdNetworkInfoMap.get(adUnitID))
        {
            if(selected.waterfallId.equals(waterfallItemID))
            {
                adLoadResponseTimeMillis = selected.adLoadResponseTimeMillis;
            }
        }

        return adLoadResponseTimeMillis;
    }


    /**
     * The same lookup for the load start time, which is 0 when no started entry matches.
     */
    private long WaterfallItemStartTime(String adUnitID, String waterfallItemID)
    {
        long adLoadStartTimeMillis = 0;

        if(m_selectedAdNetworkInfoMap.get(adUnitID) == null || waterfallItemID.isEmpty()){return  adLoadStartTimeMillis;}

        for(SelectedAdNetworkInfo selected : m_selectedAdNetworkInfoMap.get(adUnitID))
        {
            if(selected.waterfallId.equals(waterfallItemID))
            {
                adLoadStartTimeMillis = selected.adLoadStartTimeMillis;
            }
        }

        return adLoadStartTimeMillis;
    }

    /**
     * Whether the item's started entry has loaded, as marked by
     * SetNetworkLoadedAndPopulateWaterfall_isNull.
     */
    private boolean WaterfallItemLoaded(String adUnit_id, String waterfallItem)
    {
        boolean loaded = false;


        if(m_selectedAdNetworkInfoMap.get(adUnit_id) == null || waterfallItem.isEmpty()){return  loaded;}

        for(SelectedAdNetworkInfo selected : m_selectedAdNetworkInfoMap.get(adUnit_id))
        {
            if(selected.waterfallId.equals(waterfallItem))
            {
                loaded = selected.adLoaded;
            }
        }

        return loaded;
    }

    /**
     * Matches cached entries by casting each one to a waterfall item and comparing ids. The list
     * is fetched from CacheManager again on each step.
     */
    private boolean IsAdCached(String adUnitID, String waterfallItemId)
    {
        if(m_cacheManager.GetAllCachedAds(adUnitID) != null)
        {
            for (int i = 0;i< m_cacheManager.GetAllCachedAds(adUnitID).size();i++ )
            {
                if(((AdResponseData.Waterfall) m_cacheManager.GetAllCachedAds(adUnitID).get(i)).id.equals(waterfallItemId))
                {
                    return true;
                }
            }
        }
       return false;
    }

    /**
     * Whether the item's latest response was a timeout, as recorded by
     * SetWaterfallItemResponseDuration.
     */
    private boolean IsWaterfallItemTimedOut(String adUnit_id, String waterfallItemID)
    {
        boolean hasTimedOut = false;

        if(m_selectedAdNetworkInfoMap.get(adUnit_id) == null || waterfallItemID.isEmpty()){return  hasTimedOut;}

        for(SelectedAdNetworkInfo selected : m_selectedAdNetworkInfoMap.get(adUnit_id))
        {
            if(selected.waterfallId.equals(waterfallItemID))
            {
                hasTimedOut = selected.hasTimedOut;
            }
        }

        return hasTimedOut;
    }

    /**
     * Builds one report item per waterfall entry of the selected ad. Results are chosen in this
     * order: selected, cached, filled, then not_filled for items that responded, else
     * not_executed. Every item carries the selected entry's adRequestId.
     */
    private void SetWaterfallReportRequestData(SelectedAdNetworkInfo selectedAdNetworkInfo, String adUnitID)
    {
        List<AdResponseData.Waterfall> waterfall = selectedAdNetworkInfo.waterfall;

        ArrayList<WaterfallReportRequestData> waterfallReportAdsArray = new ArrayList<>();

        for (int i = 0; i < waterfall.size(); i++) {

            AdResponseData.Waterfall reportInfo = waterfall.get(i);

            WaterfallReportRequestData waterfallReportItem = new WaterfallReportRequestData();

            waterfallReportItem.adRequestId = selectedAdNetworkInfo.adRequestId;

            waterfallReportItem.adNetworkId = reportInfo.ad_network_id;

            waterfallReportItem.type = reportInfo.type;


            // Loaded items also have a response time, so they first get not_filled here, and the
            // filled branch below upgrades them and clears the reason. Example: start 1000 and
            // response 1300 give a duration of 300.
            if(WaterfallItemResponseTime(adUnitID, reportInfo.id) > 0)
            {
                waterfallReportItem.result = "not_filled";

                long duration = WaterfallItemResponseTime(adUnitID, reportInfo.id) -
                        WaterfallItemStartTime(adUnitID, reportInfo.id);

                waterfallReportItem.noFillReason =  IsWaterfallItemTimedOut(adUnitID, reportInfo.id) ? "timeout" : "no_fill";

                waterfallReportItem.duration = (int) duration;
            }
            else
            {
                waterfallReportItem.result = "not_executed";

                waterfallReportItem.duration = 0;
            }



            waterfallReportItem.waterfallId = reportInfo.id;

            // For banner units, every item of the second-auction network is reported as selected,
            // whether or not it loaded.
            boolean isBannerSecondAuction = GetSecondAuctionAdNetwork(waterfall) != null &&
                    AlmadaMediator.GetInstance().GetAdUnitType(adUnitID).equals("banner") &&
                    GetSecondAuctionAdNetwork(waterfall).AdNetworkName().equals(reportInfo.ad_network_id);

            // Evaluated as (same id and loaded) or banner second auction, because && binds tighter
            // than ||.
            if(reportInfo.id.equals(selectedAdNetworkInfo.waterfallId) && selectedAdNetworkInfo.adLoaded || isBannerSecondAuction)
            {
                waterfallReportItem.originalAdRequestId = selectedAdNetworkInfo.originalAdRequestId;

                waterfallReportItem.result = "selected";

                waterfallReportItem.noFillReason = "";

                // The selection time is the start point for the delivery report's duration.
                selectedAdNetworkInfo.adSelectedTimeMillis = System.currentTimeMillis();

                int adLoadDuration = waterfallReportItem.duration;

                // A zero duration falls back to the selected entry's own load time. A negative one
                // is reported as its size; for example, -120 becomes 120.
                if(waterfallReportItem.duration == 0)
                {
                    adLoadDuration = (int) (selectedAdNetworkInfo.adLoadResponseTimeMillis - selectedAdNetworkInfo.adLoadStartTimeMillis);
                }

                if(waterfallReportItem.duration < 0)
                {
                    adLoadDuration = -waterfallReportItem.duration;
                }

                waterfallReportItem.duration = adLoadDuration;
            }
            else if(IsAdCached(adUnitID,reportInfo.id))
            {
                // A cached item gets the same duration handling as the selected one.
                int adLoadDuration = waterfallReportItem.duration;

                if(waterfallReportItem.duration == 0)
                {
                    adLoadDuration = (int) (selectedAdNetworkInfo.adLoadResponseTimeMillis - selectedAdNetworkInfo.adLoadStartTimeMillis);
                }

                if(waterfallReportItem.duration < 0)
                {
                    adLoadDuration = -waterfallReportItem.duration;
                }

                waterfallReportItem.originalAdRequestId = selectedAdNetworkInfo.originalAdRequestId;

                waterfallReportItem.result = "cached";

                waterfallReportItem.noFillReason = "";

                waterfallReportItem.duration = adLoadDuration;
            }
            else if(WaterfallItemLoaded(adUnitID, reportInfo.id))
            {
                waterfallReportItem.result = "filled";

                waterfallReportItem.noFillReason = "";
            }

            waterfallReportAdsArray.add(waterfallReportItem);
        }

        AlmadaLogger.GetInstance().Log("[ALMADA] waterfall populated for: " + selectedAdNetworkInfo.adNetwork.AdNetworkName());

        selectedAdNetworkInfo.waterfallReportAdsArray = waterfallReportAdsArray;
    }




    /**
     * Sends the waterfall report at most once per ads response. It is skipped for a null winner,
     * for a report already sent, for an ad from an older response, and for a report that does not
     * contain the selected item.
     */
    private void SendWaterfallReport(final SelectedAdNetworkInfo selectedAdNetworkInfo, final String adUnitID, boolean adShown)
    {

        if(selectedAdNetworkInfo == null)
        {
            AlmadaLogger.GetInstance().Log("[ALMADA] Could not Send Waterfall Report, Winner is Null");
            return;
        }
        else if(m_waterfallReportSent.get(adUnitID) != null && m_waterfallReportSent.get(adUnitID))
        {
            AlmadaLogger.GetInstance().Log("[ALMADA] Could not Send Waterfall Report, Already Sent!");
            return;
        }

        // Update the ad request id on the cached ads
        if(GetAdsRequestIdFromAdNetworkWithResponseData(adUnitID) != null)
        {
            // Cached ads are relabelled with the current request id before the older-response
            // check runs.
            m_cacheManager.UpdateAdRequestIdOnCachedAds(adUnitID, GetAdsRequestIdFromAdNetworkWithResponseData(adUnitID));
        }

        // Ads from a previous ads request are not reported
        if(IsAdFromPreviousRequest(selectedAdNetworkInfo,adUnitID))
        {
            AlmadaLogger.GetInstance().Log("[ALMADA] Could not Send Waterfall Report, Ad from Previous Request!");
            return;
        }

        // The reporting logic
        populateWaterfallAdsArrayAndCacheSelectedAdInfo(selectedAdNetworkInfo, adUnitID);
        List<WaterfallReportRequestData>  report = selectedAdNetworkInfo.waterfallReportAdsArray;


        // Every report item carries the selected entry's request id, so this in effect checks that
        // the selected waterfall id appears in the entry's waterfall.
        if(!DoesAdsRequestIdAndWaterfallIdMatch(report, selectedAdNetworkInfo))
        {
            AlmadaLogger.GetInstance().Log("[ALMADA] Could not Send Waterfall Report,  does not match!");
            return;
        }

        // The flag is set before the HTTP call, so a failed send is not retried for this response.
        m_waterfallReportSent.put(adUnitID,true);


        Map<String, Object> waterfallReportData = new HashMap<>();


        waterfallReportData.put("ads_request_id", selectedAdNetworkInfo.adRequestId);

        // Shown ads that were not cached are marked as having stopped the waterfall.
        if(adShown == true && selectedAdNetworkInfo.isCachedAd == false) {
            waterfallReportData.put("ad_imp_stopped_waterfall", true);
        }


        List<Map<String, Object>> adNetworksData = new ArrayList<>();

        int totalAccumulatedDuration = 0;

        // Stays true only if no item is not_executed, which adds waterfall_completely_executed to
        // the payload.
        boolean waterfallReportExecuted = true;

        for (WaterfallReportRequestData reportItem : report)
        {
            Map<String, Object> req = new HashMap<>();
            req.put("waterfall_item_id", reportItem.waterfallId );
            req.put("original_ads_request_id", reportItem.originalAdRequestId);
            req.put("type", reportItem.type);
            req.put("ad_network_id", reportItem.adNetworkId);
            req.put("duration", reportItem.duration );
            req.put("result", reportItem.result);

            if(reportItem.result.equals("not_executed"))
            {
                waterfallReportExecuted = false;
            }

            if(reportItem.originalAdRequestId != null && (!reportItem.originalAdRequestId.isEmpty()))
            {
                req.put("original_ads_request_id", reportItem.originalAdRequestId);
            }

            if(reportItem.noFillReason != null && !reportItem.noFillReason.isEmpty())
            {
                req.put("no_fill_reason", reportItem.noFillReason);
            }

            // The payload's duration is the sum of the item durations. Example: items of 300, 0
            // and 450 give 750.
            totalAccumulatedDuration = totalAccumulatedDuration + reportItem.duration;

            adNetworksData.add(req);
        }

        if(waterfallReportExecuted)
        {
            waterfallReportData.put("waterfall_completely_executed", true);
        }

        waterfallReportData.put("report", adNetworksData);

        waterfallReportData.put("duration", totalAccumulatedDuration);

        Gson gson = new Gson();
        AlmadaLogger.GetInstance().Log("[ALMADA] Waterfall Report: " + gson.toJson(waterfallReportData));

        // On success, the request id goes to the listener for the ad type. On failure, the error
        // message goes to that listener's failure method.
        AlmadaAdsWaterfallReportRequest.SendWaterfallReport(waterfallReportData, new AlmadaAdsWaterfallReportRequest.IAlmadaWaterfallReportResponseCallbacks()
        {
            @Override
            public void OnSuccess() {
                AlmadaLogger.GetInstance().Log("[ALMADA] Successfully send Waterfall report for " + selectedAdNetworkInfo.adType +  " ad");

                SendWFSuccessCallbacks(selectedAdNetworkInfo.adType, selectedAdNetworkInfo.adRequestId);

                if(!VerifyWaterfallAndDeliveryReportAdsRequestId(selectedAdNetworkInfo.adRequestId, selectedAdNetworkInfo.adRequestId ))
                {
                    SendDeliveryReportFailureCallbacks(selectedAdNetworkInfo.adType, "Ad request id mismatch: WF id: " +
                            selectedAdNetworkInfo.adRequestId + " Delivery id: "+
                            selectedAdNetworkInfo.adRequestId);
                }
            }

            @Override
            public void OnFailure(String errorMessage) {
                AlmadaLogger.GetInstance().Log("[ALMADA] -----------> Failed to send waterfall report for " + selectedAdNetworkInfo.adType +  " ad. Error: " + errorMessage);

                SendWFFailureCallbacks(selectedAdNetworkInfo.adType, errorMessage);
            }
        });
    }

    /**
     * Plain string equality of two ads request ids. A null first argument throws.
     */
    private boolean VerifyWaterfallAndDeliveryReportAdsRequestId(String waterfallAdsRequestId, String deliveryReportAdsRequestId)
    {
        return waterfallAdsRequestId.equals(deliveryReportAdsRequestId);
    }


    /**
     * True when at least one item matches both the waterfall id and the request id. Null inputs
     * give false.
     */
    private boolean DoesAdsRequestIdAndWaterfallIdMatch(List<WaterfallReportRequestData>  data,
                                                        SelectedAdNetworkInfo selectedAdNetworkInfo)
    {
        if(data == null || selectedAdNetworkInfo == null)
        {
            return false;
        }

        boolean containsId = false;

        for (WaterfallReportRequestData item : data)
        {
            if(item.waterfallId.equals(selectedAdNetworkInfo.waterfallId) &&
                item.adRequestId.equals(selectedAdNetworkInfo.adRequestId))
            {
                containsId = true;
            }
        }

        return containsId;
    }

    /**
     * Routes by the ad type string. Any other type is only logged.
     */
    private void SendWFFailureCallbacks(String adFormat, String errorMessage)
    {
        AlmadaLogger.GetInstance().Log("[ALMADA] error sending waterfall report : " + errorMessage);

        if (adFormat.equals("interstitial"))
        {
            if(m_interstitialCallbacksExternal != null)
            {
                m_interstitialCallbacksExternal.InterstitialAdWaterfallReportFailure(errorMessage);
            }
        }
        // If the ad unit type is an rewarded
        else if (adFormat.equals("rewarded"))
        {

            if(m_rewardedCallbacksExternal != null)
            {
                m_rewardedCallbacksExternal.RewardedAdWaterfallReportFailure(errorMessage);
            }
        }
        // If the ad unit type is an banner
        else if (adFormat.equals("banner"))
        {

            if(m_bannerCallbacksExternal != null)
            {
                m_bannerCallbacksExternal.BannerAdWaterfallReportFailure(errorMessage);
            }
        }

    }

    /**
     * Routes the success to the listener for the ad type. Other types, or missing listeners, get
     * nothing.
     */
    private void SendWFSuccessCallbacks(String adFormat, String adsRequestId)
    {

        if (adFormat.equals("interstitial"))
        {

            if(m_interstitialCallbacksExternal != null)
            {
                m_interstitialCallbacksExternal.InterstitialAdWaterfallReportSuccess(adsRequestId);
            }
        }
        // If the ad unit type is an rewarded
        else if (adFormat.equals("rewarded"))
        {

            if(m_rewardedCallbacksExternal != null)
            {
                m_rewardedCallbacksExternal.RewardedAdWaterfallReportSuccess(adsRequestId);
            }

        }
        // If the ad unit type is an banner
        else if (adFormat.equals("banner"))
        {

            if(m_bannerCallbacksExternal != null)
            {
                m_bannerCallbacksExternal.BannerAdWaterfallReportSuccess(adsRequestId);
            }
        }
    }

    /**
     * Sends a one-item delivery report for the ad. The report counts as a redelivery when the
     * entry is already marked, when a report was already sent for the unit and the ad is not from
     * the second auction, or when the ad belongs to an older response while the unit's delivery
     * flag is false and its waterfall report is unsent.
     */
    public void SendDeliveryReport(final String adUnit, final SelectedAdNetworkInfo selectedAdNetworkInfo, String delivered, String deliveryFailureReason, final boolean doAdsRequest)
    {



        // Example: the first report for a request id sends sequence_id 0, and the next report for
        // the same id sends 1.
        if(m_adResponseIdToDeliverySequenceIdMap.get(selectedAdNetworkInfo.adRequestId) != null)
        {
            Integer sequenceId = m_adResponseIdToDeliverySequenceIdMap.get(selectedAdNetworkInfo.adRequestId);

            m_adResponseIdToDeliverySequenceIdMap.put(selectedAdNetworkInfo.adRequestId,sequenceId + 1);
        }
        else
        {
            m_adResponseIdToDeliverySequenceIdMap.put(selectedAdNetworkInfo.adRequestId,0);
        }

        Integer sequenceIdToSend = m_adResponseIdToDeliverySequenceIdMap.get(selectedAdNetworkInfo.adRequestId);

        Map<String, Object> deliveryItemsMap = new HashMap<>();

        deliveryItemsMap.put("ads_request_id",selectedAdNetworkInfo.adRequestId);
        deliveryItemsMap.put("sequence_id",sequenceIdToSend);



        List<Map<String, Object>> adNetworksData = new ArrayList<>();

        Map<String, Object> req = new HashMap<>();
        req.put("waterfall_item_id", selectedAdNetworkInfo.waterfallId );
        req.put("type", selectedAdNetworkInfo.type);
        req.put("ad_network_id", selectedAdNetworkInfo.adNetwork.AdNetworkName());
        req.put("result", delivered);


        if(selectedAdNetworkInfo.isCachedAd == true)
        {
            req.put("cached_ad_delivered", true);
        }

        if(selectedAdNetworkInfo.lateReceivedAdDelivered == true)
        {
            req.put("late_received_ad_delivered", true);
        }

        if (selectedAdNetworkInfo.adsRequestRedelivered == true)
        {
            deliveryItemsMap.put("ads_request_redelivered", true);
        }
        else if (m_deliveryReportSent.get(adUnit) != null && m_deliveryReportSent.get(adUnit) == true && selectedAdNetworkInfo.isSecondAuction == false)
        {
            // Marking the entry also keeps this report's callbacks from starting a new ads
            // request.
            AlmadaLogger.GetInstance().Log("[ALMADA] adsRequestRedelivered Set for: " + selectedAdNetworkInfo.adNetwork.AdNetworkName());
            selectedAdNetworkInfo.adsRequestRedelivered = true;
            deliveryItemsMap.put("ads_request_redelivered", true);
        }
        else if (m_deliveryReportSent.get(adUnit) != null && m_deliveryReportSent.get(adUnit) == false &&
                GetAdsRequestIdFromAdNetworkWithResponseData(adUnit) != null &&
                !selectedAdNetworkInfo.adRequestId.equals(GetAdsRequestIdFromAdNetworkWithResponseData(adUnit)) &&
                (m_waterfallReportSent.get(adUnit) == null || m_waterfallReportSent.get(adUnit) == false))
        {
            // The third redelivery case requires the unit's delivery flag to be explicitly false;
            // an absent entry does not match.
            selectedAdNetworkInfo.adsRequestRedelivered = true;
            deliveryItemsMap.put("ads_request_redelivered", true);
        }

        req.put("price", selectedAdNetworkInfo.bid);

        if((selectedAdNetworkInfo.originalAdRequestId != null) && (!selectedAdNetworkInfo.originalAdRequestId.isEmpty()))
        {
            req.put("original_ads_request_id", selectedAdNetworkInfo.originalAdRequestId);
        }

        // Duration is the time since the waterfall report marked the ad selected. A negative
        // difference is flipped; for example, selected at 5000 with now at 4800 gives 200.
        long currentTimeMillis = System.currentTimeMillis();

        long adSelectedTimeToDeliveryMillis = currentTimeMillis - selectedAdNetworkInfo.adSelectedTimeMillis;

        // Only report the duration if it is a number
        if(!Double.isNaN(adSelectedTimeToDeliveryMillis))
        {
            int duration = (int) adSelectedTimeToDeliveryMillis;
            // Use the absolute difference if the selection time is later than now
            if(duration < 0)
            {
                duration = (int) (selectedAdNetworkInfo.adSelectedTimeMillis - currentTimeMillis);
            }
            req.put("duration",duration);
            deliveryItemsMap.put("duration",duration);
        }

        if(deliveryFailureReason != null && !deliveryFailureReason.isEmpty())
        {
            req.put("no_delivery_reason", deliveryFailureReason);
        }

        // is_rv is true only for rewarded ads.
        req.put("is_rv", selectedAdNetworkInfo.adType.equals("rewarded") ? true : false);

        adNetworksData.add(req);


        deliveryItemsMap.put("report", adNetworksData);


        Gson gson = new Gson();

        // The flag is set before sending, so the next report for this unit is treated as a
        // redelivery until something resets it.
        m_deliveryReportSent.put(adUnit,true);

        AlmadaLogger.GetInstance().Log("[ALMADA] Delivery Report: " + gson.toJson(deliveryItemsMap));


        AlmadaAdsDeliveryReportRequest.SendDeliveryReport(deliveryItemsMap, new AlmadaAdsDeliveryReportRequest.IAlmadaDeliveryReportResponseCallbacks() {
            @Override
            public void OnSuccess() {
                AlmadaLogger.GetInstance().Log("[ALMADA] successfully sent delivery report for " + selectedAdNetworkInfo.adType +  " ad");

                SendDeliveryReportSuccessCallbacks(selectedAdNetworkInfo.adType,selectedAdNetworkInfo.adRequestId);

                // A new ads request follows only when one was asked for and the ad was not a
                // redelivery. Otherwise the sent flag is cleared, but only when the unit's
                // in-progress flag is explicitly false.
                if (doAdsRequest && selectedAdNetworkInfo.adsRequestRedelivered == false)
                {
                    DoAdRequest(adUnit);
                }
                else
                {
                    AlmadaLogger.GetInstance().Log("[ALMADA] Skipping Ads Request!!!!");

                    if (m_adRequestInProgress.get(adUnit) != null && m_adRequestInProgress.get(adUnit) == false)
                    {
                        m_deliveryReportSent.put(adUnit, false);
                    }
                }
            }

            @Override
            public void OnFailure(String errorMessage) {
                AlmadaLogger.GetInstance().Log("[ALMADA] -----------> failed to send delivery report for " + selectedAdNetworkInfo.adType +  " ad, error: " + errorMessage);

                SendDeliveryReportFailureCallbacks(selectedAdNetworkInfo.adType,errorMessage);

                // A failed send takes the same follow-up path as a successful one, so the ads
                // request still happens.
                if (doAdsRequest && selectedAdNetworkInfo.adsRequestRedelivered == false)
                {
                    DoAdRequest(adUnit);
                }
                else
                {
                    AlmadaLogger.GetInstance().Log("[ALMADA] Skipping Ads Request!!!!");

                    if (m_adRequestInProgress.get(adUnit) != null && m_adRequestInProgress.get(adUnit) == false)
                    {
                        m_deliveryReportSent.put(adUnit, false);
                    }
                }
            }
        });

    }

    /**
     * Routes the delivery success to the listener for the ad type. Other types are ignored.
     */
    private void SendDeliveryReportSuccessCallbacks(String adFormat, String adsRequestId)
    {
        // If the ad unit type is an interstitial
        if (adFormat.equals("interstitial"))
        {

            if(m_interstitialCallbacksExternal != null)
            {
                m_interstitialCallbacksExternal.InterstitialAdDeliveryReportSuccess(adsRequestId);
            }
        }
        // If the ad unit type is an rewarded
        else if (adFormat.equals("rewarded"))
        {

            if(m_rewardedCallbacksExternal != null)
            {
                m_rewardedCallbacksExternal.RewardedAdDeliveryReportSuccess(adsRequestId);
            }

        }
        // If the ad unit type is an banner
        else if (adFormat.equals("banner"))
        {

            if(m_bannerCallbacksExternal != null)
            {
                m_bannerCallbacksExternal.BannerAdDeliveryReportSuccess(adsRequestId);
            }
        }
    }


    /**
     * Routes the delivery failure message to the listener for the ad type. Other types are
     * ignored.
     */
    private void SendDeliveryReportFailureCallbacks(String adFormat, String errorMessage)
    {
        // If the ad unit type is an interstitial
        if (adFormat.equals("interstitial"))
        {

            if(m_interstitialCallbacksExternal != null)
            {
                m_interstitialCallbacksExternal.InterstitialAdDeliveryReportFailure(errorMessage);
            }
        }
        // If the ad unit type is an rewarded
        else if (adFormat.equals("rewarded"))
        {

            if(m_rewardedCallbacksExternal != null)
            {
                m_rewardedCallbacksExternal.RewardedAdDeliveryReportFailure(errorMessage);
            }

        }
        // If the ad unit type is an banner
        else if (adFormat.equals("banner"))
        {

            if(m_bannerCallbacksExternal != null)
            {
                m_bannerCallbacksExternal.BannerAdDeliveryReportFailure(errorMessage);
            }
        }
    }


    /**
     * Called by each adapter once it is ready. For every unit the network serves, it builds an
     * AdNetworkData with one placement config and bidder token per bidding placement, and appends
     * it to the unit's list. It then starts the ads requests when all networks are ready, or else
     * schedules a single fallback.
     */
    @Override
    public void AdNetworkInitialised(String adNetworkName)
    {
        AdNetwork network = m_adNetworks.get(adNetworkName);

        AlmadaLogger.GetInstance().Log("[ALMADA] adNetworkInitialised: " + adNetworkName + " Initialised: " + network.IsInitialised());

        // Only handle networks that are initialised
        if(network != null && network.IsInitialised())
        {
            int networks = m_appInitResponseData.ad_networks.size();
            // Counted once per callback, so an adapter that reports twice counts twice.
            m_networksInitialised++;

            // Loop unit ids with different placements and network in the response data
            for(int i =0; i < networks; i++)
            {
                AppInitResponseData.AdNetwork tempAdNetwork = m_appInitResponseData.ad_networks.get(i);

                // If the ad network in the response data matches the one we've request then we can add the placements and relative information to the unit id map
                if(tempAdNetwork.ad_network_id.equals(adNetworkName))
                {
                    List<AppInitResponseData.AdUnit> adUnits = tempAdNetwork.ad_units;

                    for(int x = 0; x < adUnits.size(); x++)
                    {
                            // Store the adunit and network information required to pass to the API
                            AppInitResponseData.AdUnit adUnit = adUnits.get(x);

                            AdNetworkData adNetworkData = new AdNetworkData();
                            adNetworkData.userId = UtilityClass.GetInstance().m_userId;
                            adNetworkData.adNetworkId = adNetworkName;
                            adNetworkData.adUnitId = adUnit.id;
                            adNetworkData.appId = m_appInitResponseData.id;
                            adNetworkData.adType = adUnit.ad_type;
                            adNetworkData.preloadedAds = network.PreloadedAds();
                            adNetworkData.adNetwork = network;


                            // Each unit's list is created the first time the unit is seen and is
                            // shared across networks.
                            if(m_adUnitToPlacements.containsKey(adUnit.id) == false)
                            {
                                m_adUnitToPlacements.put(adUnit.id, new ArrayList<AdNetworkData>());
                            }

                            int biddingPlacements = adUnit.bidding_placements_configs.size();

                            // Each bidding placement is stored with its bidder token
                            for (int x2 = 0; x2< biddingPlacements; x2++)
                            {
                                 AppInitResponseData.BiddingPlacementsConfigs config = adUnit.bidding_placements_configs.get(x2);

                                // The token is read at this moment, so the placement config stores
                                // whatever GetBidderToken returns now.
                                adNetworkData.CreatePlacementConfig(config.GetPlacementId(), config.GetUnitId(), network.GetBidderToken(config.GetPlacementId()));
                            }

                            m_adUnitToPlacements.get(adUnit.id).add(adNetworkData);
                    }
                }
            }

            // Start the ads requests once all networks are ready, otherwise after the init time out
            if (AreAllNetworksReady())
            {
                DoAdsRequestAndInitCallbacks(true);
            }
            else if(m_initDelayHandler == null)
            {
                // The server timeout is in seconds; for example, 8 gives 8000 ms. A value of 0
                // falls back to INIT_TIME_OUT.
                int networkInitTimeMilliseconds = m_appInitResponseData.ad_networks_init_timeout * 1000;

                if (networkInitTimeMilliseconds == 0)
                {
                    networkInitTimeMilliseconds = INIT_TIME_OUT;
                }

                // Uses the main looper, so the fallback runs on the UI thread whichever thread
                // reported the init.
                m_initDelayHandler = new Handler(Looper.getMainLooper());
                m_initDelayHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // False here only changes logging. The latch inside ignores this call if
                        // the all-ready path ran first.
                        DoAdsRequestAndInitCallbacks(false);
                    }
                }, networkInitTimeMilliseconds);
            }
        }

    }

    /**
     * Ready means every network in the init response has called back. In addition, each registered
     * adapter with bidding placements on its first ad unit must hold a non-empty token for the
     * first placement. One network name is exempt from the token check.
     */
    private boolean AreAllNetworksReady()
    {
        // Only initialise when all the ad networks are ready
        if(m_networksInitialised < m_appInitResponseData.ad_networks.size() ) { return false; }

        for(AdNetwork network : m_adNetworks.values())
        {
            // Stop checking at the first network without bidding placement configs
            if(network == null || network.m_adUnits == null ||
                    network.m_adUnits.get(0).bidding_placements_configs == null)
            {
                // The loop stops at the first adapter that has no ad units or no bidding configs.
                // Later adapters are not checked, and the method returns true.
                break;
            }

            if(network.m_adUnits.get(0).bidding_placements_configs.size() > 0)
            {
                // A bidding placement should have a valid token now
                String placementId = network.m_adUnits.get(0).bidding_placements_configs.get(0).GetPlacementId();
                if(network.GetBidderToken(placementId) == null || network.GetBidderToken(placementId).isEmpty())
                {
                    // Not ready yet
                    // Amazon does not need a bidder token to be ready
                    if (network.AdNetworkName().equals("amazon") == false) {
                        return false;
                    }
                }
            }
        }

        return true;
    }

    /**
     * Logs each adapter's bidder token for the first placement of its first ad unit, and sets
     * m_sendWaterfallReportFromEditor.
     */
    public void GetAdNetworkBiddingTokens() {
        m_sendWaterfallReportFromEditor = true;

        for(AdNetwork network : m_adNetworks.values()) {
            if (network == null || network.m_adUnits.get(0).bidding_placements_configs == null || network.m_adUnits.get(0).bidding_placements_configs.isEmpty()) { continue; }
            String placementId = network.m_adUnits.get(0).bidding_placements_configs.get(0).GetPlacementId();
            AlmadaLogger.GetInstance().Log("[ALMADA] adNetworkName: " + network.AdNetworkName() + " Bidding Token: " + network.GetBidderToken(placementId));
        }
    }

    /**
     * Runs the startup sequence once: one ads request per distinct ad unit id across all networks,
     * then the init success callback. Without an init callback, nothing is requested.
     */
    private void DoAdsRequestAndInitCallbacks(boolean allNetworksReady)
    {
        if(m_initCallback != null && m_adNetworksInitialised == false)
        {
            if (allNetworksReady) { AlmadaLogger.GetInstance().Log("[ALMADA] All Networks Ready, Initialising system"); }

            m_adNetworksInitialised = true;


            List<String> unitIds = new ArrayList<String>();
            // Do an ads request for each ad unit
            for(int i = 0; i < m_appInitResponseData.ad_networks.size(); i++)
            {
                for(int x = 0; x < m_appInitResponseData.ad_networks.get(i).ad_units.size(); x++)
                {
                    // Only add the unique adUnits
                    if(!unitIds.contains(m_appInitResponseData.ad_networks.get(i).ad_units.get(x).id))
                    {
                        // Units listed by several networks are collected once, so each gets a
                        // single ads request.
                        unitIds.add(m_appInitResponseData.ad_networks.get(i).ad_units.get(x).id);
                    }
                }
            }

            // Perform an ads request for each unique id
            for(int i = 0; i < unitIds.size(); i++)
            {
                // Call the ads request method for each ad network unit id
                DoAdRequest(unitIds.get(i));

                AlmadaLogger.GetInstance().Log("[ALMADA] all Ad networks Initialised Doing Ads Requeest: " + unitIds.get(i));
            }

            // Call back to C# to notify that the sdk has been init
            m_initCallback.OnSuccess(null);
        }
    }


    /**
     * Clears per-unit flags for a fresh ads response. Flags are overwritten only when present,
     * since absent keys already read as false. If the unit was answered from the cache while
     * waiting, LoadAd runs again. Otherwise a banner drops its selected ad and its loading flag.
     */
    private void ResetDataWhenDoingNewAdsRequest(String adUnit)
    {


        AlmadaLogger.GetInstance().Log("[ALMADA]Resetting Data for: " + adUnit);


        // Resetting adRequestInProgress
        if(m_adRequestInProgress.containsKey(adUnit)) { m_adRequestInProgress.put(adUnit, false); }

        // Resetting adLoadedFired
        if(m_adLoadedFired.containsKey(adUnit)) { m_adLoadedFired.put(adUnit, false); }
        // Resetting bidAdLoaded
        if(m_bidAdLoaded.containsKey(adUnit)) { m_bidAdLoaded.put(adUnit, false); }

        // Resetting secondAuctionResponseReceived
        if(m_secondAuctionResponseReceived.containsKey(adUnit)){ m_secondAuctionResponseReceived.put(adUnit, false);}

        // Resetting secondAuctionHasRun
        if(m_secondAuctionHasRun.containsKey(adUnit)){ m_secondAuctionHasRun.put(adUnit, false);}


        // Resetting waterfallReportSent
        if(m_waterfallReportSent.containsKey(adUnit)){ m_waterfallReportSent.put(adUnit, false);}

        // Resetting deliveryReportSent
        if(m_deliveryReportSent.containsKey(adUnit)){ m_deliveryReportSent.put(adUnit, false);}

        // Resetting selectedAdNetworkInfoMap
        if(m_selectedAdNetworkInfoMap.containsKey(adUnit)){m_selectedAdNetworkInfoMap.remove(adUnit);}


        if(m_adLoadedFromCache.get(adUnit) != null && (m_adLoadedFromCache.get(adUnit) == true))
        {
            m_adLoadedFromCache.put(adUnit,false);

            // Banners drop their selected ad and are marked loading, so the reload below can pick
            // a new one.
            if(AlmadaMediator.GetInstance().GetAdUnitType(adUnit).equals("banner")) { m_cacheManager.RemoveSelectedAd(adUnit); }

            // Banners are marked as loading before loading again
            if(AlmadaMediator.GetInstance().GetAdUnitType(adUnit).equals("banner"))
            {
                AlmadaMediator.GetInstance().SetBannerLoading(adUnit);
            }

            AlmadaLogger.GetInstance().Log("[ALMADA] Loading ad from data reset");
            LoadAd(adUnit,null,false,false);
        }
        else if(AlmadaMediator.GetInstance().GetAdUnitType(adUnit).equals("banner"))
        {
            // Don't reset loaded ad data for any ads that have already been loaded
            // Unless it is a banner and it wasn't loaded from the cache
            // Banner ads are always refreshed

            m_cacheManager.RemoveSelectedAd(adUnit);
            AlmadaMediator.GetInstance().ResetLoading(adUnit);
        }
    }

    /**
     * Finds the unit's AdNetworkData for one network id, or returns null.
     */
    private AdNetworkData GetAdNetworkPlacementByName(String adUnit, String adNetworkId) {


        if(m_adUnitToPlacements == null || m_adUnitToPlacements.get(adUnit) == null ) { return null; }

        for(AdNetworkData adNetworkData : m_adUnitToPlacements.get(adUnit))
        {
            if(adNetworkData.adNetworkId.equals(adNetworkId)) { return  adNetworkData;}
        }

        return null;
    }


    /**
     * Method for performing an ads request
     */
    private void DoAdRequest(final String adUnitId)
    {
        // If we are already doing it then don't do it again
        if ((m_adRequestStatusMap.get(adUnitId) != null) && (m_adRequestStatusMap.get(adUnitId) == true))
        {
            AlmadaLogger.GetInstance().Log("[ALMADA] Ads request for id "+adUnitId+" Is already in progress");
            return;
        }

        // Update the status for ads request in progress for this ad unit id
        m_adRequestStatusMap.put(adUnitId,true);

        // Create the ad request data to be passed
        AdsRequestData adRequestData = new AdsRequestData(AlmadaMediator.GetInstance().GetAdUnitType(adUnitId),adUnitId, m_appInitResponseData.id, UtilityClass.GetInstance().m_userId, GetAdNetworkPlacementByName(adUnitId,"amazon") != null ? GetAdNetworkPlacementByName(adUnitId,"amazon").preloadedAds : null);

        // Sending the ads request
        AlmadaAdsHTTPRequest.SendAdRequest(adRequestData, m_adUnitToPlacements.get(adUnitId), new AlmadaAdsHTTPRequest.IAdsResponseCallbacks() {
            // The ads request carries the unit's placements, the cache and the historical eCPMs. A
            // successful response is stored in every AdNetworkData of the unit, updates the
            // cache's waterfall, and resets the unit's per-request state.
            @Override
            public void onSuccess(AdResponseData adResponse) {
                // The status flags are cleared first, so the LoadAd triggered from
                // ResetDataWhenDoingNewAdsRequest can start another request if it needs one.
                m_adRequestStatusMap.put(adUnitId,false);
                m_adRequestFailedMap.put(adUnitId,false);


                // Store the ad response into the global array
                if(m_adUnitToPlacements != null && m_adUnitToPlacements.get(adUnitId) != null)
                {
                    for(int i = 0;i < m_adUnitToPlacements.get(adUnitId).size();i++)
                    {
                        m_adUnitToPlacements.get(adUnitId).get(i).responseData = adResponse;
                    }


                    AlmadaLogger.GetInstance().Log("[ALMADA] adResponse success");

                    // Updates the waterfall array
                    m_cacheManager.UpdateWaterfallArray(adUnitId,adResponse.waterfall);

                    // Resets all the tracking variables when new ads request data is received
                    ResetDataWhenDoingNewAdsRequest(adUnitId);

                }
            }

            @Override
            public void onFailure(String errorMessage) {
                // Failure clears the in-flight flag and records the failure, which LoadAd later
                // uses to decide whether to retry the request.
                m_adRequestStatusMap.put(adUnitId,false);
                m_adRequestFailedMap.put(adUnitId,true);
                // Handle failure
                AlmadaLogger.GetInstance().Log("[ALMADA] adResponse failed : " + errorMessage);
            }
        }, m_cacheManager, m_historicalECPMsManager);
    }


    /**
     * Resumes the walk after the stored entry of the failing network.
     */
    private void HandleAdFailedToLoad(String adUnitID, String adNetworkName, boolean hasTimedOut, String waterfallItemId)
    {
        LoadAd(adUnitID, adNetworkName, true, false);
    }

    /**
     * Handles an adapter's load failure or timeout for one item. Only the first response for an
     * item counts: an entry that has already timed out or responded is ignored, so a failure after
     * a timeout is not handled twice. Otherwise it records the response, settles a failed second
     * auction, and resumes the walk unless the ad is stale or a full-screen ad is showing.
     */
    @Override
    public void AdFailedToLoad(AlmadaAdInfo failedLoadAdInfo, boolean hasTimedOut)
    {
        // Stops the item's timeout process, which is keyed by waterfall item id.
        UtilityClass.GetInstance().StopTimeBasedProcess(failedLoadAdInfo.waterfallItemId);

        SelectedAdNetworkInfo selectedAdNetworkInfo = GetSelectedAdNetworkByWaterfallID(failedLoadAdInfo.adUnit, failedLoadAdInfo.waterfallItemId);

        if(selectedAdNetworkInfo != null) {
            AlmadaLogger.GetInstance().Log("[ALMADA] HandleAdFailedToLoad: " + failedLoadAdInfo.adUnit +
                    " adNetwork: " + failedLoadAdInfo.adNetwork + " Timeout: " + hasTimedOut +
                    " hasTimedOut: " + selectedAdNetworkInfo.hasTimedOut + " watid: "
                    + failedLoadAdInfo.waterfallItemId);
        }
        if (selectedAdNetworkInfo != null && (selectedAdNetworkInfo.hasTimedOut || selectedAdNetworkInfo.hasResponded))
        {
            return;
        }

        SetWaterfallItemResponseDuration(failedLoadAdInfo.adUnit, failedLoadAdInfo.waterfallItemId, hasTimedOut);


        // A failed second auction counts as answered, so IsAdAvailable stops waiting for it.
        if (selectedAdNetworkInfo != null && selectedAdNetworkInfo.isSecondAuction)
        {
            m_secondAuctionResponseReceived.put(failedLoadAdInfo.adUnit, true);
        }

        // If the second auction had no fill, report the waterfall with the selected ad

        if(m_cacheManager.IsSelectedAdAvailable(failedLoadAdInfo.adUnit) &&
                selectedAdNetworkInfo != null &&
                selectedAdNetworkInfo.isSecondAuction)
        {
            // With the auction gone, the current selection is reported as the waterfall's outcome.
            SendWaterfallReport(m_cacheManager.GetSelectedAd(failedLoadAdInfo.adUnit), failedLoadAdInfo.adUnit, false);
        }

        if(selectedAdNetworkInfo != null &&
                selectedAdNetworkInfo.adType.equals("banner") &&
                selectedAdNetworkInfo.isSecondAuction &&
                (m_waterfallReportSent.get(failedLoadAdInfo.adUnit) != null && m_waterfallReportSent.get(failedLoadAdInfo.adUnit)))
        {
            // A banner whose second auction failed after the report fetches a new waterfall
            // instead of resuming the old one.
            DoAdRequest(failedLoadAdInfo.adUnit);
            return;
        }


        if (IsAdFromPreviousRequest(failedLoadAdInfo.adsRequestId, failedLoadAdInfo.adUnit))
        {
            AlmadaLogger.GetInstance().Log("[ALMADA] Ad From Previous request!, will not load again: " + failedLoadAdInfo.adNetwork);
            return;
        }
        else if (selectedAdNetworkInfo != null &&
                IsAdShowing(failedLoadAdInfo.adUnit) && !selectedAdNetworkInfo.adType.equals("banner"))
        {
            AlmadaLogger.GetInstance().Log("[ALMADA] Ad Is Showing! , will not load again: " + failedLoadAdInfo.adNetwork);
            return;
        }

        HandleAdFailedToLoad(failedLoadAdInfo.adUnit, failedLoadAdInfo.adNetwork, hasTimedOut, failedLoadAdInfo.waterfallItemId );
    }

    /**
     * Records the response time for the first started entry with this id and marks it responded.
     * If no entry matches, nothing is recorded.
     */
    private void SetWaterfallItemResponseDuration(String adUnitID, String waterfallItemID, boolean hasTimedOut)
    {
        if(m_selectedAdNetworkInfoMap.get(adUnitID) != null)
        {
            for(SelectedAdNetworkInfo selected : m_selectedAdNetworkInfoMap.get(adUnitID))
            {
                if(selected.waterfallId.equals(waterfallItemID))
                {
                    selected.adLoadResponseTimeMillis = System.currentTimeMillis();

                    selected.hasTimedOut = hasTimedOut;

                    selected.hasResponded = true;

                    return;
                }
            }
        }
    }

    /**
     * Copies the adapter's current preloaded ads into the unit's data for that network.
     * DoAdRequest sends the preloaded ads of one specific network with each ads request.
     */
    @Override
    public void AdPreloaded(String adNetworkName, String adUnitId)
    {
        AlmadaLogger.GetInstance().Log("[ALMADA] Ads preloaded for: " + adNetworkName);

        AdNetworkData adNetworkData = GetAdNetworkPlacementByName(adUnitId, adNetworkName);

        adNetworkData.preloadedAds = m_adNetworks.get(adNetworkName).PreloadedAds();
    }




    /**
     * Sends the delivery report for a shown ad when its network matches the selected ad.
     * Full-screen ads report at once with a follow-up ads request, and the selection then moves to
     * a cached ad if one exists. Banners report after a delay of 4.
     */
    @Override
    public void AdShown(String adNetworkName, final String adUnitID)
    {
        if(m_cacheManager.GetSelectedAd(adUnitID) != null && m_cacheManager.GetSelectedAd(adUnitID).adNetwork.AdNetworkName().equals(adNetworkName))
        {
            final SelectedAdNetworkInfo selectedAdNetworkInfo = m_cacheManager.GetSelectedAd(adUnitID);
            if(!selectedAdNetworkInfo.adType.equals("banner"))
            {
                SendDeliveryReport(adUnitID, selectedAdNetworkInfo, "delivered","", true);

                m_cacheManager.RemoveSelectedAd(adUnitID);

                if ( m_cacheManager.IsAdAvailableFromTheCache(adUnitID))
                {
                    m_cacheManager.MarkCachedAdAsSelected(adUnitID);
                }
            }
            else
            {
                // A banner may trigger a background request only when the second auction is done,
                // absent, or is the shown ad itself. Late or redelivered banners never trigger
                // one.
                boolean canLoadWaterfallInBackground = (m_secondAuctionHasRun.get(adUnitID) != null && m_secondAuctionHasRun.get(adUnitID)) ||
                        IsSecondAuctionAvailable(selectedAdNetworkInfo.waterfall) == false ||
                        selectedAdNetworkInfo.isSecondAuction;

                final boolean doAdsRequest = selectedAdNetworkInfo.lateReceivedAdDelivered == false && selectedAdNetworkInfo.adsRequestRedelivered == false && canLoadWaterfallInBackground;

                UtilityClass.GetInstance().StartTimeBasedProcess(GetRandomGUID(), 4, new TimeBasedProcessHandler.ITimeOutComplete() {
                    @Override
                    public void onSuccess()
                    {
                        SendDeliveryReport(adUnitID,selectedAdNetworkInfo, "delivered","",doAdsRequest);
                    }
                });
            }

            AlmadaLogger.GetInstance().Log("[ALMADA] Ad Shown: " + adNetworkName);
        }
        else if(m_cacheManager.GetSelectedAd(adUnitID) != null && !m_cacheManager.GetSelectedAd(adUnitID).adNetwork.AdNetworkName().equals(adNetworkName))
        {
            AlmadaLogger.GetInstance().Log("[ALMADA] Ad Shown but network Name does not match!!!!!!!: " + adNetworkName + " Selected: " + m_cacheManager.GetSelectedAd(adUnitID).adNetwork.AdNetworkName());
        }
        else if(m_cacheManager.GetSelectedAd(adUnitID) == null)
        {
            AlmadaLogger.GetInstance().Log("[ALMADA] Ad Shown but selected is null!!!!!!!: " + adNetworkName);
        }
    }

    /**
     * Tells the listener for the type that the best ad is chosen and loaded; banners also clear
     * the mediator's loading flag. m_adLoadedFired is set even when no listener is attached.
     */
    private void OnAdLoadedAndBestAdSelected(String selectedAdBid, AlmadaAdInfo almadaAdInfo){
        AlmadaLogger.GetInstance().Log("[ALMADA] best " + almadaAdInfo.adFormat +  " ad selected, selectedAdBid: " + selectedAdBid + " competitorAdBid: " + almadaAdInfo.ecpm);

        if (almadaAdInfo.adFormat.equals("interstitial"))
        {
            if(m_interstitialCallbacksExternal != null)
            {
                m_interstitialCallbacksExternal.OnBestInterstitialAdSelected(selectedAdBid, almadaAdInfo.ecpm);
                m_interstitialCallbacksExternal.OnInterstitialLoaded(almadaAdInfo);
            }
        }
        // If the ad unit type is an rewarded
        else if (almadaAdInfo.adFormat.equals("rewarded"))
        {

            if(m_rewardedCallbacksExternal != null)
            {
                m_rewardedCallbacksExternal.OnBestRewardedAdSelected(selectedAdBid, almadaAdInfo.ecpm);
                m_rewardedCallbacksExternal.OnRewardedAdLoaded(almadaAdInfo);
            }

        }
        // If the ad unit type is an banner
        else if (almadaAdInfo.adFormat.equals("banner"))
        {
            if(m_bannerCallbacksExternal != null)
            {
                AlmadaMediator.GetInstance().ResetLoading(almadaAdInfo.adUnit);
                m_bannerCallbacksExternal.OnBestBannerAdSelected(selectedAdBid, almadaAdInfo.ecpm);
                m_bannerCallbacksExternal.OnBannerAdLoaded(almadaAdInfo);
            }
        }
        m_adLoadedFired.put(almadaAdInfo.adUnit, true);
    }

    /**
     * Fired when an interstitial has been loaded, this needs to now wait for the other ad networks in the chain to load and then can make the selection
     * @param interstitialAdInfo - interstitial Ad Data returned from the ad network
     */
    @Override
    public void OnInterstitialLoaded(AlmadaAdInfo interstitialAdInfo)
    {
      // Loaded is forwarded only when the shared handler returns false and a winner exists. The
      // bid sent is the winner's, together with the loaded ad's info.
      if(!SetNetworkLoadedAndPopulateWaterfall_isNull(interstitialAdInfo) ){

          SelectedAdNetworkInfo bestAd = GetWinnerAdNetwork(interstitialAdInfo.adUnit);

          if(bestAd != null){
              OnAdLoadedAndBestAdSelected(Float.toString(bestAd.bid), interstitialAdInfo);
          }
      }
    }

    /**
     * In unit test mode, points the loaded entry at one fixed registered adapter.
     */
    private void OverrideAdNetworkForUnitTests(SelectedAdNetworkInfo loadedAd)
    {
        loadedAd.adNetwork = m_adNetworks.get("smaato");
    }

    /**
     * Shared load handler for all three formats. Returns true to stop the caller when a
     * full-screen ad is showing or nothing was started for the unit. Otherwise it records the
     * response, marks the matching entry loaded, caches it, decides the next step and returns
     * false.
     */
    private boolean SetNetworkLoadedAndPopulateWaterfall_isNull(AlmadaAdInfo adInfo)
    {
        if(IsAdShowing(adInfo.adUnit) && !adInfo.adFormat.equals("banner"))
        {
            AlmadaLogger.GetInstance().Log("[ALMADA] Ad Is Showing! , will not load again");
            return true;
        }

        if(m_selectedAdNetworkInfoMap == null || (m_selectedAdNetworkInfoMap != null && m_selectedAdNetworkInfoMap.get(adInfo.adUnit) == null))
        {
            return true;
        }

        UtilityClass.GetInstance().StopTimeBasedProcess(adInfo.waterfallItemId);

        // Read before the response is recorded, because recording clears the timed-out flag.
        boolean hasTimedOutBefore = IsWaterfallItemTimedOut(adInfo.adUnit, adInfo.waterfallItemId);


        SetWaterfallItemResponseDuration(adInfo.adUnit, adInfo.waterfallItemId, false);


        // Mark the matching waterfall item as loaded
        for (SelectedAdNetworkInfo loadedAd : m_selectedAdNetworkInfoMap.get(adInfo.adUnit))
        {
            // Only the first not-yet-loaded entry with this waterfall id is handled.
            if(loadedAd.adLoaded == true || loadedAd.waterfallId.equals(adInfo.waterfallItemId) == false)
            {
                continue;
            }

            loadedAd.waterfallItemsHash = adInfo.waterfallHash;
            loadedAd.adLoaded = true;

            // An ad that arrives after its timeout is kept but flagged as late.
            if(hasTimedOutBefore == true)
            {
                loadedAd.lateReceivedAdDelivered = true;
            }

            if (loadedAd.isSecondAuction) {
                m_secondAuctionResponseReceived.put(adInfo.adUnit, true);
            }

            // A full-screen ad also counts as late when the report has gone out and the selected
            // ad is a cheaper ad that is neither a bid nor a second auction. Example: selected 2.0
            // and this ad 3.0.
            boolean isLateReceivedBecauseHigherPriorityAdRunning = ((m_waterfallReportSent.get(adInfo.adUnit) != null && m_waterfallReportSent.get(adInfo.adUnit)) &&
                    m_cacheManager.IsSelectedAdAvailable(adInfo.adUnit) &&
                    m_cacheManager.GetSelectedAd(adInfo.adUnit).type.equals("bid") == false &&
                    m_cacheManager.GetSelectedAd(adInfo.adUnit).isSecondAuction == false &&
                    m_cacheManager.GetSelectedAd(adInfo.adUnit).bid < loadedAd.bid &&
                    adInfo.adFormat.equals("banner") == false);

            if(isLateReceivedBecauseHigherPriorityAdRunning)
            {
                loadedAd.lateReceivedAdDelivered = true;
                hasTimedOutBefore = true;
            }
            else if(((m_waterfallReportSent.get(adInfo.adUnit) != null && m_waterfallReportSent.get(adInfo.adUnit)) &&
                    adInfo.adFormat.equals("banner")) && loadedAd.isSecondAuction == false)
            {
                // A banner that is not the second auction and loads after the report is also late.
                loadedAd.lateReceivedAdDelivered = true;
                hasTimedOutBefore = true;
            }

            // True while a second auction is still possible for this response and this ad is not
            // its result.
            boolean isSecondAuctionNotDone = !((m_secondAuctionHasRun.get(adInfo.adUnit) != null && m_secondAuctionHasRun.get(adInfo.adUnit)) ||
                    IsSecondAuctionAvailable(loadedAd.adNetworkData.responseData.waterfall) == false ||
                    loadedAd.isSecondAuction);


            AlmadaLogger.GetInstance().Log("[ALMADA] OnAdLoaded: " + adInfo.adUnit + " Type: "+loadedAd.type+" Network: " +
                    adInfo.adNetwork +
                    " price: " + loadedAd.bid  + " AdsRequestID: " + loadedAd.adRequestId + " isLateReceived: " + hasTimedOutBefore + " isSecondAuctionNotDone: " + isSecondAuctionNotDone + " CanLoadBidFirstBeDone: "
                    +  " isAdShowing " + IsAdShowing(adInfo.adUnit) +  " seconAuctionAvailable: " + IsSecondAuctionAvailable(loadedAd.adNetworkData.responseData.waterfall));



            // Cache the ad, so if there is no fill for the rest of the waterfall, it can be used
            m_cacheManager.AddAdToTheCache(adInfo.adUnit, loadedAd);


            // Banner bids always take the first branch.
            boolean isBannerBid = loadedAd.type.equals("bid") && adInfo.adFormat.equals("banner");

            // A non-bid ad with the second auction pending, or any banner bid, leads to the
            // auction through LoadAd with runSecondAuction, unless the ad is late or an ad is
            // showing.
            if (((isSecondAuctionNotDone == true) && loadedAd.type.equals("bid") == false) || isBannerBid == true)
            {
                if(UtilityClass.GetInstance().IsUnitTestModeActive() && UtilityClass.GetInstance().ShouldAdjustBidAdsRevenueForUnitTests())
                {
                    OverrideAdNetworkForUnitTests(loadedAd);
                }

                AlmadaLogger.GetInstance().Log("[ALMADA] will start loading second Auction");

                // For banner ads it doesn't matter if its a bid ad
                if(adInfo.adFormat.equals("banner")) {
                    SendWaterfallReport(GetWinnerAdNetwork(adInfo.adUnit), adInfo.adUnit, false);
                }

                if(!hasTimedOutBefore && !IsAdShowing(adInfo.adUnit)) {
                    LoadAd(adInfo.adUnit,loadedAd.adNetwork.AdNetworkName(), false, true);
                }
            }
            else
            {

                // Otherwise banners and non-bid ads are reported unless late; banners stop here,
                // and the full-screen walk continues below.
                if((adInfo.adFormat.equals("banner") || !loadedAd.type.equals("bid")) &&
                        !hasTimedOutBefore)
                {
                    SendWaterfallReport(GetWinnerAdNetwork(adInfo.adUnit), adInfo.adUnit, false);
                }

                // Banners do not load further ads here

                if(adInfo.adFormat.equals("banner"))
                {
                    return false;
                }
                else if(!hasTimedOutBefore)
                {

                    // No more loading is done while an ad is being shown
                    if(!IsAdShowing(adInfo.adUnit))
                    {
                        AlmadaLogger.GetInstance().Log("[ALMADA] will start loading WF ads in the BG");
                        // A loaded bid ad continues from the start of the waterfall, otherwise continue checking the waterfall
                        if(!adInfo.adFormat.equals("banner") && loadedAd.type.equals("bid"))
                        {
                            // A loaded bid restarts the walk at index 0 so priced items can be
                            // tried. A non-bid item resumes after its own position.
                            m_bidAdLoaded.put(adInfo.adUnit,true);
                            LoadAd(adInfo.adUnit,loadedAd.adNetwork.AdNetworkName(), false,false);
                        }
                        else
                        {
                            LoadAd(adInfo.adUnit,loadedAd.adNetwork.AdNetworkName(), true,false);
                        }
                    }

                }


            }

            return false;
        }

        return false;
    }

    /**
     * True when the waterfall has a bid item whose network has not yet been started for the unit.
     * Example: bid items from networks A and B with only A started give true; with both started,
     * false.
     */
    private boolean IsBiddingAdNetworkReadyToLoad(List<AdResponseData.Waterfall> waterfall, String adUnitId)
    {
        if (waterfall != null && waterfall.size() > 0)
        {
            for ( int i = 0; i < waterfall.size(); i++)
            {
                // If the waterfall item is a bid
                if (waterfall.get(i).type.equals("bid"))
                {
                    // Ready if no bidding network has been loaded yet
                    // or this bidding network is not among the loaded ones
                    if(GetAllBiddingLoadedAdNetworks(adUnitId) == null || GetAllBiddingLoadedAdNetworks(adUnitId).isEmpty())
                    {
                        return true;
                    }
                    else if (GetAllBiddingLoadedAdNetworks(adUnitId).size() > 0 &&
                            !GetAllBiddingLoadedAdNetworks(adUnitId).contains(waterfall.get(i).ad_network_id))
                    {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    /**
     * Names of the networks behind started bid entries, or null before any load for the unit.
     */
    private ArrayList<String> GetAllBiddingLoadedAdNetworks(String adUnit)
    {
        if(m_selectedAdNetworkInfoMap.get(adUnit) == null) { return null; }

        ArrayList<String> allLoadedBidding = new ArrayList<String>();

        for(SelectedAdNetworkInfo loadedAd : m_selectedAdNetworkInfoMap.get(adUnit))
        {
            // If the selected ad is a bid
            if(loadedAd.type.equals("bid"))
            {
                allLoadedBidding.add(loadedAd.adNetwork.AdNetworkName());
            }
        }

        return allLoadedBidding;
    }

    /**
     * A null or empty name gives false, and any non-bid item gives true. Bid items follow the
     * network's zero_impact_preload flag, and a network missing from the init response gives
     * false.
     */
    private boolean IsZeroImpactPreload(String adNetworkName, boolean isBid)
    {
        if(adNetworkName == null || adNetworkName.isEmpty()) { return false; }

        // Non bid ads are always zero impact preloads
        if(!isBid) {
            return true;
        }

        for (int i = 0; i < m_appInitResponseData.ad_networks.size(); i++)
        {
            AppInitResponseData.AdNetwork adNetwork = m_appInitResponseData.ad_networks.get(i);

            if(adNetwork.ad_network_id.equals(adNetworkName))
            {
                return adNetwork.bidding_app_config.zero_impact_preload;
            }
        }

        return false;
    }

    /**
     * Defaults to true for a missing name or a network not in the init response. Otherwise returns
     * the network's enable_bid_caching flag.
     */
    private boolean CanBidAdBeCached(String adNetworkName)
    {
        if(adNetworkName == null || adNetworkName.isEmpty()) { return true; }

        for (int i = 0; i < m_appInitResponseData.ad_networks.size(); i++)
        {
            AppInitResponseData.AdNetwork adNetwork = m_appInitResponseData.ad_networks.get(i);

            if(adNetwork.ad_network_id.equals(adNetworkName))
            {
                return adNetwork.bidding_app_config.enable_bid_caching;
            }
        }

        return true;
    }


    /**
     * Stale when no response is stored yet, or when the entry's request id differs from the
     * current response's id.
     */
    private boolean IsAdFromPreviousRequest(SelectedAdNetworkInfo selectedAdNetworkInfo, String adUnit)
    {
        AdNetworkData adNetworkData = GetAdNetworkWithResponseData(adUnit);

        if(adNetworkData == null)
        {
            return  true;
        }

        String adsRequestId = selectedAdNetworkInfo.adRequestId;

        return !adsRequestId.equals(GetAdsRequestIdFromAdNetworkWithResponseData(adUnit));
    }

    /**
     * The same test for a raw ads request id. A null id throws.
     */
    private boolean IsAdFromPreviousRequest(String adsRequestId, String adUnit)
    {
        AdNetworkData adNetworkData = GetAdNetworkWithResponseData(adUnit);

        if(adNetworkData == null)
        {
            return  true;
        }

        return !adsRequestId.equals(GetAdsRequestIdFromAdNetworkWithResponseData(adUnit));
    }


    /**
     * Passes the failed to load interstitial on to the external callbacks
     * @param interstitialAdInfo - interstitial Ad Data returned from the ad network
     */
    @Override
    public void OnInterstitialFailedToLoad(AlmadaAdInfo interstitialAdInfo)
    {
        AlmadaLogger.GetInstance().Log("[ALMADA] OnInterstitialFailedToLoad: " + interstitialAdInfo.adUnit + " adNetwork: " + interstitialAdInfo.adNetwork);

        if(m_interstitialCallbacksExternal != null)
        {
            m_interstitialCallbacksExternal.OnInterstitialFailedToLoad(interstitialAdInfo);
        }
    }


    /**
     * Only second-auction entries take the impression's revenue as their bid; for example, "1.75"
     * becomes 1.75f. The delivery report then carries that value.
     */
    private void UpdateShownNetworkBid(String adUnit, String waterfallItemId, String sentBid)
    {
        if(m_selectedAdNetworkInfoMap.get(adUnit) == null) { return; }

        // Iterate through the selected networks from the selected ad unit
        for(SelectedAdNetworkInfo selected : m_selectedAdNetworkInfoMap.get(adUnit))  {

            // Check to see if the found network matches
            if (selected.waterfallId.equals(waterfallItemId) && selected.isSecondAuction)
            {
                AlmadaLogger.GetInstance().Log("[ALMADA] Bid Updated for " + selected.adNetwork.AdNetworkName()
                        + " From: " + selected.bid + " To: " + sentBid
                );

                selected.bid = (float) Double.parseDouble(sentBid);
            }
        }
    }


    /**
     * Passes the interstitial did show callback to the external callbacks
     * @param interstitialAdInfo - interstitial Ad Data returned from the ad network
     */
    @Override
    public void OnInterstitialDidShow(AlmadaAdInfo interstitialAdInfo)
    {
        AlmadaLogger.GetInstance().Log("[ALMADA] Intersitial did show: " + interstitialAdInfo.adNetwork);

        if(m_interstitialCallbacksExternal != null)
        {
            m_interstitialCallbacksExternal.OnInterstitialDidShow(interstitialAdInfo);
        }
    }


    /**
     * Passes failed to show interstitial ad info to the external callbacks
     * @param interstitialAdInfo - interstitial Ad Data returned from the ad network
     */
    @Override
    public void OnInterstitialFailedToShow(AlmadaAdInfo interstitialAdInfo)
    {
        AlmadaLogger.GetInstance().Log("[ALMADA] Intersitial Failed to show: " + interstitialAdInfo.adNetwork);

        // The mediator's loading flag is cleared before the listener hears of the failure.
        AlmadaMediator.GetInstance().ResetLoading(interstitialAdInfo.adUnit);

        if(m_interstitialCallbacksExternal != null)
        {
            m_interstitialCallbacksExternal.OnInterstitialFailedToShow(interstitialAdInfo);
        }

        SelectedAdNetworkInfo selectedAdNetworkInfo = m_cacheManager.GetSelectedAd(interstitialAdInfo.adUnit);


        if(selectedAdNetworkInfo == null) { return; }

        // Report the failed delivery before removing the selected ad
        SendDeliveryReport(interstitialAdInfo.adUnit, selectedAdNetworkInfo,
                "not_delivered", "sdk_error" ,true);

        // The selection falls back to a cached ad, if there is one, for the next show.
        m_cacheManager.RemoveSelectedAd(interstitialAdInfo.adUnit);

        if(m_cacheManager.IsAdAvailableFromTheCache(interstitialAdInfo.adUnit))
        {
            m_cacheManager.MarkCachedAdAsSelected(interstitialAdInfo.adUnit);
        }
    }

    /**
     * Passes on the interstitial clicked callback to the wrapper
     * @param interstitialAdInfo - interstitial Ad Data returned from the ad network
     */
    @Override
    public void OnInterstitialClicked(AlmadaAdInfo interstitialAdInfo)
    {
        AlmadaLogger.GetInstance().Log("[ALMADA] Intersitial ad clicked");

        if(m_interstitialCallbacksExternal != null)
        {
            m_interstitialCallbacksExternal.OnInterstitialClicked(interstitialAdInfo);
        }
    }


    /**
     * Pass on the interstitial closed callback to the wrapper
     * @param interstitialAdInfo - interstitial Ad Data returned from the ad network
     */
    @Override
    public void OnInterstitialClosed(AlmadaAdInfo interstitialAdInfo)
    {
        // Marks a new ads response as expected. A LoadAd before it arrives answers from the
        // selected or cached ad, and the delivery report sent on show makes the new request.
        m_adRequestInProgress.put(interstitialAdInfo.adUnit,true);

        AlmadaMediator.GetInstance().ResetLoading(interstitialAdInfo.adUnit);

        AlmadaLogger.GetInstance().Log("[ALMADA] Intersitial ad closed");

        if(m_interstitialCallbacksExternal != null)
        {
            m_interstitialCallbacksExternal.OnInterstitialClosed(interstitialAdInfo);
        }
    }


    /**
     * Pass on the interstitial impression data loaded callback to the wrapper
     * @param interstitialAdInfo - interstitial Ad Data returned from the ad network
     */
    @Override
    public void OnInterstitialImpressionDataLoaded(AlmadaAdInfo interstitialAdInfo)
    {
        AlmadaLogger.GetInstance().Log("[ALMADA] Impression data loaded for Interstitial ad");

        // Update the cached selected ad for delivery reporting
        UpdateShownNetworkBid(interstitialAdInfo.adUnit, interstitialAdInfo.waterfallItemId, interstitialAdInfo.ecpm);

        if(m_interstitialCallbacksExternal != null)
        {
            m_interstitialCallbacksExternal.OnInterstitialImpressionDataLoaded(interstitialAdInfo);
        }

        // Stores the impression's revenue in the session eCPM history that DoAdRequest passes with
        // each ads request.
        m_historicalECPMsManager.AddCurrentSessionECPM(interstitialAdInfo.adUnit, interstitialAdInfo.ecpm);
    }


    /**
     * Fired when a rewarded ad has been loaded, this needs to now wait for the other ad networks in the chain to load and then can make the selection
     * @param data - rewarded Ad Data returned from the ad network
     */
    @Override
    public void OnRewardedAdLoaded(AlmadaAdInfo data)
    {
        // Same flow as the interstitial: loaded is forwarded only when the shared handler returns
        // false and a winner exists.
        if(!SetNetworkLoadedAndPopulateWaterfall_isNull(data)){

            SelectedAdNetworkInfo bestAd = GetWinnerAdNetwork(data.adUnit);

            if(bestAd != null){
                OnAdLoadedAndBestAdSelected(Float.toString(bestAd.bid), data);
            }
        }
    }


    @Override
    public void OnRewardedAdFailedToLoad(AlmadaAdInfo data)
    {
        AlmadaLogger.GetInstance().Log("[ALMADA] OnRewardedAdFailedToLoad: " + data.adUnit + " adNetwork: " + data.adNetwork);

        if(m_rewardedCallbacksExternal != null)
        {
            m_rewardedCallbacksExternal.OnRewardedAdFailedToLoad(data);
        }
    }

    @Override
    public void OnRewardedAdDidShow(AlmadaAdInfo data)
    {
        AlmadaLogger.GetInstance().Log("[ALMADA] OnRewardedAdDidShow: " + data.adUnit);

        if(m_rewardedCallbacksExternal != null)
        {
            m_rewardedCallbacksExternal.OnRewardedAdDidShow(data);
        }
    }

    @Override
    public void OnRewardedAdImpressionDataLoaded(AlmadaAdInfo data)
    {
        AlmadaLogger.GetInstance().Log("[ALMADA] OnRewardedAdImpressionDataLoaded: " + data.adUnit);


        // Update the cached selected ad for delivery reporting
        UpdateShownNetworkBid(data.adUnit, data.waterfallItemId, data.ecpm);

        if(m_rewardedCallbacksExternal != null)
        {
            m_rewardedCallbacksExternal.OnRewardedAdImpressionDataLoaded(data);
        }

        m_historicalECPMsManager.AddCurrentSessionECPM(data.adUnit, data.ecpm);
    }

    @Override
    public void OnRewardedAdClicked(AlmadaAdInfo data)
    {
        AlmadaLogger.GetInstance().Log("[ALMADA] OnRewardedAdClicked: " + data.adUnit);

        if(m_rewardedCallbacksExternal != null)
        {
            m_rewardedCallbacksExternal.OnRewardedAdClicked(data);
        }
    }

    @Override
    public void OnRewardedAdDidClose(AlmadaAdInfo data)
    {
        AlmadaMediator.GetInstance().ResetLoading(data.adUnit);

        // As with interstitials, this marks a new ads response as expected, so LoadAd answers from
        // the selected or cached ad until it arrives.
        m_adRequestInProgress.put(data.adUnit,true);

        AlmadaLogger.GetInstance().Log("[ALMADA] OnRewardedAdDidClose: " + data.adUnit);

        if(m_rewardedCallbacksExternal != null)
        {
            m_rewardedCallbacksExternal.OnRewardedAdDidClose(data);
        }
    }

    @Override
    public void OnRewardUser(AlmadaAdInfo data)
    {
        AlmadaLogger.GetInstance().Log("[ALMADA] OnRewardUser: " + data.adUnit);

        if(m_rewardedCallbacksExternal != null)
        {
            m_rewardedCallbacksExternal.OnRewardUser(data);
        }
    }

    @Override
    public void OnRewardedAdFailedToShow(AlmadaAdInfo data)
    {
        AlmadaLogger.GetInstance().Log("[ALMADA] OnRewardedAdFailedToShow: " + data.adUnit);

        AlmadaMediator.GetInstance().ResetLoading(data.adUnit);

        if(m_rewardedCallbacksExternal != null)
        {
            m_rewardedCallbacksExternal.OnRewardedAdFailedToShow(data);
        }

        SelectedAdNetworkInfo selectedAdNetworkInfo = m_cacheManager.GetSelectedAd(data.adUnit);


        if(selectedAdNetworkInfo == null) { return; }

        // Report the failed delivery before removing the selected ad
        SendDeliveryReport(data.adUnit,
                selectedAdNetworkInfo,"not_delivered","sdk_error", true );

        m_cacheManager.RemoveSelectedAd(data.adUnit);

        if(m_cacheManager.IsAdAvailableFromTheCache(data.adUnit))
        {
            m_cacheManager.MarkCachedAdAsSelected(data.adUnit);
        }
    }

    @Override
    public void OnBannerAdLoaded(AlmadaAdInfo bannerAdInfo)
    {


        // Only banners from the current response set the flag. A following banner LoadAd is
        // deferred until the next ads response.
        if (IsAdFromPreviousRequest(bannerAdInfo.adsRequestId, bannerAdInfo.adUnit) == false)
        {
            AlmadaLogger.GetInstance().Log("[ALMADA] OnBannerAdLoaded: m_adRequestInProgress");
            m_adRequestInProgress.put(bannerAdInfo.adUnit,true);
        }


        if(!SetNetworkLoadedAndPopulateWaterfall_isNull(bannerAdInfo) ){


            SelectedAdNetworkInfo bestAd = GetWinnerAdNetwork(bannerAdInfo.adUnit);

            if(bestAd == null) { return; }


            // Banners are shown as soon as they are loaded
            bestAd.adShowTriggered = true;

            bestAd.delivered = true;

            // Counts impressions of the selected banner.
            bestAd.bannerImpressionCount++;

            OnAdLoadedAndBestAdSelected(Float.toString(bestAd.bid), bannerAdInfo);
        }
    }

    @Override
    public void OnBannerAdFailedToLoad(AlmadaAdInfo bannerAdInfo)
    {
        AlmadaLogger.GetInstance().Log("[ALMADA] OnBannerAdFailedToLoad");
        // Passes the event to the external callback
        if (m_bannerCallbacksExternal != null)
        {
            m_bannerCallbacksExternal.OnBannerAdFailedToLoad(bannerAdInfo);
        }
    }

    @Override
    public void OnBannerAdDidShow(AlmadaAdInfo bannerAdInfo)
    {
        AlmadaLogger.GetInstance().Log("[ALMADA] OnBannerAdDidShow: "+ bannerAdInfo.adUnit);
        if (m_bannerCallbacksExternal != null)
        {
            m_bannerCallbacksExternal.OnBannerAdDidShow(bannerAdInfo);
        }
    }

    @Override
    public void OnBannerAdImpressionDataLoaded(AlmadaAdInfo bannerAdInfo)
    {
        AlmadaLogger.GetInstance().Log("[ALMADA] OnBannerAdImpressionDataLoaded: "+ bannerAdInfo.adUnit +
                " From: " + bannerAdInfo.adNetwork + " RequesID: " + bannerAdInfo.adsRequestId);

        // Update the cached selected ad for delivery reporting
        UpdateShownNetworkBid(bannerAdInfo.adUnit, bannerAdInfo.waterfallItemId, bannerAdInfo.ecpm);

        // Passes the event to the external callback
        if(m_bannerCallbacksExternal != null)
        {
            m_bannerCallbacksExternal.OnBannerAdImpressionDataLoaded(bannerAdInfo);
        }

        // If the ad is from a previous ads request, it is reported as a re-delivery
        if (IsAdFromPreviousRequest(bannerAdInfo.adsRequestId, bannerAdInfo.adUnit))
        {
            // A separate entry is built from the callback, because the shown banner belongs to an
            // older response than the current selection.
            SelectedAdNetworkInfo selectedAdNetworkInfo = GetSelectedAdNetworkInfoFromAdInfo(bannerAdInfo);
            // Mark the re-delivered ad so dont re perform an ad request see SendDeliveryReport for details
            selectedAdNetworkInfo.adsRequestRedelivered = true;
            selectedAdNetworkInfo.bannerImpressionCount ++;


            AlmadaLogger.GetInstance().Log("[ALMADA] Banner Re delivery sent From: " + bannerAdInfo.adNetwork);

            SendDeliveryReport(bannerAdInfo.adUnit,
                    selectedAdNetworkInfo,"delivered","",false);
        }
        // If the shown banner is not the selected ad, it is reported as late received
        else if ((m_cacheManager.GetSelectedAd(bannerAdInfo.adUnit) != null) && (!m_cacheManager.GetSelectedAd(bannerAdInfo.adUnit).waterfallId.equals(bannerAdInfo.waterfallItemId)))
        {
            // The shown banner is not the selected item, so it is reported as late received,
            // without a follow-up ads request.
            SelectedAdNetworkInfo selectedAdNetworkInfo = GetSelectedAdNetworkInfoFromAdInfo(bannerAdInfo);
            selectedAdNetworkInfo.lateReceivedAdDelivered = true;
            AlmadaLogger.GetInstance().Log("[ALMADA] Banner Late received from: " + bannerAdInfo.adNetwork);

            SendDeliveryReport(bannerAdInfo.adUnit,
                    selectedAdNetworkInfo,"delivered","",false);
        }

        // Every banner impression, including stale and late ones, goes into the session eCPM
        // history.
        m_historicalECPMsManager.AddCurrentSessionECPM(bannerAdInfo.adUnit, bannerAdInfo.ecpm);
    }

    @Override
    public void OnBannerAdFailedToShow(AlmadaAdInfo bannerAdInfo)
    {
        AlmadaLogger.GetInstance().Log("[ALMADA] OnBannerAdFailedToShow: "+ bannerAdInfo.adUnit);


        AlmadaMediator.GetInstance().ResetLoading(bannerAdInfo.adUnit);

        SelectedAdNetworkInfo selectedAdNetworkInfo = m_cacheManager.GetSelectedAd(bannerAdInfo.adUnit);


        // Unlike interstitials, the banner listener is told after the report and the removal, and
        // no cached ad is promoted.
        if(selectedAdNetworkInfo == null) { return; }

        // Report the failed delivery before removing the selected ad
        SendDeliveryReport(bannerAdInfo.adUnit,
                selectedAdNetworkInfo,"not_delivered","sdk_error", true);

        m_cacheManager.RemoveSelectedAd(bannerAdInfo.adUnit);


        if (m_bannerCallbacksExternal != null)
        {
            m_bannerCallbacksExternal.OnBannerAdFailedToShow(bannerAdInfo);
        }
    }

    @Override
    public void OnBannerAdClicked(AlmadaAdInfo bannerAdInfo)
    {
        AlmadaLogger.GetInstance().Log("[ALMADA] OnBannerAdClicked: "+ bannerAdInfo.adUnit);

        if (m_bannerCallbacksExternal != null)
        {
            m_bannerCallbacksExternal.OnBannerAdClicked(bannerAdInfo);
        }
    }



    /**
     * Clears the started entries and second-auction flags of every unit. The cache, the selection
     * and the report flags are left as they are.
     */
    public void ForceClearLoadedAdsInfo()
    {
        AlmadaLogger.GetInstance().Log("[ALMADA] got a request to clear loaded ads info!");
        m_selectedAdNetworkInfoMap.clear();
        m_secondAuctionHasRun.clear();
    }

    /**
     * Adds a percentage: 2.0 with 10 gives 2.0 * 1.1 = 2.2.
     */
    private float CalculateUpliftedValue(float cpmToBeat, float percentage)
    {
        return cpmToBeat  * ((percentage / 100) + 1f);
    }

    /**
     * Removes a percentage: 10 with 20 gives 10 - 2 = 8.
     */
    private float RemovePercentage(float value, float percentage){
        return value - (percentage * value / 100);
    }
}
