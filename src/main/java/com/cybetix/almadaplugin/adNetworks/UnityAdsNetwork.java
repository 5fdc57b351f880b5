/*
 * Connects the Unity Ads SDK to the plugin's ad-network interface for interstitial, rewarded and
 * banner ads. Init writes GDPR consent metadata and starts the SDK. LoadAd records the placement
 * under its ad unit and ad type, builds impression data, starts the SDK load and arms a load
 * timeout. ShowAd later uses those recorded placements to choose between the stored interstitial
 * and rewarded impression, and shows it with a listener that forwards SDK events to the registered
 * callbacks. A banner is attached to the activity at bottom centre when it loads, and is destroyed
 * when it fails or when another banner load begins.
 */
package com.cybetix.almadaplugin.adNetworks;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.cybetix.almadaplugin.Callbacks.IAdNetworkCallbacks;
import com.cybetix.almadaplugin.Callbacks.IAlmadaBannerAdCallbacks;
import com.cybetix.almadaplugin.Callbacks.IAlmadaInterstitialAdCallbacks;
import com.cybetix.almadaplugin.Callbacks.IAlmadaRewardedAdCallbacks;
import com.cybetix.almadaplugin.Data.AdNetworkData;
import com.cybetix.almadaplugin.Managers.AdNetworksManager;
import com.cybetix.almadaplugin.Utility.AlmadaLogger;
import com.cybetix.almadaplugin.Utility.UtilityClass;
import com.unity3d.ads.IUnityAdsInitializationListener;
import com.unity3d.ads.IUnityAdsLoadListener;
import com.unity3d.ads.IUnityAdsShowListener;
import com.unity3d.ads.UnityAds;
import com.unity3d.ads.UnityAdsShowOptions;
import com.unity3d.ads.metadata.MetaData;
import com.unity3d.services.banners.BannerErrorInfo;
import com.unity3d.services.banners.BannerView;
import com.unity3d.services.banners.UnityBannerSize;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UnityAdsNetwork extends AdNetwork {
    private BannerView                                     m_bannerAd;
    /**
     * Maps ad unit id to ad type to placement ids. LoadAd fills it and ShowAd reads it, so ShowAd
     * only acts for an ad unit, type and placement that LoadAd has already seen. Entries are never
     * removed.
     */
    private Map<String, Map<String, List<String>>> adUnitIdToPlacementIdBasedOnAdType;
    /**
     * Set to false at the start of each banner load and to true once AddBannerToView attaches the
     * banner.
     */
    private boolean                                         m_isBanneradShowing = false;


    @Override
    public void Init(Activity _unityActivity, String _appId, String _gameId) {
        m_unityActivity = _unityActivity;
        adUnitIdToPlacementIdBasedOnAdType = new HashMap<String, Map<String, List<String>>>();

        // Consent is committed before initialize, so the SDK has it from the start.
        // m_userConsented is the inherited consent field.
        MetaData gdprMetaData = new MetaData(m_unityActivity.getApplicationContext());
        gdprMetaData.set("gdpr.consent", m_userConsented);
        gdprMetaData.commit();

        // Only SDK debug logging depends on the plugin's test mode.
        if(AdNetworksManager.GetInstance().IsTestMode)
        {
            UnityAds.setDebugMode(true);
        }

        // The third argument is the SDK's test-mode flag. It is passed as false even when
        // IsTestMode is set.
        UnityAds.initialize(m_unityActivity, _gameId, false, new IUnityAdsInitializationListener() {
            @Override
            public void onInitializationComplete() {
                // SetUserConsent reads this flag to decide whether to commit new consent metadata
                // straight to the SDK.
                m_isInitialised = true;

                if(m_adNetworkCallbacks != null)
                {
                    m_adNetworkCallbacks.AdNetworkInitialised(m_adNetworkName);
                }

                AlmadaLogger.GetInstance().Log("[UNITYADS] Initialised SDK");
            }

            @Override
            public void onInitializationFailed(UnityAds.UnityAdsInitializationError error, String message) {
                // On failure the code only logs. m_isInitialised stays false and
                // AdNetworkInitialised is never called.
                AlmadaLogger.GetInstance().Log("[UNITYADS] Failed to initialise: " + message);
            }
        });
    }

    @Override
    public String GetBidderToken(String _placementId)
    {
        // Fixed token for every placement id; _placementId is not read.
        return "server-to-server";
    }

    @Override
    public void SetAdNetworkName(String _adNetworkName) {
        m_adNetworkName = _adNetworkName;
    }

    @Override
    public void SetAdNetworkCallbackListener(IAdNetworkCallbacks _callbackListener) {
        m_adNetworkCallbacks = _callbackListener;
    }

    @Override
    public void SetInterstitialAdCallbackListener(IAlmadaInterstitialAdCallbacks _callbackListener) {
        m_interstitialAdCallbacks = _callbackListener;
    }

    @Override
    public void SetRewardedAdCallbackListener(IAlmadaRewardedAdCallbacks _callbackListener) {
        m_rewardedAdCallbacks = _callbackListener;
    }

    @Override
    public void SetBannerAdCallbackListener(IAlmadaBannerAdCallbacks _callbackListener) {
        m_bannerAdCallbacks = _callbackListener;
    }

    @Override
    public void SetBannerParent(ImageView _bannerView) {
        m_bannerParent = _bannerView;
    }

    /**
     * Bid loading does nothing for this network; ads load only through LoadAd.
     */
    @Override
    public void LoadAdBid(AdNetworkData _adNetworkData, int _waterfallItemIndex) {}

    @Override
    public void LoadAd(AdNetworkData _adNetworkData, int _waterfallItemIndex, float _cpmFloor, boolean _isSecondAuction)
    {
        super.LoadAd(_adNetworkData, _waterfallItemIndex, _cpmFloor, _isSecondAuction);

        // The placement is recorded before the load starts, whatever its outcome. For example, ad
        // unit "A", type "rewarded" and placement "p1" give {A: {rewarded: [p1]}}.
        AddPlacementIdToAdUnitId(_adNetworkData.adUnitId, m_placementId, _adNetworkData.adType);

        AlmadaLogger.GetInstance().Log("[UNITYADS] LOADING AD " + _adNetworkData.adType + " placement " +  m_placementId);

        // adType is compared case-sensitively. Any type other than the three handled here is only
        // recorded in the map, and nothing is loaded.
        if(_adNetworkData.adType.equals("interstitial"))
        {
            // The listeners read this field when they fire, not when they are created. If a second
            // interstitial load starts first, callbacks from the earlier load report the newer
            // impression data.
            m_interstitialAdInfo = UtilityClass.GetInstance().BuildImpressionData(m_revenueString, m_ecpmString, m_adNetworkName, m_placementId, _adNetworkData, _waterfallItemIndex);

            UnityAds.load(m_placementId, new IUnityAdsLoadListener() {
                @Override
                public void onUnityAdsAdLoaded(String placementId) {
                    AlmadaLogger.GetInstance().Log("[UNITYADS] Interstitial ad loaded");
                    if(m_interstitialAdCallbacks != null)
                    {
                        m_interstitialAdCallbacks.OnInterstitialLoaded(m_interstitialAdInfo);
                    }
                }

                @Override
                public void onUnityAdsFailedToLoad(String placementId, UnityAds.UnityAdsLoadError error, String message) {
                    AlmadaLogger.GetInstance().Log("[UNITYADS] Interstitial ad failed to load " + error);

                    if(m_adNetworkCallbacks != null)
                    {
                        m_adNetworkCallbacks.AdFailedToLoad(m_interstitialAdInfo, false);
                    }
                }
            });

            // The timeout is armed right after the asynchronous load starts, using the timeout of
            // this waterfall item. An index outside the waterfall list throws here.
            OnAdLoadTimeOut(_adNetworkData.responseData.waterfall.get(_waterfallItemIndex).config.timeout, m_interstitialAdInfo);
        }
        else if(_adNetworkData.adType.equals("rewarded"))
        {
            m_rewardedAdInfo = UtilityClass.GetInstance().BuildImpressionData(m_revenueString, m_ecpmString, m_adNetworkName, m_placementId, _adNetworkData, _waterfallItemIndex);

            UnityAds.load(m_placementId, new IUnityAdsLoadListener() {
                @Override
                public void onUnityAdsAdLoaded(String placementId) {
                    AlmadaLogger.GetInstance().Log("[UNITYADS] Rewarded ad loaded");

                    if(m_rewardedAdCallbacks != null)
                    {
                        m_rewardedAdCallbacks.OnRewardedAdLoaded(m_rewardedAdInfo);
                    }
                }

                @Override
                public void onUnityAdsFailedToLoad(String placementId, UnityAds.UnityAdsLoadError error, String message) {
                    AlmadaLogger.GetInstance().Log("[UNITYADS] Rewarded ad failed to load " + message);

                    if(m_adNetworkCallbacks != null)
                    {
                        m_adNetworkCallbacks.AdFailedToLoad(m_rewardedAdInfo, false);
                    }

                }
            });

            // Same timeout handling as the interstitial branch, using the rewarded impression
            // data.
            OnAdLoadTimeOut(_adNetworkData.responseData.waterfall.get(_waterfallItemIndex).config.timeout, m_rewardedAdInfo);
        }
        else if(_adNetworkData.adType.equals("banner"))
        {
            m_isBanneradShowing = false;
            m_bannerAdInfo = UtilityClass.GetInstance().BuildImpressionData(m_revenueString, m_ecpmString, m_adNetworkName, m_placementId, _adNetworkData, _waterfallItemIndex);

            // Width and height are 320 by 50, the same numbers AddBannerToView turns into device
            // pixels.
            // The banner of an earlier load is taken off the screen and destroyed first
            DestroyBanner();
            // A new BannerView is created for every banner load; earlier views are never reused.
            m_bannerAd = new BannerView(m_unityActivity, m_placementId, new UnityBannerSize(320, 50));

            BannerView.IListener bannerListener = new BannerView.IListener() {
                @Override
                public void onBannerLoaded(BannerView bannerAdView) {
                    // ad loaded
                    AlmadaLogger.GetInstance().Log("[UNITYADS] Banner ad loaded");
                    if(m_bannerAdCallbacks != null)
                    {
                        m_bannerAdCallbacks.OnBannerAdLoaded(m_bannerAdInfo);
                    }

                    // The banner is attached only after it has loaded, so a failed load never puts
                    // an empty view on screen.
                    bannerAdView.setEnabled(true);
                    AddBannerToView();
                }
                @Override
                public void onBannerShown(BannerView bannerAdView) {
                    // ad shown
                    if(m_bannerAdCallbacks != null)
                    {
                        m_bannerAdCallbacks.OnBannerAdDidShow(m_bannerAdInfo);
                        m_bannerAdCallbacks.OnBannerAdImpressionDataLoaded(m_bannerAdInfo);
                    }

                    if(m_adNetworkCallbacks != null)
                    {
                        // Banners report AdShown when shown; interstitial and rewarded ads report
                        // it on close.
                        m_adNetworkCallbacks.AdShown(m_adNetworkName, m_bannerAdInfo.adUnit);
                    }
                }
                @Override
                public void onBannerClick(BannerView bannerAdView) {
                    // ad clicked
                    AlmadaLogger.GetInstance().Log("[UNITYADS] Banner ad clicked");
                    if(m_bannerAdCallbacks != null)
                    {
                        m_bannerAdCallbacks.OnBannerAdClicked(m_bannerAdInfo);
                    }

                }
                @Override
                public void onBannerFailedToLoad(BannerView bannerAdView, BannerErrorInfo errorInfo) {
                    AlmadaLogger.GetInstance().Log("[UNITYADS] Banner ad failed to load " + errorInfo.errorMessage);
                    if(m_adNetworkCallbacks != null)
                    {
                        m_adNetworkCallbacks.AdFailedToLoad(m_bannerAdInfo, false);
                    }

                    // ad failed to load
                    DestroyBanner();
                }
                @Override
                public void onBannerLeftApplication(BannerView bannerAdView) {
                    AlmadaLogger.GetInstance().Log("[UNITYADS] Banner left application");
                }
            };

            // The listener is set before load() so that no load callback is missed.
            m_bannerAd.setListener(bannerListener);
            m_bannerAd.load();

            // Banners use the same waterfall-item timeout as the other two ad types.
            OnAdLoadTimeOut(_adNetworkData.responseData.waterfall.get(_waterfallItemIndex).config.timeout, m_bannerAdInfo);
        }
    }

    @Override
    public void SetUserConsent(boolean _userConsented, String _consentString) {
        super.SetUserConsent(_userConsented, _consentString);
        // Before initialisation only the base class handles consent; Init later commits
        // m_userConsented. After initialisation, the new value is committed to the SDK at once.
        if(m_isInitialised)
        {
            MetaData gdprMetaData = new MetaData(m_unityActivity.getApplicationContext());
            gdprMetaData.set("gdpr.consent", _userConsented);
            gdprMetaData.commit();
        }
    }

    @Override
    public void ShowAd(String _adUnit) {
        // The interstitial is checked before the rewarded ad. Each check compares against the
        // placement of the latest impression of that type. If neither matches the ad unit, nothing
        // is shown and no callback fires.
        if(m_interstitialAdInfo != null && DoesPlacementExist(_adUnit, m_interstitialAdInfo.placement, "interstitial"))
        {
            IUnityAdsShowListener showAdListener = new IUnityAdsShowListener() {
                @Override
                public void onUnityAdsShowFailure(String placementId, UnityAds.UnityAdsShowError error, String message) {
                    AlmadaLogger.GetInstance().Log("[UNITYADS]  interstitial ad show failed");
                    if(m_interstitialAdCallbacks != null)
                    {
                        m_interstitialAdCallbacks.OnInterstitialFailedToShow(m_interstitialAdInfo);
                    }
                }

                @Override
                public void onUnityAdsShowStart(String placementId) {
                    AlmadaLogger.GetInstance().Log("[UNITYADS] Interstitial ad Shown");
                    if(m_interstitialAdCallbacks != null)
                    {
                        m_interstitialAdCallbacks.OnInterstitialDidShow(m_interstitialAdInfo);
                        m_interstitialAdCallbacks.OnInterstitialImpressionDataLoaded(m_interstitialAdInfo);
                    }
                }

                @Override
                public void onUnityAdsShowClick(String placementId) {
                    AlmadaLogger.GetInstance().Log("[UNITYADS] clicked interstitial ad");
                    if(m_interstitialAdCallbacks != null)
                    {
                        m_interstitialAdCallbacks.OnInterstitialClicked(m_interstitialAdInfo);
                    }
                }

                @Override
                public void onUnityAdsShowComplete(String placementId, UnityAds.UnityAdsShowCompletionState state) {
                    AlmadaLogger.GetInstance().Log("[UNITYADS] Interstitial ad closed");
                    if(m_interstitialAdCallbacks != null)
                    {
                        m_interstitialAdCallbacks.OnInterstitialClosed(m_interstitialAdInfo);
                    }

                    if(m_adNetworkCallbacks != null)
                    {
                        m_adNetworkCallbacks.AdShown(m_adNetworkName, m_interstitialAdInfo.adUnit);
                    }
                }
            };

            // The show options are empty, so the SDK defaults apply.
            UnityAds.show(m_unityActivity, m_interstitialAdInfo.placement,new UnityAdsShowOptions(), showAdListener);
        }
        else if(m_rewardedAdInfo != null && DoesPlacementExist(_adUnit, m_rewardedAdInfo.placement, "rewarded"))
        {
            IUnityAdsShowListener showAdListener = new IUnityAdsShowListener() {
                @Override
                public void onUnityAdsShowFailure(String placementId, UnityAds.UnityAdsShowError error, String message) {
                    AlmadaLogger.GetInstance().Log("[UNITYADS] Rv ad failed to show: " + message);
                    if(m_rewardedAdCallbacks != null)
                    {
                        m_rewardedAdCallbacks.OnRewardedAdFailedToShow(m_rewardedAdInfo);
                    }
                }

                @Override
                public void onUnityAdsShowStart(String placementId) {
                    AlmadaLogger.GetInstance().Log("[UNITYADS] Rv ad shown");
                    if(m_rewardedAdCallbacks != null)
                    {
                        m_rewardedAdCallbacks.OnRewardedAdDidShow(m_rewardedAdInfo);
                        m_rewardedAdCallbacks.OnRewardedAdImpressionDataLoaded(m_rewardedAdInfo);
                    }
                }

                @Override
                public void onUnityAdsShowClick(String placementId) {
                    AlmadaLogger.GetInstance().Log("[UNITYADS] Rv ad clicked");
                    if(m_rewardedAdCallbacks != null)
                    {
                        m_rewardedAdCallbacks.OnRewardedAdClicked(m_rewardedAdInfo);
                    }
                }

                @Override
                public void onUnityAdsShowComplete(String placementId, UnityAds.UnityAdsShowCompletionState state) {
                    // The reward is granted only on COMPLETED. A skipped ad still closes and
                    // reports AdShown, but gives no reward.
                    if(state.equals(UnityAds.UnityAdsShowCompletionState.COMPLETED))
                    {
                        // Reward User
                        AlmadaLogger.GetInstance().Log("[UNITYADS] RewardUser");
                        if(m_rewardedAdCallbacks != null)
                        {
                            m_rewardedAdCallbacks.OnRewardUser(m_rewardedAdInfo);
                        }
                    }
                    AlmadaLogger.GetInstance().Log("[UNITYADS] Rv ad closed");
                    if(m_rewardedAdCallbacks != null)
                    {
                        m_rewardedAdCallbacks.OnRewardedAdDidClose(m_rewardedAdInfo);
                    }

                    if(m_adNetworkCallbacks != null)
                    {
                        m_adNetworkCallbacks.AdShown(m_adNetworkName, m_rewardedAdInfo.adUnit);
                    }
                }
            };

            UnityAds.show(m_unityActivity, m_rewardedAdInfo.placement, new UnityAdsShowOptions(), showAdListener);
        }
    }

    @Override
    public void SetBannersVisible(boolean _visible) {

        if(m_bannerAd == null) return;
        // INVISIBLE hides the banner but keeps its place in the layout. The view stays attached,
        // so showing it again needs no reload.
        m_bannerAd.setVisibility(_visible ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public void DestroyBanner() {

        if(m_bannerAd == null) return;

        // The listener is cleared first, so a destroyed banner sends no more callbacks into this
        // object.
        m_bannerAd.setListener(null);
        // The banner is taken out of its parent before destroy, so no destroyed view stays in the
        // activity's layout.
        if(m_bannerAd.getParent() instanceof ViewGroup) ((ViewGroup) m_bannerAd.getParent()).removeView(m_bannerAd);
        m_bannerAd.destroy();
        // Nulling the field makes later calls to SetBannersVisible, DestroyBanner and
        // AddBannerToView return early.
        m_bannerAd = null;
    }

    private void AddBannerToView()
    {
        if(m_bannerAd == null) return;

        // For a banner not yet placed in any layout, getRootView returns the banner itself. Any
        // parent it has is removed, because addContentView throws for a view that already has a
        // parent.
        View bannerContainer = m_bannerAd.getRootView();
        if (bannerContainer.getParent() != null){
            if(bannerContainer.getParent() instanceof ViewGroup)
            {
                ((ViewGroup) bannerContainer.getParent()).removeView(bannerContainer);
            }
        }
        // The 320 by 50 size given to the SDK is converted to device pixels. The gravity pins the
        // banner to the bottom centre of the content area.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(UtilityClass.SizeToDevicePixels(m_unityActivity,320), UtilityClass.SizeToDevicePixels(m_unityActivity,50), Gravity.BOTTOM | Gravity.CENTER);
        // The banner is added on top of the activity's existing content, without replacing it.
        m_unityActivity.addContentView(bannerContainer, params);
        m_isBanneradShowing = true;
    }

    /**
     * Adds one placement id to the list for the given ad unit and ad type, creating the inner map
     * and list when they are missing.
     */
    private void AddPlacementIdToAdUnitId(String _adUnitId, String _placementId, String _adType)
    {
        // Check if adUnitId is already in dictionary
        if(adUnitIdToPlacementIdBasedOnAdType.get(_adUnitId) == null)
        {
            // If not add it, and add the placement Id
            Map<String, List<String>> typeToPlacementIds = new HashMap<>();

            // The inner map was created on the line above, so this check always passes. The first
            // list for a new ad unit holds just this placement.
            if(typeToPlacementIds.get(_adType) == null)
            {
                List<String> placementIds = new ArrayList<>();
                placementIds.add(_placementId);
                typeToPlacementIds.put(_adType, placementIds);
            }

            adUnitIdToPlacementIdBasedOnAdType.put(_adUnitId, typeToPlacementIds);
        }
        else
        {
            // An ad type not yet recorded for this ad unit gets its list here.
            if(adUnitIdToPlacementIdBasedOnAdType.get(_adUnitId).get(_adType) == null) adUnitIdToPlacementIdBasedOnAdType.get(_adUnitId).put(_adType, new ArrayList<>());
            // Placements are appended without a duplicate check. Loading "p1" twice for the same
            // unit and type gives [p1, p1], which does not change the result of
            // DoesPlacementExist.
            adUnitIdToPlacementIdBasedOnAdType.get(_adUnitId).get(_adType).add(_placementId);
        }
    }

    /**
     * Returns false when the ad unit or the ad type is missing. Otherwise it returns true when the
     * placement is in the list. With {A: {rewarded: [p1]}}, ("A", "p1", "rewarded") gives true and
     * ("A", "p1", "interstitial") gives false.
     */
    public boolean DoesPlacementExist(String _adUnitId, String _placementId, String _adType)
    {
        if(adUnitIdToPlacementIdBasedOnAdType.get(_adUnitId) == null) return false;
        if(adUnitIdToPlacementIdBasedOnAdType.get(_adUnitId).get(_adType) == null) return false;

        return adUnitIdToPlacementIdBasedOnAdType.get(_adUnitId).get(_adType).contains(_placementId);
    }
}
