/*
 * Adapts the MBridge SDK (com.mbridge.msdk) to the plugin's AdNetwork base class, loading and
 * showing interstitial, rewarded and banner ads. An ad loads either from a waterfall unit id
 * (LoadAd) or from bid markup (LoadAdBid). Init must run first: it stores the activity, creates
 * the ad-unit-to-placement map and starts SDK initialisation on the UI thread. Each load records
 * its placement under the caller's ad unit id and ad type, builds impression info, and creates a
 * fresh SDK handler wired to a listener from one of the Get...Listener factories. Those listeners
 * forward SDK events to the plugin callbacks using the current impression info, and ShowAd picks
 * the loaded handler whose recorded placement matches the requested ad unit.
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
import com.cybetix.almadaplugin.Utility.AlmadaLogger;
import com.cybetix.almadaplugin.Utility.UtilityClass;
import com.mbridge.msdk.MBridgeSDK;
import com.mbridge.msdk.mbbid.out.BidManager;
import com.mbridge.msdk.newinterstitial.out.MBBidNewInterstitialHandler;
import com.mbridge.msdk.newinterstitial.out.MBNewInterstitialHandler;
import com.mbridge.msdk.newinterstitial.out.NewInterstitialListener;
import com.mbridge.msdk.out.BannerAdListener;
import com.mbridge.msdk.out.BannerSize;
import com.mbridge.msdk.out.MBBannerView;
import com.mbridge.msdk.out.MBBidRewardVideoHandler;
import com.mbridge.msdk.out.MBRewardVideoHandler;
import com.mbridge.msdk.out.MBridgeIds;
import com.mbridge.msdk.out.MBridgeSDKFactory;
import com.mbridge.msdk.out.RewardInfo;
import com.mbridge.msdk.out.RewardVideoListener;
import com.mbridge.msdk.out.SDKInitStatusListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Holds at most one live handler per ad format, so a new load of a format replaces the previous
 * one and its impression info.
 */
public class MintegralNetwork extends AdNetwork
{
    /**
     * Fetched lazily from MBridgeSDKFactory by whichever of Init or SetUserConsent runs first,
     * then reused.
     */
    private MBridgeSDK m_sdk;
    /**
     * Waterfall and bid interstitial handlers are mutually exclusive: each load path nulls the
     * other one, so ShowAd finds at most one of them set.
     */
    private MBNewInterstitialHandler m_interstitialAd;
    private MBBidNewInterstitialHandler m_bidInterstitialAd;
    /**
     * Same pairing rule as the interstitial handlers: LoadAd clears the bid handler and LoadAdBid
     * clears the waterfall one.
     */
    private MBRewardVideoHandler m_rewardedAd;
    private MBBidRewardVideoHandler m_bidRewardedAd;
    /**
     * Kept so DestroyBanner can detach and release it before the next banner load or after a
     * failed load.
     */
    private MBBannerView m_bannerAd;
    private BannerAdListener m_bannerListener;
    /**
     * Set false at the start of each banner load and true once AddBannerToView attaches the view
     * to the activity.
     */
    private boolean m_isBanneradShowing;
    /**
     * Maps ad unit id, then ad type ("interstitial", "rewarded", "banner"), to every placement
     * loaded for that pair. Init creates it, so loads and ShowAd must come after Init.
     */
    private Map<String, Map<String, List<String>>> adUnitIdToPlacementIdBasedOnAdType;

    @Override
    public void Init(Activity activity, final String appId, final String appKey)
    {
        m_unityActivity = activity;
        adUnitIdToPlacementIdBasedOnAdType = new HashMap<String,Map<String,List<String>>>();
        // SDK setup is posted to the activity's UI thread, so it runs after Init returns;
        // m_isInitialised only turns true later, in the success callback.
        m_unityActivity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                AlmadaLogger.GetInstance().Log("[MINTEGRAL] init mintegral. app Id: " + appId);
                if(m_sdk == null)m_sdk = MBridgeSDKFactory.getMBridgeSDK();
                // The boolean consent from the base class is passed to the SDK as 1 (consented) or
                // 0 (not consented).
                int consent = (m_userConsented) ? 1 : 0;
                m_sdk.setUserPrivateInfoType(m_unityActivity.getApplicationContext(), "authority_all_info", consent);
                m_sdk.setConsentStatus(m_unityActivity.getApplicationContext(), consent);

                Map<String,String> map = m_sdk.getMBConfigurationMap(appId,appKey);
                // The listener reports success to the network callbacks with this network's name.
                // On failure it only logs, so m_isInitialised stays as it was and no callback is
                // sent.
                m_sdk.init(map, m_unityActivity, new SDKInitStatusListener() {
                    @Override
                    public void onInitSuccess() {
                        AlmadaLogger.GetInstance().Log("[MINTEGRAL] Initialised SDK");
                        m_isInitialised = true;
                        if(m_adNetworkCallbacks != null)m_adNetworkCallbacks.AdNetworkInitialised(m_adNetworkName);
                    }

                    @Override
                    public void onInitFail(String s) {
                        AlmadaLogger.GetInstance().Log("[MINTEGRAL] Initialisation failed with error: " + s);
                    }
                });

            }
        });

    }

    @Override
    public String GetBidderToken(String placementId)
    {
        return BidManager.getBuyerUid(m_unityActivity);
    }

    @Override
    public void SetAdNetworkName(String adNetworkName)
    {
        m_adNetworkName = adNetworkName;
    }

    @Override
    public void SetAdNetworkCallbackListener(IAdNetworkCallbacks listener) { m_adNetworkCallbacks = listener; }

    @Override
    public void SetInterstitialAdCallbackListener(IAlmadaInterstitialAdCallbacks iAlmadaInterstitialAdCallbacks)
    {
        m_interstitialAdCallbacks = iAlmadaInterstitialAdCallbacks;
    }

    @Override
    public void SetRewardedAdCallbackListener(IAlmadaRewardedAdCallbacks callbacks)
    {
        m_rewardedAdCallbacks = callbacks;
    }

    @Override
    public void SetBannerAdCallbackListener(IAlmadaBannerAdCallbacks callbacks)
    {
        m_bannerAdCallbacks = callbacks;
    }

    @Override
    public void SetBannerParent(ImageView imageView)
    {
        m_bannerParent = imageView;
    }

    @Override
    public void LoadAd(AdNetworkData adNetworkData, int index, float ecpmFloor, boolean isSecondAuction)
    {
        super.LoadAd(adNetworkData, index, ecpmFloor, isSecondAuction);
        // The unit id serves as the placement key both in the map and in the impression info,
        // which is what ShowAd later matches against.
        String placement= adNetworkData.responseData.waterfall.get(index).config.GetUnitId();
        AddPlacementIdToAdUnitId(adNetworkData.adUnitId,placement,adNetworkData.adType);

        if (adNetworkData.adType.equals("interstitial"))
        {
            m_bidInterstitialAd = null;
            m_interstitialAdInfo = UtilityClass.GetInstance().BuildImpressionData(m_revenueString, m_ecpmString, m_adNetworkName, placement, adNetworkData, index);

            // A new handler is made on every load, so listeners from an earlier handler stay bound
            // to the shared m_interstitialAdInfo, not to their own copy.
            m_interstitialAd = new MBNewInterstitialHandler(m_unityActivity,m_placementId,placement);
            m_interstitialAd.setInterstitialVideoListener(GetInterstitialAdListener());
            m_interstitialAd.load();
            OnAdLoadTimeOut(adNetworkData.responseData.waterfall.get(index).config.timeout, m_interstitialAdInfo);
        }
        else if (adNetworkData.adType.equals("rewarded"))
        {
            m_bidRewardedAd = null;
            m_rewardedAdInfo = UtilityClass.GetInstance().BuildImpressionData(m_revenueString, m_ecpmString, m_adNetworkName, placement, adNetworkData, index);

            m_rewardedAd = new MBRewardVideoHandler(m_unityActivity,m_placementId,placement);
            m_rewardedAd.setRewardVideoListener(GetRewardVideoListener());
            m_rewardedAd.load();
            OnAdLoadTimeOut(adNetworkData.responseData.waterfall.get(index).config.timeout, m_rewardedAdInfo);
        }
        else if (adNetworkData.adType.equals("banner"))
        {
            m_isBanneradShowing = false;
            m_bannerAdInfo = UtilityClass.GetInstance().BuildImpressionData(m_revenueString, m_ecpmString, m_adNetworkName, placement, adNetworkData, index);

            // The banner of an earlier load is taken off the screen and destroyed first
            DestroyBanner();
            // Banner handling is the same for both load paths apart from the ids and the final
            // load call.
            m_bannerAd = new MBBannerView(m_unityActivity);
            m_bannerAd.setRefreshTime(0);
            m_bannerAd.init(new BannerSize(4, 0, 0), m_placementId,placement);
            m_bannerListener = GetBannerAdListener();
            m_bannerAd.setBannerAdListener(m_bannerListener);
            m_bannerAd.load();
            OnAdLoadTimeOut(adNetworkData.responseData.waterfall.get(index).config.timeout, m_bannerAdInfo);
        }
    }

    @Override
    public void SetUserConsent(boolean userConsent, String consentString) {
        super.SetUserConsent(userConsent, consentString);
        if(m_sdk == null)m_sdk = MBridgeSDKFactory.getMBridgeSDK();
        if(m_isInitialised) {
            m_sdk.setUserPrivateInfoType(m_unityActivity.getApplicationContext(), "authority_all_info", (userConsent ? 1 : 0));
            m_sdk.setConsentStatus(m_unityActivity.getApplicationContext(), (userConsent ? 1 : 0));
        }
    }
    @Override
    public void LoadAdBid(AdNetworkData adData, int index)
    {
        String placement = adData.responseData.waterfall.get(index).config.GetId();
        String unitId = adData.responseData.waterfall.get(index).config.GetUnitId();
        // Locale.ROOT keeps '.' as the decimal separator whatever the device locale. For a price
        // of 2.5 the ecpm string is "2.500000" and the revenue string is "0.002500".
        String ecpmString = String.format(Locale.ROOT, "%f", adData.responseData.waterfall.get(index).bid.price);
        // Bid price is per thousand impressions; revenue is per single impression
        String revenueString = String.format(Locale.ROOT, "%f", adData.responseData.waterfall.get(index).bid.price / 1000);
        String adm = adData.responseData.waterfall.get(index).bid.adm;

        AddPlacementIdToAdUnitId(adData.adUnitId,unitId,adData.adType);

        // The impression info built here carries the bid's own prices, where LoadAd passes the
        // base class's revenue and ecpm strings.
        if (adData.adType.equals("interstitial"))
        {
            m_interstitialAd = null;
            m_interstitialAdInfo = UtilityClass.GetInstance().BuildImpressionData(revenueString, ecpmString, m_adNetworkName, unitId, adData, index);

            m_bidInterstitialAd = new MBBidNewInterstitialHandler(m_unityActivity,placement,unitId);
            m_bidInterstitialAd.setInterstitialVideoListener(GetInterstitialAdListener());
            m_bidInterstitialAd.loadFromBid(adm);
        }
        else if (adData.adType.equals("rewarded"))
        {
            m_rewardedAd = null;
            m_rewardedAdInfo = UtilityClass.GetInstance().BuildImpressionData(revenueString, ecpmString, m_adNetworkName, unitId, adData, index);

            m_bidRewardedAd = new MBBidRewardVideoHandler(m_unityActivity,placement,unitId);
            m_bidRewardedAd.setRewardVideoListener(GetRewardVideoListener());
            m_bidRewardedAd.loadFromBid(adm);
        }
        else if (adData.adType.equals("banner"))
        {
            m_isBanneradShowing = false;
            m_bannerAdInfo = UtilityClass.GetInstance().BuildImpressionData(revenueString, ecpmString, m_adNetworkName, unitId, adData, index);

            // The banner of an earlier load is taken off the screen and destroyed first
            DestroyBanner();
            m_bannerAd = new MBBannerView(m_unityActivity);
            m_bannerAd.setRefreshTime(0);
            m_bannerAd.init(new BannerSize(4, 0, 0), placement,unitId);
            m_bannerListener = GetBannerAdListener();
            m_bannerAd.setBannerAdListener(m_bannerListener);
            m_bannerAd.loadFromBid(adm);
        }
    }
    @Override
    public void ShowAd(String adUnitId)
    {
        if (m_interstitialAd!= null && m_interstitialAdInfo != null && DoesPlacementExist(adUnitId,m_interstitialAdInfo.placement,"interstitial"))
        {
            m_interstitialAd.show();
        }
        else if (m_bidInterstitialAd != null && m_interstitialAdInfo != null && DoesPlacementExist(adUnitId,m_interstitialAdInfo.placement,"interstitial"))
        {
            m_bidInterstitialAd.showFromBid();
        }
        else if (m_rewardedAd != null && m_rewardedAdInfo != null && DoesPlacementExist(adUnitId,m_rewardedAdInfo.placement,"rewarded"))
        {
            m_rewardedAd.show();
        }
        else if (m_bidRewardedAd != null && m_rewardedAdInfo != null && DoesPlacementExist(adUnitId,m_rewardedAdInfo.placement,"rewarded"))
        {
            m_bidRewardedAd.showFromBid();
        }
    }
    @Override
    public void SetBannersVisible(boolean visible)
    {
        if (m_bannerAd == null)return;

        m_bannerAd.setVisibility((visible) ? View.VISIBLE : View.INVISIBLE);
    }
    @Override
    public void DestroyBanner()
    {
        if (m_bannerAd == null) return;

        // The parent check covers a banner that failed or was never attached and so has no parent.
        if (m_bannerAd.getParent() instanceof ViewGroup) ((ViewGroup) m_bannerAd.getParent()).removeView(m_bannerAd);
        m_bannerAd.release();
        m_bannerListener = null;
        m_bannerAd.setBannerAdListener(null);
        m_bannerAd = null;
    }
    /**
     * Each call returns a new listener. All listeners read the shared m_interstitialAdInfo when an
     * event fires, so they report whatever info the latest load built.
     */
    private NewInterstitialListener GetInterstitialAdListener()
    {
        return new NewInterstitialListener() {
            @Override
            public void onResourceLoadSuccess(MBridgeIds mBridgeIds) {
                AlmadaLogger.GetInstance().Log("[MINTEGRAL] Interstitial ad resources load success");
                // A loaded event goes to the interstitial callbacks, but a load failure goes to
                // the network callbacks as AdFailedToLoad with false.
                if(m_interstitialAdCallbacks != null) m_interstitialAdCallbacks.OnInterstitialLoaded(m_interstitialAdInfo);
            }

            @Override
            public void onResourceLoadFail(MBridgeIds mBridgeIds, String s) {
                AlmadaLogger.GetInstance().Log("[MINTEGRAL] Interstitial ad resources load failed: " + s);
                if(m_adNetworkCallbacks != null) m_adNetworkCallbacks.AdFailedToLoad(m_interstitialAdInfo, false);
            }

            @Override
            public void onLoadCampaignSuccess(MBridgeIds mBridgeIds) {

            }

            @Override
            public void onVideoComplete(MBridgeIds mBridgeIds) {

            }

            @Override
            public void onAdShow(MBridgeIds mBridgeIds) {
                AlmadaLogger.GetInstance().Log("[MINTEGRAL] Interstitial ad shown & impressed");
                // Show and impression are reported together, in that order, from the single
                // onAdShow event.
                if(m_interstitialAdCallbacks != null) {
                    m_interstitialAdCallbacks.OnInterstitialDidShow(m_interstitialAdInfo);
                    m_interstitialAdCallbacks.OnInterstitialImpressionDataLoaded(m_interstitialAdInfo);
                }
            }

            @Override
            public void onAdClose(MBridgeIds mBridgeIds, RewardInfo rewardInfo) {
                AlmadaLogger.GetInstance().Log("[MINTEGRAL] Interstitial ad closed");
                if(m_interstitialAdCallbacks != null) m_interstitialAdCallbacks.OnInterstitialClosed(m_interstitialAdInfo);
                // The network-level AdShown is reported on close, not on show, and reads
                // m_interstitialAdInfo without a null check.
                if (m_adNetworkCallbacks != null) m_adNetworkCallbacks.AdShown(m_adNetworkName, m_interstitialAdInfo.adUnit);
            }

            @Override
            public void onShowFail(MBridgeIds mBridgeIds, String s) {
                AlmadaLogger.GetInstance().Log("[MINTEGRAL] Interstitial ad failed to show: " + s);
                if(m_interstitialAdCallbacks != null) m_interstitialAdCallbacks.OnInterstitialFailedToShow(m_interstitialAdInfo);
            }

            @Override
            public void onAdClicked(MBridgeIds mBridgeIds) {
                AlmadaLogger.GetInstance().Log("[MINTEGRAL] Interstitial ad clicked");
                if(m_interstitialAdCallbacks != null) m_interstitialAdCallbacks.OnInterstitialClicked(m_interstitialAdInfo);
            }

            @Override
            public void onEndcardShow(MBridgeIds mBridgeIds) {

            }

            @Override
            public void onAdCloseWithNIReward(MBridgeIds mBridgeIds, RewardInfo rewardInfo) {

            }
        };
    }
    /**
     * Mirrors the interstitial listener. Loaded goes to the rewarded callbacks, a load failure
     * goes to the network callbacks, and the SDK's video-only events are ignored.
     */
    private RewardVideoListener GetRewardVideoListener()
    {
        return new RewardVideoListener() {
            @Override
            public void onLoadSuccess(MBridgeIds mBridgeIds) {
                AlmadaLogger.GetInstance().Log("[MINTEGRAL] RV ad loaded");
                if(m_rewardedAdCallbacks != null) m_rewardedAdCallbacks.OnRewardedAdLoaded(m_rewardedAdInfo);
            }

            @Override
            public void onVideoLoadSuccess(MBridgeIds mBridgeIds) {

            }

            @Override
            public void onVideoLoadFail(MBridgeIds mBridgeIds, String s) {
                AlmadaLogger.GetInstance().Log("[MINTEGRAL] RV ad load failed: " + s);
                if(m_adNetworkCallbacks != null) m_adNetworkCallbacks.AdFailedToLoad(m_rewardedAdInfo, false);
            }

            @Override
            public void onAdShow(MBridgeIds mBridgeIds) {
                AlmadaLogger.GetInstance().Log("[MINTEGRAL] RV ad shown & impressed");
                if(m_rewardedAdCallbacks != null) {
                    m_rewardedAdCallbacks.OnRewardedAdDidShow(m_rewardedAdInfo);
                    m_rewardedAdCallbacks.OnRewardedAdImpressionDataLoaded(m_rewardedAdInfo);
                }
            }

            @Override
            public void onAdClose(MBridgeIds mBridgeIds, RewardInfo rewardInfo)
            {
                if(m_rewardedAdCallbacks != null) {
                    // A reward is granted only when the SDK reports a complete view, and it is
                    // sent before the close callback. Closing early yields a close with no reward.
                    if (rewardInfo.isCompleteView()) {
                        AlmadaLogger.GetInstance().Log("[MINTEGRAL] RewardUser");
                        m_rewardedAdCallbacks.OnRewardUser(m_rewardedAdInfo);
                    }
                    AlmadaLogger.GetInstance().Log("[MINTEGRAL] RV ad closed");
                    m_rewardedAdCallbacks.OnRewardedAdDidClose(m_rewardedAdInfo);
                }
                // Sent even when no rewarded callbacks are set, so the network layer still learns
                // the ad finished.
                if(m_adNetworkCallbacks != null) m_adNetworkCallbacks.AdShown(m_adNetworkName, m_rewardedAdInfo.adUnit);
            }

            @Override
            public void onShowFail(MBridgeIds mBridgeIds, String s) {
                AlmadaLogger.GetInstance().Log("[MINTEGRAL] RV ad failed to show: " + s);
                if(m_rewardedAdCallbacks != null) m_rewardedAdCallbacks.OnRewardedAdFailedToShow(m_rewardedAdInfo);
            }

            @Override
            public void onVideoComplete(MBridgeIds mBridgeIds) {

            }

            @Override
            public void onEndcardShow(MBridgeIds mBridgeIds) {

            }

            @Override
            public void onVideoAdClicked(MBridgeIds mBridgeIds) {
                AlmadaLogger.GetInstance().Log("[MINTEGRAL] RV ad Clicked");
                if(m_rewardedAdCallbacks != null) m_rewardedAdCallbacks.OnRewardedAdClicked(m_rewardedAdInfo);

            }
        };
    }
    /**
     * Banner events go to the banner callbacks using m_bannerAdInfo. A load failure reports to the
     * network callbacks and then tears the banner down from inside this callback.
     */
    private BannerAdListener GetBannerAdListener()
    {
        return new BannerAdListener() {
            @Override
            public void onLoadFailed(MBridgeIds mBridgeIds, String s) {
                AlmadaLogger.GetInstance().Log("[MINTEGRAL] banner ad failed to load: " + m_bannerAdInfo.placement);
                if(m_adNetworkCallbacks != null) m_adNetworkCallbacks.AdFailedToLoad(m_bannerAdInfo, false);
                DestroyBanner();
            }

            @Override
            public void onLoadSuccessed(MBridgeIds mBridgeIds) {
                AlmadaLogger.GetInstance().Log("[MINTEGRAL] Banner ad loaded");
                if(m_bannerAdCallbacks != null) m_bannerAdCallbacks.OnBannerAdLoaded(m_bannerAdInfo);
                // The loaded callback fires before the view is attached, so a listener reacting to
                // it sees the banner not yet on screen.
                AddBannerToView();
            }

            @Override
            public void onLogImpression(MBridgeIds mBridgeIds) {
                AlmadaLogger.GetInstance().Log("[MINTEGRAL] Banner ad impressed");
                if(m_bannerAdCallbacks != null) m_bannerAdCallbacks.OnBannerAdImpressionDataLoaded(m_bannerAdInfo);
            }

            @Override
            public void onClick(MBridgeIds mBridgeIds) {
                AlmadaLogger.GetInstance().Log("[MINTEGRAL] Banner ad clicked");
                if(m_bannerAdCallbacks != null) m_bannerAdCallbacks.OnBannerAdClicked(m_bannerAdInfo);
            }

            @Override
            public void onCloseBanner(MBridgeIds mBridgeIds) {

            }

            @Override
            public void showFullScreen(MBridgeIds mBridgeIds) {

            }

            @Override
            public void closeFullScreen(MBridgeIds mBridgeIds) {

            }

            @Override
            public void onLeaveApp(MBridgeIds mBridgeIds) {

            }
        };
    }
    /**
     * Places the loaded banner over the activity content as a 320x50 view converted to device
     * pixels and anchored bottom-centre. It also reports AdShown to the network callbacks, so a
     * banner counts as shown as soon as it loads.
     */
    private void AddBannerToView()
    {
        if (m_bannerAd == null) return;

        // Create layout params for banner view
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(UtilityClass.SizeToDevicePixels(m_unityActivity, 320), UtilityClass.SizeToDevicePixels(m_unityActivity, 50), (Gravity.CENTER | Gravity.BOTTOM));
        // An Android View can have only one parent; adding it again while still attached throws,
        // so any existing parent is removed first.
        if (m_bannerAd.getParent() != null && m_bannerAd.getParent() instanceof ViewGroup)
        {
            ((ViewGroup) m_bannerAd.getParent()).removeView(m_bannerAd);
        }
        // addContentView adds the banner on top of the existing content instead of replacing it.
        m_unityActivity.addContentView(m_bannerAd,params);
        m_isBanneradShowing = true;

        if (m_adNetworkCallbacks != null) m_adNetworkCallbacks.AdShown(m_adNetworkName, m_bannerAdInfo.adUnit);
    }
    /**
     * Appends placementId to the list kept for adUnitId and adType, creating the inner map or list
     * when missing. Duplicates are not filtered, so loading the same unit twice lists it twice.
     * Lookups only need one match. Example: ("u1","p1","banner") on an empty map yields {u1:
     * {banner: [p1]}}, and a later ("u1","p2","banner") makes the list [p1, p2].
     */
    private void AddPlacementIdToAdUnitId(String adUnitId, String placementId, String adType)
    {
        if(adUnitIdToPlacementIdBasedOnAdType.get(adUnitId) == null)
        {
            Map<String,List<String>> typeToPlacementId = new HashMap<String,List<String>>();
            if(typeToPlacementId.get(adType) == null)
            {
                List<String> placementIds = new ArrayList<String>();
                placementIds.add(placementId);
                typeToPlacementId.put(adType,placementIds);
            }
            adUnitIdToPlacementIdBasedOnAdType.put(adUnitId,typeToPlacementId);
        }
        else
        {
            if (adUnitIdToPlacementIdBasedOnAdType.get(adUnitId).get(adType) == null) adUnitIdToPlacementIdBasedOnAdType.get(adUnitId).put(adType, new ArrayList<String>());
            adUnitIdToPlacementIdBasedOnAdType.get(adUnitId).get(adType).add(placementId);
        }
    }

    /**
     * Returns false when either the ad unit or its ad type has no entry, otherwise whether the
     * list contains placementId. Equality is string equality from List.contains.
     */
    public boolean DoesPlacementExist(String adUnitId, String placementId, String adType)
    {
        if (adUnitIdToPlacementIdBasedOnAdType.get(adUnitId) == null)
            return false;
        if (adUnitIdToPlacementIdBasedOnAdType.get(adUnitId).get(adType) == null)
            return false;
        return adUnitIdToPlacementIdBasedOnAdType.get(adUnitId).get(adType).contains(placementId);
    }
}
