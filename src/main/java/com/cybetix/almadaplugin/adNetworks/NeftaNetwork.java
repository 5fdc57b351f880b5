package com.cybetix.almadaplugin.adNetworks;

import android.app.Activity;
import android.widget.ImageView;

import com.cybetix.almadaplugin.Callbacks.IAdNetworkCallbacks;
import com.cybetix.almadaplugin.Callbacks.IAlmadaBannerAdCallbacks;
import com.cybetix.almadaplugin.Callbacks.IAlmadaInterstitialAdCallbacks;
import com.cybetix.almadaplugin.Callbacks.IAlmadaRewardedAdCallbacks;
import com.cybetix.almadaplugin.Data.AdNetworkData;
import com.cybetix.almadaplugin.Utility.AlmadaLogger;
import com.cybetix.almadaplugin.Utility.UtilityClass;
import com.nefta.sdk.BidResponse;
import com.nefta.sdk.NeftaPlugin;
import com.nefta.sdk.Placement;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Relays Nefta plugin events to the Almada callbacks. One info object is kept per ad type, so each
 * new load of a type replaces the info passed on by later events for that type.
 */
public class NeftaNetwork extends AdNetwork
{


    /** Contains Nefta's plugin reference **/
    private NeftaPlugin m_plugin;
    /**
     * True from a banner LoadAdBid until the first banner load or load failure.
     */
    private boolean m_bannerLoadCalled;

    /** Map containing list of placements for each waterfall ad unit, based on the ad type **/
    private Map<String, Map<String, List<String>>> m_adUnitIdToPlacementIdBasedOnAdType;


    //------------------------------------------------------------------------------------------------------------------------
    // AdNetwork Overrides
    //------------------------------------------------------------------------------------------------------------------------

    /**
     * Initialises the Nefta source
     */
    @Override
    public void Init(Activity activity, String appKey, String initParams)
    {
        // Init the plugin
        m_plugin = NeftaPlugin.Init(activity.getApplicationContext(), appKey);

        // Create new map
        m_adUnitIdToPlacementIdBasedOnAdType = new HashMap<>();


        // Subscribe to various events
        m_plugin.OnReady     = this::OnReady;
        m_plugin.OnBid       = this::OnBid;
        m_plugin.OnLoadStart = this::OnStartLoad;
        m_plugin.OnLoadFail  = this::OnLoadFail;
        m_plugin.OnLoad      = this::OnLoad;
        m_plugin.OnShow      = this::OnShow;
        m_plugin.OnClick     = this::OnClick;
        m_plugin.OnReward    = this::OnReward;
        m_plugin.OnClose     = this::OnClose;

        m_plugin.EnableAds(true);
        // The plugin is initialised with the application context, but the renderer is given the
        // activity itself.
        m_plugin.PrepareRenderer(activity);
    }

    /**
     * This is used to callback when an ad is rewarded
     *
     * @param placement This contains information on the placement in question
     */
    private void OnReward(Placement placement)
    {
        AlmadaLogger.GetInstance().Log("[NEFTA] Ad Rewarded: " + placement._type);

        // Rewards are passed on only for rewarded video placements; other types are just logged.
        if(placement._type == Placement.Types.RewardedVideo)
        {
            if(m_rewardedAdCallbacks != null)
            {
                m_rewardedAdCallbacks.OnRewardUser(m_rewardedAdInfo);
            }
        }
    }

    /**
     * This is used to callback when an ad is clicked on
     *
     * @param placement This contains information on the placement in question
     */
    private void OnClick(Placement placement)
    {
        AlmadaLogger.GetInstance().Log("[NEFTA] Ad Clicked: " + placement._type);

        // Click events for other placement types are only logged.
        if(placement._type == Placement.Types.Interstitial)
        {
            if(m_interstitialAdCallbacks != null)
            {
                m_interstitialAdCallbacks.OnInterstitialClicked(m_interstitialAdInfo);
            }
        }
        else if(placement._type == Placement.Types.RewardedVideo)
        {
            if(m_rewardedAdCallbacks != null)
            {
                m_rewardedAdCallbacks.OnRewardedAdClicked(m_rewardedAdInfo);
            }
        }
        else if(placement._type == Placement.Types.Banner)
        {
            if(m_bannerAdCallbacks != null)
            {
                m_bannerAdCallbacks.OnBannerAdClicked(m_bannerAdInfo);
            }
        }
    }

    /**
     * This is used to detect when Nefta has initialised
     *
     * @param placements This contains information about the available placements
     */
    private void OnReady(HashMap<String, Placement> placements)
    {
        AlmadaLogger.GetInstance().Log("[NEFTA] Init Success: " + m_adNetworkName);

        if(m_adNetworkCallbacks != null)
        {
            m_isInitialised = true;
            m_adNetworkCallbacks.AdNetworkInitialised(m_adNetworkName);
        }
    }

    /**
     * This handles any Nefta bid that have occurred
     *
     * @param placement This contains information on the placement in question
     * @param bidResponse This contains the bid response, or null if there is none
     */
    private void OnBid(Placement placement, BidResponse bidResponse)
    {
        AlmadaLogger.GetInstance().Log("[NEFTA] Ad Bid: " + placement._type);

        // Only a null bid is handled, as a load failure. A non-null bid needs nothing here because
        // loading goes through LoadWithBidResponse.
        if(bidResponse == null)
        {
            AlmadaLogger.GetInstance().Log("[NEFTA] Bid Response is null");

            // Placement types other than these three are only logged.
            switch (placement._type)
            {
                case Interstitial:
                    if(m_adNetworkCallbacks != null)
                    {
                        m_adNetworkCallbacks.AdFailedToLoad(m_interstitialAdInfo, false);
                    }
                    break;
                case RewardedVideo:
                    if(m_adNetworkCallbacks != null)
                    {
                        m_adNetworkCallbacks.AdFailedToLoad(m_rewardedAdInfo, false);
                    }
                    break;
                case Banner:
                    if(m_adNetworkCallbacks != null)
                    {
                        m_adNetworkCallbacks.AdFailedToLoad(m_bannerAdInfo, false);
                    }
                    break;
            }
        }
    }

    /**
     * This handles any Nefta load start events
     *
     * @param placement This contains information on the placement in question
     */
    private void OnStartLoad(Placement placement)
    {
        AlmadaLogger.GetInstance().Log("[NEFTA] Ad Load started: " + placement._type);
    }

    /**
     * This will handle any ad loading errors
     *
     * @param placement This contains information on the placement in question
     * @param error This contains the error message
     */
    private void OnLoadFail(Placement placement, String error)
    {
        AlmadaLogger.GetInstance().Log("[NEFTA] Ad Load failed: " + placement._type + " Error: " + error);
        // Every load failure is passed on with false as the second argument, the same value as the
        // null-bid path.
        switch (placement._type)
        {
            case Interstitial:
                if(m_adNetworkCallbacks != null)
                {
                    m_adNetworkCallbacks.AdFailedToLoad(m_interstitialAdInfo, false);
                }
                break;
            case RewardedVideo:
                if(m_adNetworkCallbacks != null)
                {
                    m_adNetworkCallbacks.AdFailedToLoad(m_rewardedAdInfo, false);
                }
                break;
            case Banner:
                // Cleared on failure too, so a banner load event that arrives after a failed load
                // is not shown.
                m_bannerLoadCalled = false;
                if(m_adNetworkCallbacks != null)
                {
                    m_adNetworkCallbacks.AdFailedToLoad(m_bannerAdInfo, false);
                }
                break;
        }
    }

    /**
     * This is used to know when an ad is loaded
     *
     * @param placement This contains information on the placement in question
     */
    private void OnLoad(Placement placement, int cost, int bid)
    {
        AlmadaLogger.GetInstance().Log("[NEFTA] Ad Loaded: " + placement._type);
        if(placement._type == Placement.Types.Interstitial)
        {
            if(m_interstitialAdCallbacks != null)
            {
                m_interstitialAdCallbacks.OnInterstitialLoaded(m_interstitialAdInfo);
            }
        }
        else if(placement._type == Placement.Types.RewardedVideo)
        {
            if(m_rewardedAdCallbacks != null)
            {
                m_rewardedAdCallbacks.OnRewardedAdLoaded(m_rewardedAdInfo);
            }
        }
        else if(placement._type == Placement.Types.Banner)
        {
            // Acts only on the first banner load after LoadAdBid sets the flag, so a repeated or
            // unrequested banner load event neither reports a load nor shows the banner again.
            if(!m_bannerLoadCalled)
            {
                return;
            }

            // Cleared before showing, so any further banner load event is ignored until the next
            // LoadAdBid sets the flag again.
            m_bannerLoadCalled = false;

            // Sets the placement position before the Show call at the end of this branch.
            m_plugin.SetPlacementPosition(placement._id, 1);

            if(m_bannerAdCallbacks != null)
            {
                m_bannerAdCallbacks.OnBannerAdLoaded(m_bannerAdInfo);
            }

            // Can show now we know placement has loaded
            m_plugin.Show(placement._id);
        }
    }

    /**
     * This is used to know when an ad has been shown
     *
     * @param placement This contains information on the placement in question
     */
    private void OnShow(Placement placement)
    {
        AlmadaLogger.GetInstance().Log("[NEFTA] Ad Shown: " + placement._type);

        if(placement._type == Placement.Types.Interstitial)
        {
            if(m_interstitialAdCallbacks != null)
            {
                m_interstitialAdCallbacks.OnInterstitialDidShow(m_interstitialAdInfo);
                // The impression-data callback fires right after the show callback, with the same
                // info object.
                m_interstitialAdCallbacks.OnInterstitialImpressionDataLoaded(m_interstitialAdInfo);
            }

        }
        else if(placement._type == Placement.Types.RewardedVideo)
        {
            if(m_rewardedAdCallbacks != null)
            {
                m_rewardedAdCallbacks.OnRewardedAdDidShow(m_rewardedAdInfo);
                m_rewardedAdCallbacks.OnRewardedAdImpressionDataLoaded(m_rewardedAdInfo);
            }
        }
        else if(placement._type == Placement.Types.Banner)
        {
            if (m_bannerAdCallbacks != null)
            {
                m_bannerAdCallbacks.OnBannerAdDidShow(m_bannerAdInfo);
                m_bannerAdCallbacks.OnBannerAdImpressionDataLoaded(m_bannerAdInfo);
            }
            // For banners AdShown is reported on show, but interstitial and rewarded report it
            // from OnClose.
            if (m_adNetworkCallbacks != null)
                m_adNetworkCallbacks.AdShown(m_adNetworkName, m_bannerAdInfo.adUnit);
        }
    }

    /**
     * This will be used to know when an ad has been closed
     *
     * @param placement This contains information on the placement in question
     */
    private void OnClose(Placement placement)
    {
        AlmadaLogger.GetInstance().Log("[NEFTA] Ad Closed: " + placement._type);

        // Banner close events fall through every branch and are only logged.
        if(placement._type == Placement.Types.Interstitial)
        {
            if(m_interstitialAdCallbacks != null)
            {
                m_interstitialAdCallbacks.OnInterstitialClosed(m_interstitialAdInfo);
                // Reported only when an interstitial listener is also set, because this sits
                // inside that null check.
                if (m_adNetworkCallbacks != null)
                    m_adNetworkCallbacks.AdShown(m_adNetworkName, m_interstitialAdInfo.adUnit);
            }
        }
        else if(placement._type == Placement.Types.RewardedVideo)
        {
            if(m_rewardedAdCallbacks != null)
            {
                m_rewardedAdCallbacks.OnRewardedAdDidClose(m_rewardedAdInfo);
                if (m_adNetworkCallbacks != null)
                    m_adNetworkCallbacks.AdShown(m_adNetworkName, m_rewardedAdInfo.adUnit);
            }
        }
    }

    /**
     * This will handle retrieving the bidder token
     */
    @Override
    public String GetBidderToken(String placementId)
    {
        // Only the ext.nefta object of the partial bid request is returned, as a JSON string.
        JSONObject request = m_plugin.GetPartialBidRequest(placementId);

        try
        {
            if(request.has("ext"))
            {
                JSONObject extension = request.getJSONObject("ext");
                if(extension.has("nefta"))
                {
                    return extension.getJSONObject("nefta").toString();
                }
            }
        }
        catch (JSONException e)
        {
            AlmadaLogger.GetInstance().Log("[NEFTA] JSON Exception: " + e.getMessage());
        }

        // Reached when ext or ext.nefta is absent or the JSON cannot be read, so callers must
        // handle a null token.
        return null;
    }

    /**
     * This will be used to set the ad network name
     */
    @Override
    public void SetAdNetworkName(String adNetworkName)
    {
        m_adNetworkName = adNetworkName;
    }

    /**
     * This will be used to set the ad network callback listener
     */
    @Override
    public void SetAdNetworkCallbackListener(IAdNetworkCallbacks callbacks)
    {
        m_adNetworkCallbacks = callbacks;
    }

    /**
     * This will be used to set the interstitial callback listener
     */
    @Override
    public void SetInterstitialAdCallbackListener(IAlmadaInterstitialAdCallbacks callbacks)
    {
        m_interstitialAdCallbacks = callbacks;
    }

    /**
     * This will be used to set the rewarded callback listener
     */
    @Override
    public void SetRewardedAdCallbackListener(IAlmadaRewardedAdCallbacks callbacks)
    {
        m_rewardedAdCallbacks = callbacks;
    }

    /**
     * This will be used to set the banner callback listener
     */
    @Override
    public void SetBannerAdCallbackListener(IAlmadaBannerAdCallbacks callbacks)
    {
        m_bannerAdCallbacks = callbacks;
    }

    /**
     * This will be used to set the Banner container
     */
    @Override
    public void SetBannerParent(ImageView bannerParent)
    {
        m_bannerParent = bannerParent;
    }

    /**
     * This will load the ad using bid data
     *
     * @param adUnitData This contains the various ad data for the current waterfall
     * @param fallbackPosition This contains the current fallback position for the waterfall
     */
    @Override
    public void LoadAdBid(AdNetworkData adUnitData, int fallbackPosition)
    {
        // Base load setup runs before the fields read below, such as m_placementId and the revenue
        // and eCPM strings.
        super.LoadAd(adUnitData, fallbackPosition, 0.0F, false);

        // Retrieve bid object
        String bidResponse = adUnitData.responseData.waterfall.get(fallbackPosition).bid_response.toString();
        // Registered before the ad type switch, so ShowAd can match the placement even when the
        // type is not one of the three cases.
        AddPlacementIdToAdUnitId(adUnitData.adUnitId, m_placementId, adUnitData.adType);

        // An unrecognised ad type builds no impression data and starts no load.
        switch (adUnitData.adType)
        {
            case "banner":
                m_bannerLoadCalled = true;

                m_bannerAdInfo = UtilityClass.GetInstance().BuildImpressionData(m_revenueString, m_ecpmString, m_adNetworkName, m_placementId, adUnitData, fallbackPosition);
                m_plugin.LoadWithBidResponse(m_placementId, bidResponse);
                break;
            case "rewarded":
                m_rewardedAdInfo = UtilityClass.GetInstance().BuildImpressionData(m_revenueString, m_ecpmString, m_adNetworkName, m_placementId, adUnitData, fallbackPosition);
                m_plugin.LoadWithBidResponse(m_placementId, bidResponse);
                break;
            case "interstitial":
                m_interstitialAdInfo = UtilityClass.GetInstance().BuildImpressionData(m_revenueString, m_ecpmString, m_adNetworkName, m_placementId, adUnitData, fallbackPosition);
                m_plugin.LoadWithBidResponse(m_placementId, bidResponse);
                break;
        }
    }

    /**
     * This is used to check if a placement id exists in a map
     *
     * @param adUnitId This is the id of the current ad
     * @param placementId This is the id to check for
     * @param adType This is the type associated with the placement ID
     */
    private boolean DoesPlacementExist(String adUnitId, String placementId, String adType)
    {
        AlmadaLogger.GetInstance().Log("[NEFTA] DoesPlacementExist: " + placementId + " adType: " + adType + " Adunit: " + adUnitId);

        // A missing ad unit or ad type gives false instead of throwing. The requireNonNull calls
        // below only run after these null checks have passed.
        if(m_adUnitIdToPlacementIdBasedOnAdType.get(adUnitId) == null)
        {
            return false;
        }

        if(Objects.requireNonNull(m_adUnitIdToPlacementIdBasedOnAdType.get(adUnitId)).get(adType) == null)
        {
            return false;
        }

        return Objects.requireNonNull(Objects.requireNonNull(m_adUnitIdToPlacementIdBasedOnAdType.get(adUnitId)).get(adType)).contains(placementId);
    }
    /**
     * This is used to show the Nefta ads
     *
     * @param adUnitId This is the waterfall id of the ad unit
     */
    @Override
    public void ShowAd(String adUnitId)
    {
        AlmadaLogger.GetInstance().Log("[NEFTA] ShowAd: " + adUnitId);

        // Interstitial is checked before rewarded, so if both match the ad unit only the
        // interstitial is shown. Banners are never shown here; they are shown from OnLoad.
        if(m_interstitialAdInfo != null && DoesPlacementExist(adUnitId, m_interstitialAdInfo.placement, "interstitial"))
        {
            m_plugin.Show(m_interstitialAdInfo.placement);
        }
        else if(m_rewardedAdInfo != null && DoesPlacementExist(adUnitId, m_rewardedAdInfo.placement, "rewarded"))
        {
            m_plugin.Show(m_rewardedAdInfo.placement);
        }
    }

    /**
     * This is used to add a placement id to the map
     *
     * @param adUnitId This is the id of the current ad
     * @param placementId This is the id to add
     * @param adType This is the type associated with the placement ID
     */
    private void AddPlacementIdToAdUnitId(String adUnitId, String placementId, String adType)
    {
        // Creates the nested map and list on first use. Ids are appended without a duplicate
        // check, so loading the same placement twice stores it twice; contains still matches.
        if(m_adUnitIdToPlacementIdBasedOnAdType.get(adUnitId) == null)
        {
            Map<String, List<String>> map = new HashMap<>();
            List<String> placements = new ArrayList<>();

            placements.add(placementId);
            map.put(adType, placements);

            m_adUnitIdToPlacementIdBasedOnAdType.put(adUnitId, map);
        }
        else if(Objects.requireNonNull(m_adUnitIdToPlacementIdBasedOnAdType.get(adUnitId)).get(adType) == null)
        {
            List<String> placements = new ArrayList<>();
            placements.add(placementId);
            Objects.requireNonNull(m_adUnitIdToPlacementIdBasedOnAdType.get(adUnitId)).put(adType, placements);
        }
        else
        {
            Objects.requireNonNull(Objects.requireNonNull(m_adUnitIdToPlacementIdBasedOnAdType.get(adUnitId)).get(adType)).add(placementId);
        }
    }

    /**
     * This is used to set the banners visible or not
     *
     * @param enable Whether or not to set the banner to visible
     */
    @Override
    public void SetBannersVisible(boolean enable)
    {
        if(m_bannerAdInfo == null) return;
        m_plugin.EnableBanner(m_bannerAdInfo.placement, enable);
    }

    /**
     * This is used to close the current rewarded placement, if any
     */
    @Override
    public void DestroyBanner()
    {
        if(m_bannerAdInfo != null)
        {
            m_plugin.Close(m_bannerAdInfo.placement);
        }
    }

}
