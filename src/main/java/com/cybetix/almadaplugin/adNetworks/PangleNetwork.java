/*
 * Adapts the Pangle (PAG) SDK to the plugin's AdNetwork contract. Init starts the SDK with a
 * config built from the app id and consent. LoadAd requests an interstitial, rewarded or 320x50
 * banner ad and forwards load results to whichever listeners were set through the setters. ShowAd
 * presents a loaded full-screen ad, while a banner attaches itself to the activity as soon as it
 * loads. The m_ fields inherited from AdNetwork (activity, placement id, ad info, callbacks) are
 * shared by all of these paths, and the ad-unit map is created only in Init, so Init has to run
 * before LoadAd.
 */
package com.cybetix.almadaplugin.adNetworks;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bytedance.sdk.openadsdk.api.banner.PAGBannerAd;
import com.bytedance.sdk.openadsdk.api.banner.PAGBannerAdInteractionListener;
import com.bytedance.sdk.openadsdk.api.banner.PAGBannerAdLoadListener;
import com.bytedance.sdk.openadsdk.api.banner.PAGBannerRequest;
import com.bytedance.sdk.openadsdk.api.banner.PAGBannerSize;
import com.bytedance.sdk.openadsdk.api.init.PAGConfig;
import com.bytedance.sdk.openadsdk.api.init.PAGSdk;
import com.bytedance.sdk.openadsdk.api.interstitial.PAGInterstitialAd;
import com.bytedance.sdk.openadsdk.api.interstitial.PAGInterstitialAdInteractionListener;
import com.bytedance.sdk.openadsdk.api.interstitial.PAGInterstitialAdLoadListener;
import com.bytedance.sdk.openadsdk.api.interstitial.PAGInterstitialRequest;
import com.bytedance.sdk.openadsdk.api.reward.PAGRewardItem;
import com.bytedance.sdk.openadsdk.api.reward.PAGRewardedAd;
import com.bytedance.sdk.openadsdk.api.reward.PAGRewardedAdInteractionListener;
import com.bytedance.sdk.openadsdk.api.reward.PAGRewardedAdLoadListener;
import com.bytedance.sdk.openadsdk.api.reward.PAGRewardedRequest;
import com.cybetix.almadaplugin.Callbacks.IAdNetworkCallbacks;
import com.cybetix.almadaplugin.Callbacks.IAlmadaBannerAdCallbacks;
import com.cybetix.almadaplugin.Callbacks.IAlmadaInterstitialAdCallbacks;
import com.cybetix.almadaplugin.Callbacks.IAlmadaRewardedAdCallbacks;
import com.cybetix.almadaplugin.Data.AdNetworkData;
import com.cybetix.almadaplugin.Utility.AlmadaLogger;
import com.cybetix.almadaplugin.Utility.UtilityClass;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PangleNetwork extends AdNetwork
{
    /**
     * Maps ad unit id, then ad type, to the placement ids that LoadAd recorded for it. ShowAd
     * consults it to decide whether a loaded ad belongs to the requested ad unit. Entries are only
     * ever added, and repeats are kept.
     */
    private Map<String, Map<String, List<String>>> adUnitIdToPlacementIdBasedOnAdType;

    //Ad
    private PAGBannerAd m_bannerAd;
    /**
     * The most recently loaded full-screen ads. Each is replaced on the next successful load of
     * its type and is not cleared after showing.
     */
    private PAGInterstitialAd m_interstitialAd;
    private PAGRewardedAd m_rewardedAd;
    /**
     * Set to false when a banner load starts and to true once AddBannerToView has attached the
     * view.
     */
    private boolean m_isBanneradShowing = false;

    public PangleNetwork()
    {
    }

    @Override
    public void Init(Activity activity, String appId, String appKey)
    {
        // Kept for later use: full-screen ads are shown on this activity, and the banner view is
        // added to its content.
        m_unityActivity = activity;
        // Rebuilt on every Init, so calling Init again discards all recorded placements.
        adUnitIdToPlacementIdBasedOnAdType = new HashMap<String, Map<String, List<String>>>();

        // The SDK gets the application context rather than the activity. Consent is taken from
        // m_userConsented as it stands at this moment.
        PAGConfig config = buildNewConfig(m_unityActivity.getApplicationContext(), appKey, appId, m_userConsented);
        PAGSdk.init(m_unityActivity.getApplicationContext(), config, new PAGSdk.PAGInitCallback() {
            @Override
            public void success() {
                // Only a successful init marks the network initialised and reports its name to the
                // network-level listener.
                m_isInitialised = true;
                if(m_adNetworkCallbacks != null)
                {
                    m_adNetworkCallbacks.AdNetworkInitialised(m_adNetworkName);
                }

                AlmadaLogger.GetInstance().Log("[PANGLE] Initialised SDK");
            }

            @Override
            public void fail(int code, String msg) {
                // Failure is only logged: m_isInitialised is left unchanged and no callback fires.
                AlmadaLogger.GetInstance().Log("[PANGLE] Initialisation failed: " + msg);
            }
        });
    }

    @Override
    public void SetUserConsent(boolean userConsent, String userGdprString)
    {
        super.SetUserConsent(userConsent, userGdprString);
        // Besides the base class storing consent, the value is pushed into the running SDK as 1
        // for consent and 0 otherwise.
        PAGConfig.setGDPRConsent(userConsent ? 1 : 0);
    }

    /**
     * Only the app id, a disabled debug log and the consent flag (1 or 0) go into the config.
     */
    private static PAGConfig buildNewConfig(Context context, String appKey, String appId, boolean userConsent) {

        AlmadaLogger.GetInstance().Log("[PANGLE] appID: " + appId);
        PAGConfig pangleInitConfig = new PAGConfig.Builder()
                .appId(appId)
                .debugLog(false)
                .setGDPRConsent(userConsent ? 1 : 0)
                .build();

        return pangleInitConfig;
    }

    @Override
    public void SetAdNetworkName(String networkName)
    {
        m_adNetworkName = networkName;
    }

    @Override
    public void SetAdNetworkCallbackListener(IAdNetworkCallbacks adNetworkCallbackListener)
    {
        m_adNetworkCallbacks = adNetworkCallbackListener;
    }

    @Override
    public void SetInterstitialAdCallbackListener(IAlmadaInterstitialAdCallbacks interstitialAdCallbackListener)
    {
        m_interstitialAdCallbacks = interstitialAdCallbackListener;
    }

    @Override
    public void SetRewardedAdCallbackListener(IAlmadaRewardedAdCallbacks rewardedAdCallbackListener)
    {
        m_rewardedAdCallbacks = rewardedAdCallbackListener;
    }

    @Override
    public void SetBannerAdCallbackListener(IAlmadaBannerAdCallbacks bannerAdCallbackListener)
    {
        m_bannerAdCallbacks = bannerAdCallbackListener;
    }

    @Override
    public void SetBannerParent(ImageView bannerParent) { m_bannerParent = bannerParent; }

    @Override
    public void LoadAd(AdNetworkData adNetworkData, int waterfallNo, float cpmFloor, boolean isSecondAuction)
    {
        // Runs before anything reads m_placementId, which this class never assigns itself.
        super.LoadAd(adNetworkData, waterfallNo, cpmFloor, isSecondAuction);

        // The placement is recorded before the request is sent, so it stays in the map even if the
        // load fails or times out.
        AddPlacementIdToAdUnitId(adNetworkData.adUnitId, m_placementId, adNetworkData.adType);

        AlmadaLogger.GetInstance().Log("[PANGLE] LOADING AD " + adNetworkData.adType + " placement " + m_placementId);

        // The ad type is matched exactly against "interstitial", "rewarded" and "banner". Any
        // other value records the placement but loads nothing and fires no callback.
        if(adNetworkData.adType.equals("interstitial"))
        {
            //Create new interstitial info
            m_interstitialAdInfo = UtilityClass.GetInstance().BuildImpressionData(m_revenueString, m_ecpmString , m_adNetworkName, m_placementId, adNetworkData, waterfallNo);
            PAGInterstitialRequest request = new PAGInterstitialRequest();
            // Hands the base class the configured timeout of waterfall entry waterfallNo. An index
            // outside the waterfall list throws before any request is made.
            OnAdLoadTimeOut(adNetworkData.responseData.waterfall.get(waterfallNo).config.timeout, m_interstitialAdInfo);
            PAGInterstitialAd.loadAd(m_placementId, request,new PAGInterstitialAdLoadListener() {
                @Override
                public void onError(int i, String s) {
                    AlmadaLogger.GetInstance().Log("[PANGLE] Interstitial ad failed to load " + s + " code: " + i);
                    if(m_adNetworkCallbacks != null)
                    {
                        // Load failures go to the network-level listener, not to the interstitial
                        // listener.
                        m_adNetworkCallbacks.AdFailedToLoad(m_interstitialAdInfo, false);
                    }
                }

                @Override
                public void onAdLoaded(PAGInterstitialAd pagInterstitialAd) {
                    // Stored so that ShowAd can present it later. This overwrites any earlier
                    // interstitial that was not shown.
                    m_interstitialAd = pagInterstitialAd;
                    
                    AlmadaLogger.GetInstance().Log("[PANGLE] Interstitial ad loaded");
                    if(m_interstitialAdCallbacks != null)
                    {
                        m_interstitialAdCallbacks.OnInterstitialLoaded(m_interstitialAdInfo);
                    }
                }
            });
        }
        else if(adNetworkData.adType.equals("rewarded"))
        {
            //Create new rewarded ad info
            m_rewardedAdInfo = UtilityClass.GetInstance().BuildImpressionData(m_revenueString, m_ecpmString, m_adNetworkName, m_placementId, adNetworkData, waterfallNo);

            PAGRewardedRequest request = new PAGRewardedRequest();
            OnAdLoadTimeOut(adNetworkData.responseData.waterfall.get(waterfallNo).config.timeout, m_rewardedAdInfo);
            PAGRewardedAd.loadAd(m_placementId, request, new PAGRewardedAdLoadListener() {
                @Override
                public void onError(int i, String s) {
                    AlmadaLogger.GetInstance().Log("[PANGLE] Rewarded ad failed to load " + s);
                    if(m_adNetworkCallbacks != null)
                    {
                        m_adNetworkCallbacks.AdFailedToLoad(m_rewardedAdInfo, false);
                    }
                }

                @Override
                public void onAdLoaded(PAGRewardedAd pagRewardedAd) {
                    AlmadaLogger.GetInstance().Log("[PANGLE] Rewarded ad loaded");
                    // Stored for ShowAd, replacing any earlier rewarded ad.
                    m_rewardedAd = pagRewardedAd;
                    if(m_rewardedAdCallbacks != null)
                    {
                        m_rewardedAdCallbacks.OnRewardedAdLoaded(m_rewardedAdInfo);
                    }
                }
            });
        }
        else if(adNetworkData.adType.equals("banner"))
        {
            //Create new banner ad info
            m_bannerAdInfo = UtilityClass.GetInstance().BuildImpressionData(m_revenueString, m_ecpmString, m_adNetworkName, m_placementId, adNetworkData, waterfallNo);
            // Reset because a new banner is not on screen until AddBannerToView runs.
            m_isBanneradShowing = false;

            // The fixed 320x50 size matches the 320 by 50 layout size used in AddBannerToView.
            PAGBannerSize pagBannerSize = PAGBannerSize.BANNER_W_320_H_50;
            PAGBannerRequest request = new PAGBannerRequest(pagBannerSize);
            OnAdLoadTimeOut(adNetworkData.responseData.waterfall.get(waterfallNo).config.timeout, m_bannerAdInfo);
            PAGBannerAd.loadAd(m_placementId, request, new PAGBannerAdLoadListener() {
                @Override
                public void onError(int i, String s) {
                    AlmadaLogger.GetInstance().Log("[PANGLE] Banner ad failed to load " + s + " code: " + i);
                    if(m_adNetworkCallbacks != null)
                    {
                        m_adNetworkCallbacks.AdFailedToLoad(m_bannerAdInfo, false);
                    }
                    // A failed load also tears down the banner already held, so a failed refresh
                    // leaves no banner on screen.
                    DestroyBanner();
                }

                @Override
                public void onAdLoaded(PAGBannerAd pagBannerAd) {
                    // Any previously held banner is taken off the screen and destroyed first.
                    DestroyBanner();
                    // Assigned only after the earlier banner is destroyed, so DestroyBanner acts
                    // on the old ad and not on this one.
                    m_bannerAd = pagBannerAd;
                    AlmadaLogger.GetInstance().Log("[PANGLE] Banner ad loaded");
                    if(m_bannerAdCallbacks != null)
                    {
                        m_bannerAdCallbacks.OnBannerAdLoaded(m_bannerAdInfo);
                    }

                    //Set callbacks and show ad on load
                    m_bannerAd.setAdInteractionListener(new PAGBannerAdInteractionListener() {
                        @Override
                        public void onAdShowed() {
                            AlmadaLogger.GetInstance().Log("[PANGLE] Banner ad shown");
                            if(m_bannerAdCallbacks != null)
                            {
                                m_bannerAdCallbacks.OnBannerAdDidShow(m_bannerAdInfo);
                                // A show event reports both the show and the impression, using the
                                // same info object.
                                m_bannerAdCallbacks.OnBannerAdImpressionDataLoaded(m_bannerAdInfo);
                            }
                        }

                        @Override
                        public void onAdClicked() {
                            AlmadaLogger.GetInstance().Log("[PANGLE] Banner ad clicked");
                            if(m_bannerAdCallbacks != null)
                            {
                                m_bannerAdCallbacks.OnBannerAdClicked(m_bannerAdInfo);
                            }
                        }

                        @Override
                        public void onAdDismissed() {

                        }
                    });
                    // The banner is attached right after loading. ShowAd has no banner branch, so
                    // this is the only path that displays a banner.
                    AddBannerToView();
                }
            });
        }
    }

    /**
     * No request is made and no callback fires, so a caller waiting on this gets no load result
     * from this network.
     */
    @Override
    public void LoadAdBid(AdNetworkData adNetworkData, int waterfallNo)
    {
        // Currently not supported.
    }

    /**
     * Tries the interstitial first, then the rewarded ad. Each ad must be loaded, must have info,
     * and its placement must be recorded under adUnitId for that type. For example, after LoadAd
     * with ad unit "A", placement "p1" and type "interstitial", ShowAd("A") shows the interstitial
     * and ShowAd("B") does nothing. If both types match the same ad unit, only the interstitial is
     * shown. With no match the method returns without any callback.
     */
    @Override
    public void ShowAd(String adUnitId)
    {
        //Interstitial
        if(m_interstitialAd != null && m_interstitialAdInfo != null && DoesPlacementExist(adUnitId, m_interstitialAdInfo.placement, "interstitial"))
        {
            // The listener is attached just before show, and its handlers read
            // m_interstitialAdInfo when each event fires, not when the listener is attached.
            m_interstitialAd.setAdInteractionListener(new PAGInterstitialAdInteractionListener() {
                @Override
                public void onAdShowed() {
                    AlmadaLogger.GetInstance().Log("[PANGLE] Interstitial ad Shown");
                    if(m_interstitialAdCallbacks != null)
                    {
                        m_interstitialAdCallbacks.OnInterstitialDidShow(m_interstitialAdInfo);
                        m_interstitialAdCallbacks.OnInterstitialImpressionDataLoaded(m_interstitialAdInfo);
                    }
                }

                @Override
                public void onAdClicked() {
                    AlmadaLogger.GetInstance().Log("[PANGLE] clicked interstitial ad");
                    if(m_interstitialAdCallbacks != null)
                    {
                        m_interstitialAdCallbacks.OnInterstitialClicked(m_interstitialAdInfo);
                    }
                }

                @Override
                public void onAdDismissed() {
                    AlmadaLogger.GetInstance().Log("[PANGLE] Interstitial ad closed");
                    if(m_interstitialAdCallbacks != null)
                    {
                        m_interstitialAdCallbacks.OnInterstitialClosed(m_interstitialAdInfo);
                    }

                    if(m_adNetworkCallbacks != null)
                    {
                        // Full-screen ads report AdShown when they are dismissed, whereas banners
                        // report it when they are attached.
                        m_adNetworkCallbacks.AdShown(m_adNetworkName, m_interstitialAdInfo.adUnit);
                    }
                }
            });
            m_interstitialAd.show(m_unityActivity);
        }
        //rewarded
        else if(m_rewardedAd != null && m_rewardedAdInfo != null && DoesPlacementExist(adUnitId, m_rewardedAdInfo.placement, "rewarded"))
        {
            // Attached just before show, like the interstitial listener. Events report whatever
            // m_rewardedAdInfo holds when they arrive.
            m_rewardedAd.setAdInteractionListener(new PAGRewardedAdInteractionListener() {
                @Override
                public void onAdShowed() {
                    AlmadaLogger.GetInstance().Log("[PANGLE] Rv ad shown");
                    if(m_rewardedAdCallbacks != null)
                    {
                        m_rewardedAdCallbacks.OnRewardedAdDidShow(m_rewardedAdInfo);
                        m_rewardedAdCallbacks.OnRewardedAdImpressionDataLoaded(m_rewardedAdInfo);
                    }
                }

                @Override
                public void onAdClicked() {
                    AlmadaLogger.GetInstance().Log("[PANGLE] Rv ad clicked");
                    if(m_rewardedAdCallbacks != null)
                    {
                        m_rewardedAdCallbacks.OnRewardedAdClicked(m_rewardedAdInfo);
                    }
                }

                @Override
                public void onAdDismissed() {
                    AlmadaLogger.GetInstance().Log("[PANGLE] Rv ad closed");
                    if(m_rewardedAdCallbacks != null)
                    {
                        m_rewardedAdCallbacks.OnRewardedAdDidClose(m_rewardedAdInfo);
                    }

                    if(m_adNetworkCallbacks != null)
                    {
                        // As with interstitials, AdShown for rewarded ads is sent when the ad
                        // closes.
                        m_adNetworkCallbacks.AdShown(m_adNetworkName, m_rewardedAdInfo.adUnit);
                    }
                }

                @Override
                public void onUserEarnedReward(PAGRewardItem pagRewardItem) {
                    AlmadaLogger.GetInstance().Log("[PANGLE] RewardUser");
                    if(m_rewardedAdCallbacks != null)
                    {
                        // The reward is granted only through this SDK event. Closing the ad alone
                        // does not call OnRewardUser.
                        m_rewardedAdCallbacks.OnRewardUser(m_rewardedAdInfo);
                    }
                }

                @Override
                public void onUserEarnedRewardFail(int i, String s) {
                    // A failed reward is only logged, and the rewarded listener is not told.
                    AlmadaLogger.GetInstance().Log("[PANGLE] RewardUser Failed");
                }
            });
            m_rewardedAd.show(m_unityActivity);
        }
    }

    @Override
    public void SetBannersVisible(boolean visible)
    {
        // Without a loaded banner this is a no-op.
        if(m_bannerAd == null)
        {
            return;
        }
        // INVISIBLE hides the banner but keeps its layout space, unlike GONE.
        m_bannerAd.getBannerView().setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public void DestroyBanner()
    {
        if(m_bannerAd == null)
        {
            return;
        }

        // The listener is removed first so the destroyed banner no longer forwards show or click
        // events.
        m_bannerAd.setAdInteractionListener(null);
        // The view is removed only when its parent is a ViewGroup. Setting the field to null
        // afterwards makes later calls to this method and to SetBannersVisible no-ops.
        // m_isBanneradShowing is not reset here.
        if(m_bannerAd.getBannerView().getParent() instanceof ViewGroup) ((ViewGroup) m_bannerAd.getBannerView().getParent()).removeView(m_bannerAd.getBannerView());
        m_bannerAd.destroy();
        m_bannerAd = null;
    }

    private void AddBannerToView()
    {
        if(m_bannerAd == null)
        {
            return;
        }

        View bannerView = m_bannerAd.getBannerView();

        // A View may have only one parent, and Android's addView throws if the view is still
        // attached elsewhere, so any existing parent is detached first.
        if (bannerView.getParent() != null) {
            if(bannerView.getParent() instanceof ViewGroup)
            {
                ((ViewGroup) bannerView.getParent()).removeView(bannerView);
            }
        }
        // The 320 by 50 size is converted through UtilityClass.SizeToDevicePixels and anchored
        // bottom-centre.
        FrameLayout.LayoutParams params =
                new FrameLayout.LayoutParams(UtilityClass.SizeToDevicePixels(m_unityActivity, 320), UtilityClass.SizeToDevicePixels(m_unityActivity, 50),
                        Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
        // addContentView layers the banner over the activity's existing content instead of
        // replacing it.
        m_unityActivity.addContentView(bannerView, params);
        m_isBanneradShowing = true;

        if(m_adNetworkCallbacks != null)
        {
            // m_bannerAdInfo is non-null here because LoadAd builds it before requesting the
            // banner.
            m_adNetworkCallbacks.AdShown(m_adNetworkName, m_bannerAdInfo.adUnit);
        }
    }

    /**
     * Each level of the map is checked for null, so an unknown ad unit or ad type yields false
     * instead of throwing. The final check is list membership by equals.
     */
    public boolean DoesPlacementExist(String adUnitId, String placementId, String adType)
    {
        if(adUnitIdToPlacementIdBasedOnAdType.get(adUnitId) == null)
        {
            return false;
        }
        if(adUnitIdToPlacementIdBasedOnAdType.get(adUnitId).get(adType) == null)
        {
            return false;
        }
        return adUnitIdToPlacementIdBasedOnAdType.get(adUnitId).get(adType).contains(placementId);
    }

    /**
     * A new ad unit gets a fresh map holding a one-element list for the type. A known ad unit gets
     * the type's list, created on first use, and the placement is appended. Duplicates are kept,
     * so loading placement "p1" twice under the same unit and type leaves ["p1", "p1"].
     */
    private void AddPlacementIdToAdUnitId(String adUnitId, String placementId, String adType)
    {
        if(adUnitIdToPlacementIdBasedOnAdType.get(adUnitId) == null)
        {
            Map<String, List<String>> adTypeToPlacementIds = new HashMap<String, List<String>>();

            // The map was created just above, so this check is always true.
            if(adTypeToPlacementIds.get(adType) == null)
            {
                List<String> placementIds = new ArrayList<String>();
                placementIds.add(placementId);
                adTypeToPlacementIds.put(adType, placementIds);
            }
            adUnitIdToPlacementIdBasedOnAdType.put(adUnitId, adTypeToPlacementIds);
        }
        else
        {
            //The ad unit may not have a list for this adType yet
            Map<String, List<String>> adTypeToPlacementIds = adUnitIdToPlacementIdBasedOnAdType.get(adUnitId);
            // Covers an ad unit that was first seen with a different ad type.
            if(adTypeToPlacementIds.get(adType) == null)
            {
                adTypeToPlacementIds.put(adType, new ArrayList<String>());
            }
            adTypeToPlacementIds.get(adType).add(placementId);
        }
    }

    @Override
    public String GetBidderToken(String placementId) {
        // The same constant is returned whatever placementId is passed.
        return "server-to-server";
    }

}
