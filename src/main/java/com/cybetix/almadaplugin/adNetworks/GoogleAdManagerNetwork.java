/*
 * Wraps the Google Mobile Ads SDK's Ad Manager formats (interstitial, rewarded and a
 * bottom-centred banner) behind the plugin's AdNetwork interface, turning SDK load and display
 * events into calls on the plugin's callback interfaces. Init must run first, because it stores
 * the activity and creates the placement map that LoadAd and ShowAd both read. LoadAd records each
 * placement id under its ad unit and ad type, builds the impression data the callbacks carry,
 * starts a load timeout and starts the SDK load. A loaded interstitial or rewarded ad waits in a
 * field until ShowAd finds a matching placement, attaches the display callbacks and shows it. A
 * banner is added to the activity's content view as soon as it loads and stays there until it is
 * hidden or destroyed.
 */
package com.cybetix.almadaplugin.adNetworks;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.google.android.gms.ads.admanager.AdManagerAdView;
import com.google.android.gms.ads.admanager.AdManagerInterstitialAd;
import com.google.android.gms.ads.admanager.AdManagerInterstitialAdLoadCallback;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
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

public class GoogleAdManagerNetwork extends AdNetwork
{
    /**
     * Nested lookup from ad unit id to ad type to every placement id loaded for that pair, for
     * example {"u1": {"banner": ["p1"]}}. It is filled by AddPlacementIdToAdUnitId and queried by
     * DoesPlacementExist. It is null until Init runs, so LoadAd or ShowAd before Init would throw.
     */
    private Map<String, Map<String, List<String>>> adUnitIdToPlacementIdBasedOnAdType;

    /**
     * Holds the last loaded interstitial from its onAdLoaded until it is dismissed. ShowAd treats
     * null as "nothing to show".
     */
    private AdManagerInterstitialAd m_interstitialAd;
    /**
     * The single live banner view. A new banner load or DestroyBanner replaces or clears it, so at
     * most one banner exists at a time.
     */
    private AdManagerAdView m_bannerAd;

    /**
     * Kept so that DestroyBanner can drop the reference together with the view's listener.
     */
    private AdListener m_bannerAdListener;
    /**
     * Holds the last loaded rewarded ad from its onAdLoaded until it is dismissed. ShowAd treats
     * null as "nothing to show".
     */
    private RewardedAd m_rewardedAd;
    /**
     * Set true once the banner is added to the view, and false on each new banner load and in
     * DestroyBanner.
     */
    private boolean m_isBannerShowing;

    @Override
    public void Init(Activity unityActivity, String appId, String appKey)
    {
        m_unityActivity = unityActivity;
        adUnitIdToPlacementIdBasedOnAdType = new HashMap<>();

        AlmadaLogger.GetInstance().Log("[GOOGLE_AD_MANAGER] init google ad manager");
        // Initialisation is asynchronous. m_isInitialised only turns true inside the completion
        // listener, and the network callback is told then, not when Init returns.
        MobileAds.initialize(m_unityActivity, new OnInitializationCompleteListener()
        {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus)
            {
                AlmadaLogger.GetInstance().Log("[GOOGLE_AD_MANAGER] Initialised");

                m_isInitialised = true;
                // The listener may be set after Init, so it is checked at completion time rather
                // than when Init is called.
                if(m_adNetworkCallbacks != null)
                {
                    m_adNetworkCallbacks.AdNetworkInitialised(m_adNetworkName);
                }
            }
        });
    }

    @Override
    public void SetAdNetworkName(String adNetworkName)
    {
        m_adNetworkName = adNetworkName;
    }


    @Override
    public void SetAdNetworkCallbackListener(IAdNetworkCallbacks adNetworkCallbacks)
    {
        m_adNetworkCallbacks = adNetworkCallbacks;
    }

    @Override
    public void SetInterstitialAdCallbackListener(IAlmadaInterstitialAdCallbacks interstitialAdCallbacks)
    {
        m_interstitialAdCallbacks = interstitialAdCallbacks;
    }

    @Override
    public void SetRewardedAdCallbackListener(IAlmadaRewardedAdCallbacks rewardedAdCallbacks)
    {
        m_rewardedAdCallbacks = rewardedAdCallbacks;
    }

    @Override
    public void SetBannerAdCallbackListener(IAlmadaBannerAdCallbacks bannerAdCallbacks)
    {
        m_bannerAdCallbacks = bannerAdCallbacks;
    }

    @Override
    public void SetBannerParent(ImageView bannerParent)
    {
        m_bannerParent = bannerParent;
    }


    @Override
    public void LoadAdBid(AdNetworkData adNetworkData, int waterfallIndex)
    {

    }

    @Override
    public void LoadAd(AdNetworkData adNetworkData, int waterfallIndex, float cpmFloor, boolean isSecondAuction)
    {
        // Runs before m_placementId is read below, because every branch uses that field as the SDK
        // ad unit id.
        super.LoadAd(adNetworkData, waterfallIndex, cpmFloor, isSecondAuction);

        // The id is recorded for every ad type, including unknown ones, and before the load result
        // is known. A later ShowAd can therefore match a placement whose load failed; it simply
        // finds no loaded ad object.
        AddPlacementIdToAdUnitId(adNetworkData.adUnitId, m_placementId, adNetworkData.adType);
        AdManagerAdRequest adRequest = new AdManagerAdRequest.Builder().build();

        // The ad type is compared to exact lower-case strings. Any other value leaves the request
        // unused and starts no load and no timeout.
        if(adNetworkData.adType.equals("interstitial"))
        {
            // The impression data is built before loading because the load callbacks report it. It
            // lives in a shared field, so a second interstitial LoadAd replaces it, and callbacks
            // from the earlier request then report the newer data.
            m_interstitialAdInfo = UtilityClass.GetInstance().BuildImpressionData(m_revenueString, m_ecpmString, m_adNetworkName, m_placementId, adNetworkData, waterfallIndex);

            // The timeout is read from this load's entry in the response waterfall. An index
            // outside the waterfall list throws before any SDK call is made.
            OnAdLoadTimeOut(adNetworkData.responseData.waterfall.get(waterfallIndex).config.timeout, m_interstitialAdInfo);

            AdManagerInterstitialAd.load(m_unityActivity, m_placementId, adRequest,
                    new AdManagerInterstitialAdLoadCallback()
                    {
                        @Override
                        public void onAdLoaded(AdManagerInterstitialAd interstitialAd)
                        {
                            // Storing the ad here is what makes ShowAd able to show it. Display
                            // callbacks are attached only later, in ShowAd.
                            m_interstitialAd = interstitialAd;
                            AlmadaLogger.GetInstance().Log("[GOOGLE_AD_MANAGER] Interstitial ad loaded");
                            if (m_interstitialAdCallbacks != null)
                            {
                                m_interstitialAdCallbacks.OnInterstitialLoaded(m_interstitialAdInfo);
                            }
                        }

                        @Override
                        public void onAdFailedToLoad(LoadAdError loadAdError)
                        {
                            AlmadaLogger.GetInstance().Log("[GOOGLE_AD_MANAGER] Interstitial ad failed to load");
                            if (m_adNetworkCallbacks != null)
                            {
                                m_adNetworkCallbacks.AdFailedToLoad(m_interstitialAdInfo, false);
                            }
                        }
                    });
        }
        else if(adNetworkData.adType.equals("rewarded"))
        {
            // Same pattern as the interstitial branch, but with the rewarded info field, which
            // rewarded callbacks and OnRewardUser report.
            m_rewardedAdInfo = UtilityClass.GetInstance().BuildImpressionData(m_revenueString, m_ecpmString, m_adNetworkName, m_placementId, adNetworkData, waterfallIndex);

            OnAdLoadTimeOut(adNetworkData.responseData.waterfall.get(waterfallIndex).config.timeout, m_rewardedAdInfo);

            RewardedAd.load(m_unityActivity, m_placementId, adRequest, new RewardedAdLoadCallback()
            {
                @Override
                public void onAdLoaded(RewardedAd rewardedAd)
                {
                    m_rewardedAd = rewardedAd;
                    AlmadaLogger.GetInstance().Log("[GOOGLE_AD_MANAGER] Rewarded ad loaded");
                    if (m_rewardedAdCallbacks != null)
                    {
                        m_rewardedAdCallbacks.OnRewardedAdLoaded(m_rewardedAdInfo);
                    }
                }

                @Override
                public void onAdFailedToLoad(LoadAdError loadAdError)
                {
                    AlmadaLogger.GetInstance().Log("[GOOGLE_AD_MANAGER] Rewarded ad failed to load");
                    if (m_adNetworkCallbacks != null)
                    {
                        m_adNetworkCallbacks.AdFailedToLoad(m_rewardedAdInfo, false);
                    }
                }
            });
        }
        else if(adNetworkData.adType.equals("banner"))
        {
            // The flag is cleared here, and it only turns true again when the new banner reaches
            // AddBannerToView.
            m_isBannerShowing = false;
            m_bannerAdInfo = UtilityClass.GetInstance().BuildImpressionData(m_revenueString, m_ecpmString, m_adNetworkName, m_placementId, adNetworkData, waterfallIndex);

            // The banner of an earlier load is taken off the screen and destroyed first
            DestroyBanner();
            // A fresh view is built on each banner load, with the standard banner size and the
            // placement id as its ad unit.
            m_bannerAd = new AdManagerAdView(m_unityActivity);
            m_bannerAd.setAdSizes(AdSize.BANNER);
            m_bannerAd.setAdUnitId(m_placementId);
            m_bannerAd.loadAd(adRequest);

            SetBannerAdListener();

            OnAdLoadTimeOut(adNetworkData.responseData.waterfall.get(waterfallIndex).config.timeout, m_bannerAdInfo);
        }
    }

    private void SetInterstitialAdListener()
    {
        // Attached on each ShowAd rather than at load, so every show gets a callback bound to the
        // current interstitial field.
        m_interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback()
        {
            @Override
            public void onAdFailedToShowFullScreenContent (AdError adError)
            {
                AlmadaLogger.GetInstance().Log("[GOOGLE_AD_MANAGER] Interstitial ad shown");
                if (m_interstitialAdCallbacks != null)
                {
                    m_interstitialAdCallbacks.OnInterstitialFailedToShow(m_interstitialAdInfo);
                }
            }

            @Override
            public void onAdShowedFullScreenContent()
            {
                AlmadaLogger.GetInstance().Log("[GOOGLE_AD_MANAGER] Interstitial ad shown");
                if (m_interstitialAdCallbacks != null)
                {
                    m_interstitialAdCallbacks.OnInterstitialDidShow(m_interstitialAdInfo);
                }
            }

            @Override
            public void onAdImpression()
            {
                AlmadaLogger.GetInstance().Log("[GOOGLE_AD_MANAGER] Interstitial ad impressed");
                if (m_interstitialAdCallbacks != null)
                {
                    m_interstitialAdCallbacks.OnInterstitialImpressionDataLoaded(m_interstitialAdInfo);
                }
            }

            @Override
            public void onAdClicked()
            {
                AlmadaLogger.GetInstance().Log("[GOOGLE_AD_MANAGER] Interstitial ad clicked");
                if (m_interstitialAdCallbacks != null)
                {
                    m_interstitialAdCallbacks.OnInterstitialClicked(m_interstitialAdInfo);
                }
            }

            // Dismissal is when a full-screen ad reports AdShown to the network callback. Clearing
            // the field afterwards means a second ShowAd does nothing until another load succeeds.
            @Override
            public void onAdDismissedFullScreenContent()
            {
                AlmadaLogger.GetInstance().Log("[GOOGLE_AD_MANAGER] Interstitial ad closed");
                if (m_interstitialAdCallbacks != null)
                {
                    m_interstitialAdCallbacks.OnInterstitialClosed(m_interstitialAdInfo);
                }
                if (m_adNetworkCallbacks != null)
                {
                    // Reads adUnit from the impression info, so m_interstitialAdInfo must be
                    // non-null here. It always is after an interstitial LoadAd has run.
                    m_adNetworkCallbacks.AdShown(m_adNetworkName, m_interstitialAdInfo.adUnit);
                }
                m_interstitialAd = null;
            }
        });
    }

    private void SetRewardedAdListener()
    {
        // Mirrors the interstitial callback, with the rewarded callback names. The reward itself
        // is reported by the show listener in ShowAd, not here.
        m_rewardedAd.setFullScreenContentCallback(new FullScreenContentCallback()
        {
            @Override
            public void onAdShowedFullScreenContent()
            {
                AlmadaLogger.GetInstance().Log("[GOOGLE_AD_MANAGER] Rewarded ad Shown");
                if (m_rewardedAdCallbacks != null)
                {
                    m_rewardedAdCallbacks.OnRewardedAdDidShow(m_rewardedAdInfo);
                }
            }

            @Override
            public void onAdImpression()
            {
                AlmadaLogger.GetInstance().Log("[GOOGLE_AD_MANAGER] Rewarded ad impressed");
                if (m_rewardedAdCallbacks != null)
                {
                    m_rewardedAdCallbacks.OnRewardedAdImpressionDataLoaded(m_rewardedAdInfo);
                }
            }

            @Override
            public void onAdDismissedFullScreenContent()
            {
                AlmadaLogger.GetInstance().Log("[GOOGLE_AD_MANAGER] Rewarded ad closed");
                if (m_rewardedAdCallbacks != null)
                {
                    m_rewardedAdCallbacks.OnRewardedAdDidClose(m_rewardedAdInfo);
                }
                if (m_adNetworkCallbacks != null)
                {
                    m_adNetworkCallbacks.AdShown(m_adNetworkName, m_rewardedAdInfo.adUnit);
                }
                // Cleared after the close callbacks so they can still read m_rewardedAdInfo.
                // ShowAd will then skip rewarded ads until the next load.
                m_rewardedAd = null;
            }

            @Override
            public void onAdFailedToShowFullScreenContent(AdError adError)
            {
                AlmadaLogger.GetInstance().Log("[GOOGLE_AD_MANAGER] Rewarded ad failed to show");
                if (m_rewardedAdCallbacks != null)
                {
                    m_rewardedAdCallbacks.OnRewardedAdFailedToShow(m_rewardedAdInfo);
                }
            }

            @Override
            public void onAdClicked()
            {
                AlmadaLogger.GetInstance().Log("[GOOGLE_AD_MANAGER] Rewarded ad clicked");
                if (m_rewardedAdCallbacks != null)
                {
                    m_rewardedAdCallbacks.OnRewardedAdClicked(m_rewardedAdInfo);
                }
            }
        });
    }

    /**
     * The listener drives the banner's whole life: it adds the view on load, tears it down on
     * failure and reports impressions and clicks.
     */
    private void SetBannerAdListener()
    {
        m_bannerAdListener = new AdListener()
        {
            @Override
            public void onAdLoaded()
            {
                // Add to view
                AddBannerToView();

                AlmadaLogger.GetInstance().Log("[GOOGLE_AD_MANAGER] Banner ad loaded");

                if (m_bannerAdCallbacks != null)
                {
                    m_bannerAdCallbacks.OnBannerAdLoaded(m_bannerAdInfo);
                }
            }

            @Override
            public void onAdFailedToLoad(LoadAdError adError)
            {
                AlmadaLogger.GetInstance().Log("[GOOGLE_AD_MANAGER] Banner ad failed to load with error: " + adError.getMessage());

                if (m_adNetworkCallbacks != null)
                {
                    m_adNetworkCallbacks.AdFailedToLoad(m_bannerAdInfo, false);
                }
                // Destroy the banner
                DestroyBanner();
            }

            @Override
            public void onAdImpression()
            {
                AlmadaLogger.GetInstance().Log("[GOOGLE_AD_MANAGER] Banner ad impressed");

                if (m_bannerAdCallbacks != null)
                {
                    // For banners the impression counts as the show. Both show callbacks and the
                    // network's AdShown fire here, unlike full-screen ads, which report AdShown on
                    // dismissal.
                    m_bannerAdCallbacks.OnBannerAdDidShow(m_bannerAdInfo);
                    m_bannerAdCallbacks.OnBannerAdImpressionDataLoaded(m_bannerAdInfo);
                }
                if (m_adNetworkCallbacks != null)
                {
                    m_adNetworkCallbacks.AdShown(m_adNetworkName, m_bannerAdInfo.adUnit);
                }
            }

            @Override
            public void onAdClicked()
            {
                AlmadaLogger.GetInstance().Log("[GOOGLE_AD_MANAGER] Banner ad clicked");
                if (m_bannerAdCallbacks != null)
                {
                    m_bannerAdCallbacks.OnBannerAdClicked(m_bannerAdInfo);
                }
            }
        };

        m_bannerAd.setAdListener(m_bannerAdListener);
    }

    @Override
    public void ShowAd(String adUnitId)
    {
        // The interstitial is tried first. If both formats are loaded and both placements match
        // adUnitId, only the interstitial is shown. If neither matches, the call does nothing and
        // fires no callback.
        if(m_interstitialAd != null && DoesPlacementExist(adUnitId, m_interstitialAd.getAdUnitId(), "interstitial"))
        {
            SetInterstitialAdListener();
            m_interstitialAd.show(m_unityActivity);
        }
        else if(m_rewardedAd != null && DoesPlacementExist(adUnitId, m_rewardedAd.getAdUnitId(), "rewarded"))
        {
            SetRewardedAdListener();
            // The reward listener is separate from the content callback. It fires when the SDK
            // grants the reward, which is independent of the close callback.
            m_rewardedAd.show(m_unityActivity, new OnUserEarnedRewardListener()
            {
                @Override
                public void onUserEarnedReward(RewardItem rewardItem)
                {
                    AlmadaLogger.GetInstance().Log("[GOOGLE_AD_MANAGER] Reward user");

                    if (m_rewardedAdCallbacks != null)
                    {
                        m_rewardedAdCallbacks.OnRewardUser(m_rewardedAdInfo);
                    }
                }
            });
        }
    }


    @Override
    public void SetBannersVisible(boolean visible)
    {
        // Does nothing when no banner exists, for example before the first banner load or after a
        // failure.
        if(m_bannerAd == null) return;

        // INVISIBLE hides the banner but keeps its layout space, and the ad view is not paused or
        // destroyed.
        m_bannerAd.setVisibility((visible) ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public void DestroyBanner()
    {
        if(m_bannerAd == null) return;

        // Both references are dropped first, so late SDK events from this view reach no callback
        // once teardown begins.
        m_bannerAdListener = null;
        m_bannerAd.setAdListener(null);
        m_bannerAd.setVisibility(View.INVISIBLE);
        // The view is detached before destroy so that no dead view stays in the activity's layout.
        // When the banner was never added to the view it has no parent, and this step is skipped.
        if(m_bannerAd.getParent() instanceof ViewGroup) { ((ViewGroup) m_bannerAd.getParent()).removeView(m_bannerAd); }
        m_bannerAd.destroy();
        m_bannerAd = null;

        m_isBannerShowing = false;
    }

    private void AddBannerToView()
    {
        // The banner may have been destroyed before it finished loading.
        if(m_bannerAd == null) return;

        m_isBannerShowing = true;

        // WRAP_CONTENT with BOTTOM | CENTER keeps the banner at its natural size, centred at the
        // bottom of the activity's content frame.
        FrameLayout.LayoutParams adParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER);

        // Android throws when a view that already has a parent is added again, so any earlier
        // parent is cleared before addContentView.
        if(m_bannerAd.getParent() != null && (m_bannerAd.getParent() instanceof ViewGroup))
        {
            ((ViewGroup)m_bannerAd.getParent()).removeView(m_bannerAd);
        }

        m_unityActivity.addContentView(m_bannerAd, adParams);
    }

    /**
     * Uses null checks at each level of the map, so an unknown ad unit or ad type returns false
     * instead of throwing. For example, {"u1": {"banner": ["p1"]}} gives true for ("u1", "p1",
     * "banner") and false for ("u1", "p1", "rewarded").
     */
    public boolean DoesPlacementExist(String adUnitId, String placementId, String adType)
    {
        if(adUnitIdToPlacementIdBasedOnAdType.get(adUnitId) == null) return false;
        if(adUnitIdToPlacementIdBasedOnAdType.get(adUnitId).get(adType) == null) return false;

        return adUnitIdToPlacementIdBasedOnAdType.get(adUnitId).get(adType).contains(placementId);
    }

    /**
     * Appends the placement id without checking for duplicates, so loading the same placement
     * twice gives ["p1", "p1"]. DoesPlacementExist only uses contains, so the repeat does not
     * change its result.
     */
    private void AddPlacementIdToAdUnitId(String adUnitId, String placementId, String adType)
    {
        // First sighting of this ad unit: a new inner map is built, holding a one-element list for
        // this ad type, and the method returns early.
        if(adUnitIdToPlacementIdBasedOnAdType.get(adUnitId) == null)
        {
            Map<String, List<String>> adTypeToPlacementId = new HashMap<>();
            if(adTypeToPlacementId.get(adType) == null)
            {
                List<String> placementIds = new ArrayList<>();
                placementIds.add(placementId);

                adTypeToPlacementId.put(adType, placementIds);
            }

            adUnitIdToPlacementIdBasedOnAdType.put(adUnitId, adTypeToPlacementId);
            return;
        }

        // The ad unit is already known but this ad type is new, so an empty list is created before
        // the append on the next line. For example, {"u1": {"banner": ["p1"]}} plus ("u1", "p2",
        // "rewarded") becomes {"u1": {"banner": ["p1"], "rewarded": ["p2"]}}.
        if(adUnitIdToPlacementIdBasedOnAdType.get(adUnitId).get(adType) == null) { adUnitIdToPlacementIdBasedOnAdType.get(adUnitId).put(adType, new ArrayList<>()); }
        adUnitIdToPlacementIdBasedOnAdType.get(adUnitId).get(adType).add(placementId);
    }

    /**
     * Returns the same fixed marker for every placement. No token is fetched from the SDK.
     */
    @Override
    public String GetBidderToken(String placementId)
    {
        // google ad manager server to server bidding (s2s)
        return "server-to-server";
    }
}
