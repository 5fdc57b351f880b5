/*
 * Wraps the Audience Network SDK as one ad network of the plugin and loads interstitial, rewarded
 * and banner ads from bid markup. It passes SDK events on to the plugin's callback listeners. Init
 * sets the data-processing options and starts the SDK, and onInitialized marks the network ready.
 * LoadAdBid runs the base LoadAd first, records the placement under its ad unit and type, then
 * creates and loads the SDK ad object. The shared SDK callbacks find which ad type fired by
 * looking up the ad's placement id in that record, trying interstitial, then rewarded, then
 * banner. Only one ad object per type is held, and each new load replaces the earlier one.
 */
package com.cybetix.almadaplugin.adNetworks;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSettings;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.AudienceNetworkAds;
import com.facebook.ads.BidderTokenProvider;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.ads.RewardedVideoAd;
import com.facebook.ads.RewardedVideoAdListener;
import com.cybetix.almadaplugin.Callbacks.IAdNetworkCallbacks;
import com.cybetix.almadaplugin.Callbacks.IAlmadaBannerAdCallbacks;
import com.cybetix.almadaplugin.Callbacks.IAlmadaInterstitialAdCallbacks;
import com.cybetix.almadaplugin.Callbacks.IAlmadaRewardedAdCallbacks;
import com.cybetix.almadaplugin.Data.AdNetworkData;
import com.cybetix.almadaplugin.Managers.AdNetworksManager;
import com.cybetix.almadaplugin.Utility.AlmadaLogger;
import com.cybetix.almadaplugin.Utility.DeviceUtils;
import com.cybetix.almadaplugin.Utility.UtilityClass;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The class is its own listener for init, interstitial and rewarded events. The banner load config
 * also passes this, so banner events arrive through the same onAdLoaded, onError, onAdClicked and
 * onLoggingImpression methods as the other types.
 */
public class FacebookNetwork extends AdNetwork implements AudienceNetworkAds.InitListener, InterstitialAdListener, RewardedVideoAdListener {

    private AdView m_adView;
    /**
     * Set to true once the banner is attached to the activity's content view. Cleared at the start
     * of each banner load.
     */
    private boolean m_isBanneradShowing;
    private InterstitialAd m_interstitialAd;
    private RewardedVideoAd m_rewardedAd;

    /**
     * Maps ad unit id to ad type to the list of placement ids loaded for it. Entries are only
     * added here, so loading placement "p1" as an interstitial for unit "u1" twice gives {"u1":
     * {"interstitial": ["p1", "p1"]}}.
     */
    private Map<String,Map<String,List<String>>> adUnitIdToPlacementIdBasedOnAdType;
    @Override
    public void Init(Activity unityActivity, String appId, String appKey) {
        m_unityActivity = unityActivity;
        // Replacing the map here drops any placements recorded before Init is called again.
        adUnitIdToPlacementIdBasedOnAdType = new HashMap<String,Map<String,List<String>>>();

        //Limited Data Use processing option
        String userType = "LDU";
        int country = 0;
        int state = 0;
        AdSettings.setDataProcessingOptions(new String[] {userType}, country, state);

        // Test mode reads the manager's flag. It registers this device's advertising id as a test
        // device.
        if (AdNetworksManager.GetInstance().IsTestMode) {
            AdSettings.setDebugBuild(true);
            List<String> testDevices = new ArrayList<String>();
            testDevices.add(DeviceUtils.getDeviceIFA(unityActivity.getApplicationContext()));
            AdSettings.addTestDevices(testDevices);
        }

        // Registers this object as the init listener, so completion is reported through
        // onInitialized rather than a return value.
        AudienceNetworkAds.InitSettingsBuilder facebookInitSettings =
                AudienceNetworkAds.buildInitSettings(unityActivity.getApplicationContext())
                        .withInitListener(this)
                        .withMediationService("cybetix");

        facebookInitSettings.initialize();
    }



    @Override
    public String GetBidderToken(String placementId){
        //The placement id is not passed on
        return BidderTokenProvider.getBidderToken(m_unityActivity.getApplicationContext());
    }

    @Override
    public void SetAdNetworkName(String name) {
        m_adNetworkName = name;
    }

    @Override
    public void SetAdNetworkCallbackListener(IAdNetworkCallbacks listener) {
        m_adNetworkCallbacks = listener;
    }

    @Override
    public void SetInterstitialAdCallbackListener(IAlmadaInterstitialAdCallbacks listener) {
        m_interstitialAdCallbacks = listener;
    }

    @Override
    public void SetRewardedAdCallbackListener(IAlmadaRewardedAdCallbacks listener) {
        m_rewardedAdCallbacks = listener;
    }

    @Override
    public void SetBannerAdCallbackListener(IAlmadaBannerAdCallbacks listener) {
        m_bannerAdCallbacks = listener;
    }

    @Override
    public void SetBannerParent(ImageView parent) {
        m_bannerParent = parent;
    }

    @Override
    public void LoadAdBid(AdNetworkData data, int waterfallIndex) {
        // Runs with a zero floor and no second auction. It must run first, because m_placementId,
        // m_adMarkUp, m_revenueString and m_ecpmString are read right after it.
        super.LoadAd(data, waterfallIndex,0f, false);
        // The placement is recorded before the load starts, so the SDK callbacks, which only
        // receive the ad's placement id, can map it back to a type. This happens even when adType
        // matches none of the three branches below.
        AddPlacementIdToAdUnitId(data.adUnitId,m_placementId,data.adType);
        // Ad types are compared case-sensitively. Any other string starts no load.
        if (data.adType.equals("interstitial")) {
            m_interstitialAd = new InterstitialAd(m_unityActivity.getApplicationContext(), m_placementId);
            // The impression info is built before loading because every callback for this ad
            // reports this object. A later load overwrites it.
            m_interstitialAdInfo = UtilityClass.GetInstance().BuildImpressionData(m_revenueString, m_ecpmString, m_adNetworkName, m_placementId, data, waterfallIndex);
            // withBid loads the ad from the auction markup that the base LoadAd left in
            // m_adMarkUp.
            m_interstitialAd.loadAd(
                    m_interstitialAd.buildLoadAdConfig()
                            .withAdListener(this)
                            .withBid(m_adMarkUp)
                            .build());
        } else if (data.adType.equals("rewarded")) {
            m_rewardedAd = new RewardedVideoAd(m_unityActivity.getApplicationContext(), m_placementId);
            m_rewardedAdInfo = UtilityClass.GetInstance().BuildImpressionData(m_revenueString, m_ecpmString, m_adNetworkName, m_placementId, data, waterfallIndex);
            RewardedVideoAd.RewardedVideoLoadAdConfig config = m_rewardedAd.buildLoadAdConfig().withAdListener(this).withBid(m_adMarkUp).build();
            m_rewardedAd.loadAd(config);
        } else if (data.adType.equals("banner")) {
            // The AdView of an earlier load is taken off the screen and destroyed first.
            m_isBanneradShowing = false;
            DestroyBanner();
            // The new view is not placed on screen here. onAdLoaded attaches it through
            // AddBannerToView once the fill arrives.
            m_adView = new AdView(m_unityActivity.getApplicationContext(), m_placementId, AdSize.BANNER_HEIGHT_50);
            m_bannerAdInfo = UtilityClass.GetInstance().BuildImpressionData(m_revenueString, m_ecpmString, m_adNetworkName, m_placementId, data, waterfallIndex);
            AdView.AdViewLoadConfig config = m_adView.buildLoadAdConfig().withAdListener(this).withBid(m_adMarkUp).build();
            m_adView.loadAd(config);
        }
    }

    @Override
    public void LoadAd(AdNetworkData data, int waterfallIndex, float cpmFloor, boolean isSecondAuction) {
        //Loading is done through LoadAdBid
    }

    private void AddBannerToView() {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL
        );
        if (m_adView == null)
            return;
        // An Android View can have only one parent, so the banner is detached from any current
        // parent before it is added again.
        if (m_adView.getParent() != null && m_adView.getParent() instanceof ViewGroup) {
            ((ViewGroup) m_adView.getParent()).removeView(m_adView);
        }

        m_unityActivity.addContentView(m_adView, params);
        m_isBanneradShowing = true;

        if (m_adNetworkCallbacks != null) {
            m_adNetworkCallbacks.AdShown(m_adNetworkName, m_bannerAdInfo.adUnit);
        }
    }

    @Override
    public void ShowAd(String adUnitId) {
        // The interstitial is tried first. If both ads were registered under adUnitId, the
        // interstitial is shown. When neither matches, nothing is shown and no callback fires.
        if (m_interstitialAd != null && m_interstitialAdInfo != null && DoesPlacementExist(adUnitId, m_interstitialAdInfo.placement, "interstitial")) {
            m_interstitialAd.show();
        } else if (m_rewardedAd != null && m_rewardedAdInfo != null && DoesPlacementExist(adUnitId,m_rewardedAdInfo.placement,"rewarded")) {
            m_rewardedAd.show();
        }
    }

    @Override
    public void SetBannersVisible(boolean visible) {
        if(m_adView == null)
            return;
        // INVISIBLE hides the banner but keeps its space in the layout, and the view stays
        // attached.
        int visibility = (visible) ? View.VISIBLE : View.INVISIBLE;
        m_adView.setVisibility(visibility);
    }

    @Override
    public void DestroyBanner() {
        // Removes the view from its parent before destroying it. Setting the field to null makes
        // SetBannersVisible and AddBannerToView return early until the next banner load.
        // m_bannerAdInfo and the placement record are left unchanged.
        if (m_adView != null) {
            if (m_adView.getParent() instanceof ViewGroup) {
                ((ViewGroup) m_adView.getParent()).removeView(m_adView);
            }
            m_adView.destroy();
            m_adView = null;
        }
    }

    @Override
    public void onInitialized(AudienceNetworkAds.InitResult initResult) {
        // Logs the SDK's result message, then reports this network as initialised.
        AlmadaLogger.GetInstance().Log("[FACEBOOK] Init Success: " + initResult.getMessage());
        m_isInitialised= true;
        if (m_adNetworkCallbacks != null) {
            m_adNetworkCallbacks.AdNetworkInitialised(m_adNetworkName);
        }
    }

    @Override
    public void onInterstitialDisplayed(Ad ad) {
        AlmadaLogger.GetInstance().Log("[FACEBOOK] Interstitial ad displayed");
        if(m_interstitialAdCallbacks !=null){
            // Shown and impression data are reported together here because onLoggingImpression has
            // no interstitial branch.
            m_interstitialAdCallbacks.OnInterstitialDidShow(m_interstitialAdInfo);
            m_interstitialAdCallbacks.OnInterstitialImpressionDataLoaded(m_interstitialAdInfo);
        }

    }



    @Override
    public void onInterstitialDismissed(Ad ad) {
        AlmadaLogger.GetInstance().Log("[FACEBOOK] Interstitial ad dismissed.");
        if(m_interstitialAdCallbacks!= null){
            m_interstitialAdCallbacks.OnInterstitialClosed(m_interstitialAdInfo);
        }

        if(m_adNetworkCallbacks != null){
            // For interstitials, AdShown is sent on dismissal, not on display.
            // m_interstitialAdInfo was set by the load that created this ad.
            m_adNetworkCallbacks.AdShown(m_adNetworkName, m_interstitialAdInfo.adUnit);
        }
    }

    @Override
    public void onError(Ad ad, AdError adError) {
        // The lookup ignores ad units and searches every unit for the placement id. If the same id
        // was recorded under two types, the first branch in the order interstitial, rewarded,
        // banner handles it.
        if(DoesPlacementExist(ad.getPlacementId(),"interstitial") && m_interstitialAdInfo != null){
            AlmadaLogger.GetInstance().Log("[FACEBOOK] On Int ad failed to load!"+ ad.getPlacementId() + " Error: "+adError.getErrorMessage());
            if(m_adNetworkCallbacks != null){
                m_adNetworkCallbacks.AdFailedToLoad(m_interstitialAdInfo,false);
            }
        }else if(DoesPlacementExist(ad.getPlacementId(),"rewarded") && m_rewardedAdInfo !=null){
            AlmadaLogger.GetInstance().Log("[FACEBOOK] On Reward ad failed to load!"+ ad.getPlacementId() + " Error: "+adError.getErrorMessage());
            if(m_adNetworkCallbacks != null){
                m_adNetworkCallbacks.AdFailedToLoad(m_rewardedAdInfo,false);
            }
        }else if(DoesPlacementExist(ad.getPlacementId(),"banner") && m_bannerAdInfo !=null){
            AlmadaLogger.GetInstance().Log("[FACEBOOK] On Banner ad failed to load!"+ ad.getPlacementId() + " Error: "+adError.getErrorMessage());
            if(m_adNetworkCallbacks != null){
                m_adNetworkCallbacks.AdFailedToLoad(m_bannerAdInfo,false);
            }
        }else{
            AlmadaLogger.GetInstance().Log("[FACEBOOK] Ad failed to load but no type found!!!!"+ ad.getPlacementId());
        }
    }

    @Override
    public void onAdLoaded(Ad ad) {
        // Uses the same type order as onError. The banner branch notifies the listener first and
        // then puts the view on screen.
        if(DoesPlacementExist(ad.getPlacementId(),"interstitial") && m_interstitialAdInfo != null){
            AlmadaLogger.GetInstance().Log("[FACEBOOK] On Int ad is loaded and ready to be displayed!" + ad.getPlacementId());
            if(m_interstitialAdCallbacks != null){
                m_interstitialAdCallbacks.OnInterstitialLoaded(m_interstitialAdInfo);
            }
        }else if(DoesPlacementExist(ad.getPlacementId(),"rewarded") && m_rewardedAdInfo !=null){
            AlmadaLogger.GetInstance().Log("[FACEBOOK] On Reward ad is loaded and ready to be displayed!" + ad.getPlacementId());
            if(m_rewardedAdCallbacks != null){
                m_rewardedAdCallbacks.OnRewardedAdLoaded(m_rewardedAdInfo);
            }
        }else if(DoesPlacementExist(ad.getPlacementId(),"banner") && m_bannerAdInfo !=null){
            AlmadaLogger.GetInstance().Log("[FACEBOOK] On Banner ad is loaded and ready to be displayed!" + ad.getPlacementId());
            if(m_bannerAdCallbacks != null){
                m_bannerAdCallbacks.OnBannerAdLoaded(m_bannerAdInfo);
            }
            AddBannerToView();
        }else{
            AlmadaLogger.GetInstance().Log("[FACEBOOK] Ad Loaded but no type found!!!!"+ ad.getPlacementId());
        }
    }

    @Override
    public void onAdClicked(Ad ad) {
        if(DoesPlacementExist(ad.getPlacementId(),"interstitial") && m_interstitialAdInfo != null){
            AlmadaLogger.GetInstance().Log("[FACEBOOK] On Int ad is clicked!" + ad.getPlacementId());
            if(m_interstitialAdCallbacks !=null){
                m_interstitialAdCallbacks.OnInterstitialClicked(m_interstitialAdInfo);
            }
        }else if(DoesPlacementExist(ad.getPlacementId(),"rewarded") && m_rewardedAdInfo !=null){
            AlmadaLogger.GetInstance().Log("[FACEBOOK] On Reward ad is clicked!" + ad.getPlacementId());
            if(m_rewardedAdCallbacks !=null){
                m_rewardedAdCallbacks.OnRewardedAdClicked(m_rewardedAdInfo);
            }
        }else if(DoesPlacementExist(ad.getPlacementId(),"banner") && m_bannerAdInfo !=null){
            AlmadaLogger.GetInstance().Log("[FACEBOOK] On Banner ad is clicked!" + ad.getPlacementId());
            // A banner click re-attaches the view: it is removed and added again, and AdShown is
            // reported once more.
            AddBannerToView();
            if(m_bannerAdCallbacks != null){
                m_bannerAdCallbacks.OnBannerAdClicked(m_bannerAdInfo);
            }
        }else{
            AlmadaLogger.GetInstance().Log("[FACEBOOK] Ad is Clicked but no type found!!!!"+ ad.getPlacementId());
        }
    }

    /**
     * No interstitial branch exists here, so an interstitial impression falls through to the final
     * log line.
     */
    @Override
    public void onLoggingImpression(Ad ad) {
        if(DoesPlacementExist(ad.getPlacementId(),"rewarded") && m_rewardedAdInfo !=null){
            AlmadaLogger.GetInstance().Log("[FACEBOOK] On Reward ad displayed!" + ad.getPlacementId());
            if(m_rewardedAdCallbacks != null){
                m_rewardedAdCallbacks.OnRewardedAdDidShow(m_rewardedAdInfo);
                m_rewardedAdCallbacks.OnRewardedAdImpressionDataLoaded(m_rewardedAdInfo);
            }
        }else if(DoesPlacementExist(ad.getPlacementId(),"banner") && m_bannerAdInfo !=null){
            AlmadaLogger.GetInstance().Log("[FACEBOOK] On Banner ad displayed!" + ad.getPlacementId());
            if(m_bannerAdCallbacks != null){
                m_bannerAdCallbacks.OnBannerAdDidShow(m_bannerAdInfo);
                m_bannerAdCallbacks.OnBannerAdImpressionDataLoaded(m_bannerAdInfo);
            }
        }else{
            AlmadaLogger.GetInstance().Log("[FACEBOOK] Ad onLoggingImpression but no type found!!!!"+ ad.getPlacementId());
        }
    }

    @Override
    public void onRewardedVideoCompleted() {
        AlmadaLogger.GetInstance().Log("[FACEBOOK] Rewarded ad Video complete!");
        // Only a video watched to the end earns the reward
        if(m_rewardedAdCallbacks !=null){
            m_rewardedAdCallbacks.OnRewardUser(m_rewardedAdInfo);
        }
    }

    @Override
    public void onRewardedVideoClosed() {
        AlmadaLogger.GetInstance().Log("[FACEBOOK] Rewarded ad closed");
        if(m_rewardedAdCallbacks !=null){
            m_rewardedAdCallbacks.OnRewardedAdDidClose(m_rewardedAdInfo);
        }
        if (m_adNetworkCallbacks != null){
            // For rewarded ads, AdShown is sent on close, after OnRewardedAdDidClose.
            m_adNetworkCallbacks.AdShown(m_adNetworkName, m_rewardedAdInfo.adUnit);
        }
    }

    /**
     * Creates the inner map and list on first use for a unit or type, and otherwise appends.
     * Duplicates are kept, and the list grows by one on every load.
     */
    private void AddPlacementIdToAdUnitId(String adUnitId, String placementId, String adType){
        if(adUnitIdToPlacementIdBasedOnAdType.get(adUnitId) == null){
            Map<String,List<String>> placementTypeMap = new HashMap<String,List<String>>();
            List<String> placementIdList = new ArrayList<String>();
            placementIdList.add(placementId);
            placementTypeMap.put(adType,placementIdList);
            adUnitIdToPlacementIdBasedOnAdType.put(adUnitId,placementTypeMap);
        }else{
            if(adUnitIdToPlacementIdBasedOnAdType.get(adUnitId).get(adType) == null){
                List<String> placementIdList = new ArrayList<String>();
                placementIdList.add(placementId);
                adUnitIdToPlacementIdBasedOnAdType.get(adUnitId).put(adType,placementIdList);
            }else{
                adUnitIdToPlacementIdBasedOnAdType.get(adUnitId).get(adType).add(placementId);
            }
        }
    }

    /**
     * Requires an exact match of ad unit, type and placement, and logs every call. Only ShowAd
     * uses this form, to check that the currently held ad belongs to the requested ad unit.
     */
    private boolean DoesPlacementExist(String adUnitId, String placementId, String adType){
        AlmadaLogger.GetInstance().Log("[FACEBOOK] DoesPlacementExist: " + placementId + " adType: " + adType + " Adunit: " +adUnitId);
        if(adUnitIdToPlacementIdBasedOnAdType.get(adUnitId) == null){
            return false;
        }else{
            if(adUnitIdToPlacementIdBasedOnAdType.get(adUnitId).get(adType) == null){
                return false;
            }else{
                return adUnitIdToPlacementIdBasedOnAdType.get(adUnitId).get(adType).contains(placementId);
            }
        }
    }
    /**
     * Matches by placement and type across all ad units. placementId must be non-null, and an
     * empty id returns false. With {"u1": {"banner": ["p9"]}}, ("p9", "interstitial") finds no
     * interstitial list and returns false, while ("p9", "banner") returns true.
     */
    private boolean DoesPlacementExist(String placementId, String adType){
        if(placementId.isEmpty()){
            return false;
        }else{
            for (String key : adUnitIdToPlacementIdBasedOnAdType.keySet()) {
                // A unit with no list for this type yields null and is skipped, not treated as a
                // miss for the whole search.
                List<String> placementIdList = adUnitIdToPlacementIdBasedOnAdType.get(key).get(adType); // retrieve list of values associated with key
                if(placementIdList !=null){
                    if(placementIdList.contains(placementId)){
                        return true;
                    }
                }
            }
            return false;
        }
    }
}
