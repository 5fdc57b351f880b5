/*
 * Wraps the Google Mobile Ads SDK behind the plugin's AdNetwork base so that interstitial,
 * rewarded and banner ads can be loaded and shown by ad unit. Init starts the SDK and stores the
 * activity. LoadAd builds a request, which may carry a floor price, and records which placement
 * was loaded for which ad unit and type. It then loads the matching kind of ad and forwards SDK
 * events to whichever callback listeners were set beforehand. ShowAd later uses that record to
 * decide whether the held interstitial or rewarded ad belongs to the requested ad unit. Banners
 * are created, attached to the activity's content view and torn down in place, and only one banner
 * view is held at a time.
 */
package com.cybetix.almadaplugin.adNetworks;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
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

/**
 * Holds one loaded ad of each kind at a time; a successful load of the same kind replaces the held
 * reference.
 */
public class GoogleAdMobNetwork extends AdNetwork
{
    private InterstitialAd m_interstitialAd;
    private RewardedAd m_rewardedAd;
    private AdView m_bannerAd;
    /**
     * Nested record of loads: ad unit ID, then ad type ("interstitial", "rewarded" or "banner"),
     * then every placement ID loaded under that pair, in load order and with repeats kept. ShowAd
     * reads it through DoesPlacementExist.
     */
    private Map<String, Map<String, List<String>>> adUnitIdToPlacementIdBasedOnAdType;
    /**
     * Cleared when a banner load starts and set once the new banner view is added to the screen.
     */
    private boolean m_isBannerShowing;

    /**
     * Must run before LoadAd and DoesPlacementExist, because it creates the placement map; each
     * call replaces the map, so a second Init forgets earlier loads.
     */
    public void Init(Activity unityActivity, String appId, String appKey)
    {
        AlmadaLogger.GetInstance().Log("[GOOGLE_AD_MOB] init google ad mob");

        m_unityActivity = unityActivity;
        adUnitIdToPlacementIdBasedOnAdType = new HashMap<>();

        // Initialisation completes asynchronously: m_isInitialised becomes true only inside this
        // listener, and the network callback is sent only if a listener was already set when it
        // fires.
        MobileAds.initialize(unityActivity, new OnInitializationCompleteListener()
        {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus)
            {
                AlmadaLogger.GetInstance().Log("[GOOGLE_AD_MOB] Initialised");

                m_isInitialised = true;
                if (m_adNetworkCallbacks != null)
                {
                    m_adNetworkCallbacks.AdNetworkInitialised(m_adNetworkName);
                }
            }
        });
    }

    public void SetAdNetworkName(String adNetworkName)
    {
        m_adNetworkName = adNetworkName;
    }

    /**
     * Receives network-level events (initialised, load failed, ad shown); set it before Init
     * completes or the initialised event is not delivered.
     */
    public void SetAdNetworkCallbackListener(IAdNetworkCallbacks callbacks)
    {
        m_adNetworkCallbacks = callbacks;
    }

    public void SetInterstitialAdCallbackListener(IAlmadaInterstitialAdCallbacks callbacks)
    {
        m_interstitialAdCallbacks = callbacks;
    }

    public void SetRewardedAdCallbackListener(IAlmadaRewardedAdCallbacks callbacks)
    {
        m_rewardedAdCallbacks = callbacks;
    }

    public void SetBannerAdCallbackListener(IAlmadaBannerAdCallbacks callbacks)
    {
        m_bannerAdCallbacks = callbacks;
    }

    public void SetBannerParent(ImageView bannerParent)
    {
        m_bannerParent = bannerParent;
    }

    @Override
    public void LoadAd(AdNetworkData adData, int index, float bidFloor, boolean useBidFloor)
    {
        // The base implementation runs first; m_placementId and m_waterfallID, read below, are
        // inherited fields that this method does not set.
        super.LoadAd(adData, index, bidFloor, useBidFloor);

        AdRequest adRequest;
        if (useBidFloor)
        {
            // The floor is scaled by 100 and truncated, e.g. 2.5 becomes 250; anything under 0.01
            // truncates to 0 and is raised to 1, so the extra is never zero.
            int floor = (int) (bidFloor*100);
            Bundle myExtras = new Bundle();
            if (floor < 1)
            {
                floor = 1;
            }
            // Sent as a string network extra under this key through the AdMob adapter.
            myExtras.putString("rusd", String.valueOf(floor));

            AlmadaLogger.GetInstance().Log("[GOOGLE_AD_MOB] Loading With floor: " + String.valueOf(floor));

            // These strings seed the impression data built below: with floor 250 the ecpm string
            // is "250" and the revenue string "0.25" (floor divided by 1000). Without a floor they
            // keep whatever values they already hold.
            m_ecpmString = String.valueOf(floor);
            m_revenueString = String.valueOf( (double) floor/1000);

            adRequest = new AdRequest.Builder()
                    .addNetworkExtrasBundle(AdMobAdapter.class, myExtras)
                    .build();
        }

        else
        {
            adRequest = new AdRequest.Builder().build();
        }

        // Recorded before the load is issued, so the pair counts as existing for ShowAd even if
        // the load later fails.
        AddPlacementIdToAdUnitId(adData.adUnitId, m_placementId, adData.adType);

        // Ad types other than these three exact strings record the placement but start no load and
        // no timeout.
        if (adData.adType.equals("interstitial"))
        {
            // Impression data is built before the load and kept in a field, so every later event
            // for this interstitial reports the same object; a newer interstitial load replaces it
            // even while an older ad is still held.
            m_interstitialAdInfo = UtilityClass.GetInstance().BuildImpressionData(m_revenueString, m_ecpmString,  m_adNetworkName, m_placementId, adData, index);
            //Start the timeout for loading, if the ad hasn't loaded by timeout send an error
            OnAdLoadTimeOut(adData.responseData.waterfall.get(index).config.timeout, m_interstitialAdInfo);

            // The inherited placement ID is the ad unit ID given to the SDK.
            InterstitialAd.load(m_unityActivity,m_placementId, adRequest, new InterstitialAdLoadCallback()
            {
                @Override
                public void onAdFailedToLoad(LoadAdError loadAdError)
                {
                    // Handle the error
                    AlmadaLogger.GetInstance().Log("[GOOGLE_AD_MOB] " + "Interstitial ad failed to load: " + loadAdError.getMessage() + " Floor: " + m_ecpmString + " bid: " + m_revenueString);

                    if (m_adNetworkCallbacks != null)
                    {
                        // Load failures go to the network-level listener, not to the interstitial
                        // listener.
                        m_adNetworkCallbacks.AdFailedToLoad(m_interstitialAdInfo, false);
                    }
                }

                @Override
                public void onAdLoaded(InterstitialAd interstitialAd)
                {
                    // Stored only on success; the full-screen callbacks are attached later in
                    // ShowAd, not here.
                    m_interstitialAd = interstitialAd;
                    interstitialAd.setOnPaidEventListener(new OnPaidEventListener()
                    {
                        @Override
                        public void onPaidEvent(AdValue adValue)
                        {
                            if (m_interstitialAdCallbacks != null)
                            {
                                //create the impression data here
                                double paid = adValue.getValueMicros() / 1000000D;

                                m_interstitialAdInfo.revenue = Double.toString(paid);
                                m_interstitialAdInfo.ecpm = Double.toString((paid * 1000D));
                                m_interstitialAdCallbacks.OnInterstitialImpressionDataLoaded(m_interstitialAdInfo);

                                AlmadaLogger.GetInstance().Log("[GOOGLE_AD_MOB] paid CPM: " + (paid * 1000D));
                                AlmadaLogger.GetInstance().Log("[GOOGLE_AD_MOB] paid: " + paid);
                                AlmadaLogger.GetInstance().Log("[GOOGLE_AD_MOB] getValueMicros(): " + adValue.getValueMicros());

                            }
                        }
                    });

                    AlmadaLogger.GetInstance().Log("[GOOGLE_AD_MOB] " + "Interstitial ad loaded");

                    if (m_interstitialAdCallbacks != null)
                    {
                        m_interstitialAdCallbacks.OnInterstitialLoaded(m_interstitialAdInfo);
                    }
                }
            });
        }

        else if (adData.adType.equals("rewarded"))
        {
            // Follows the interstitial flow, using the rewarded fields and callbacks.
            m_rewardedAdInfo = UtilityClass.GetInstance().BuildImpressionData(m_revenueString, m_ecpmString,  m_adNetworkName, m_placementId, adData, index);
            //Start the timeout for loading, if the ad hasn't loaded by timeout send an error
            OnAdLoadTimeOut(adData.responseData.waterfall.get(index).config.timeout, m_rewardedAdInfo);

            RewardedAd.load(m_unityActivity, m_placementId, adRequest, new RewardedAdLoadCallback()
            {
                @Override
                public void onAdFailedToLoad(LoadAdError loadAdError)
                {
                    // Handle the error.
                    AlmadaLogger.GetInstance().Log("[GOOGLE_AD_MOB] " + "Rewarded ad failed to load: " + loadAdError.getMessage().toString());
                    if (m_adNetworkCallbacks != null)
                    {
                        // As with interstitials, a failed rewarded load is reported only to the
                        // network-level listener.
                        m_adNetworkCallbacks.AdFailedToLoad(m_rewardedAdInfo, false);
                    }

                }

                @Override
                public void onAdLoaded(RewardedAd rewardedAd)
                {
                    // Only a successful load replaces the held rewarded ad; ShowAd attaches its
                    // full-screen callbacks.
                    m_rewardedAd = rewardedAd;
                    m_rewardedAd.setOnPaidEventListener(new OnPaidEventListener()
                    {
                        @Override
                        public void onPaidEvent(AdValue adValue)
                        {
                            if (m_rewardedAdCallbacks != null)
                            {
                                //create the impression data here
                                double paid = adValue.getValueMicros() / 1000000D;

                                m_rewardedAdInfo.revenue = Double.toString(paid);
                                m_rewardedAdInfo.ecpm = Double.toString((paid * 1000D));
                                m_rewardedAdCallbacks.OnRewardedAdImpressionDataLoaded(m_rewardedAdInfo);

                                AlmadaLogger.GetInstance().Log("[GOOGLE_AD_MOB] paid CPM: " + (paid * 1000D));
                                AlmadaLogger.GetInstance().Log("[GOOGLE_AD_MOB] paid: " + paid);
                                AlmadaLogger.GetInstance().Log("[GOOGLE_AD_MOB] getValueMicros(): " + adValue.getValueMicros());

                            }
                        }
                    });

                    AlmadaLogger.GetInstance().Log("[GOOGLE_AD_MOB] " + "Rewarded ad loaded");
                    if (m_rewardedAdCallbacks != null)
                    {
                        m_rewardedAdCallbacks.OnRewardedAdLoaded(m_rewardedAdInfo);
                    }
                }
            });
        }

        else if (adData.adType.equals("banner"))
        {
            m_isBannerShowing = false;
            // Banners use the longer overload, which also passes the waterfall entry's type, the
            // waterfall ID and the response's request ID.
            m_bannerAdInfo = UtilityClass.GetInstance().BuildImpressionData(m_revenueString, m_ecpmString,  m_adNetworkName, m_placementId, adData, adData.responseData.waterfall.get(index).type, m_waterfallID, adData.responseData.ads_request_id);

            // The banner of an earlier load is taken off the screen and destroyed first
            DestroyBanner();
            m_bannerAd = new AdView(m_unityActivity);
            // Fixed standard banner size; the unit ID is the inherited placement ID.
            m_bannerAd.setAdSize(AdSize.BANNER);
            m_bannerAd.setAdUnitId(m_placementId);
            // The listener is attached before loadAd, so no early load event is missed.
            SetBannerAdListener();
            m_bannerAd.loadAd(adRequest);
            // The view goes on screen right away, before it has loaded; if loading fails, the
            // listener destroys it again.
            AddBannerToView();

            //Start the timeout for loading, if the ad hasn't loaded by timeout send an error
            OnAdLoadTimeOut(adData.responseData.waterfall.get(index).config.timeout, m_bannerAdInfo);
        }
    }

    public void LoadAdBid(AdNetworkData adNetworkData, int index) {

    }

    /**
     * Called from ShowAd just before show, so these callbacks always report the ad that is being
     * shown.
     */
    private void SetInterstitialAdListener()
    {
        m_interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback()
        {
            @Override
            public void onAdShowedFullScreenContent() {
                AlmadaLogger.GetInstance().Log("[GOOGLE_AD_MOB] " + "Interstitial ad shown");
                if (m_interstitialAdCallbacks != null)
                {
                    m_interstitialAdCallbacks.OnInterstitialDidShow(m_interstitialAdInfo);
                }
            }

            @Override
            public void onAdImpression() {
                AlmadaLogger.GetInstance().Log("[GOOGLE_AD_MOB] " + "Interstitial ad impressed");
            }

            @Override
            public void onAdClicked() {
                AlmadaLogger.GetInstance().Log("[GOOGLE_AD_MOB] " + "Interstitial ad clicked");
                if (m_interstitialAdCallbacks != null)
                {
                    m_interstitialAdCallbacks.OnInterstitialClicked(m_interstitialAdInfo);
                }
            }

            @Override
            public void onAdDismissedFullScreenContent() {
                // Called when fullscreen content is dismissed.
                // Make sure to set your reference to null so you don't
                // show it a second time.
                AlmadaLogger.GetInstance().Log("[GOOGLE_AD_MOB] " + "Interstitial ad closed");

                if (m_interstitialAdCallbacks != null)
                {
                    m_interstitialAdCallbacks.OnInterstitialClosed(m_interstitialAdInfo);
                }

                if (m_adNetworkCallbacks != null)
                {
                    // For interstitials, AdShown is reported on dismissal, not when the ad
                    // appears.
                    m_adNetworkCallbacks.AdShown(m_adNetworkName, m_interstitialAdInfo.adUnit);
                }

                // Clearing the reference makes ShowAd skip this ad afterwards; a failed show
                // leaves it set, so it can be tried again.
                m_interstitialAd = null;
            }

            @Override
            public void onAdFailedToShowFullScreenContent(AdError adError)
            {
                // Called when fullscreen content failed to show.
                AlmadaLogger.GetInstance().Log("[GOOGLE_AD_MOB] " + "Interstitial ad failed to show");

                if (m_interstitialAdCallbacks != null)
                {
                    m_interstitialAdCallbacks.OnInterstitialFailedToShow(m_interstitialAdInfo);
                }
            }
        });
    }

    /**
     * Mirrors the interstitial callbacks; ShowAd attaches it right before showing the rewarded ad.
     */
    private void SetRewardedAdListener()
    {
        m_rewardedAd.setFullScreenContentCallback(new FullScreenContentCallback()
        {
            @Override
            public void onAdShowedFullScreenContent() {
                AlmadaLogger.GetInstance().Log("[GOOGLE_AD_MOB] " + "Rewarded ad Shown");
                if (m_rewardedAdCallbacks != null)
                {
                    m_rewardedAdCallbacks.OnRewardedAdDidShow(m_rewardedAdInfo);
                }
            }

            @Override
            public void onAdFailedToShowFullScreenContent(AdError adError) {
                AlmadaLogger.GetInstance().Log("[GOOGLE_AD_MOB] " + "Rewarded ad failed to show");
                if (m_rewardedAdCallbacks != null)
                {
                    m_rewardedAdCallbacks.OnRewardedAdFailedToShow(m_rewardedAdInfo);
                }
            }

            @Override
            public void onAdImpression() {
                AlmadaLogger.GetInstance().Log("[GOOGLE_AD_MOB] " + "Rewarded ad impressed");
            }

            @Override
            public void onAdClicked() {
                AlmadaLogger.GetInstance().Log("[GOOGLE_AD_MOB] " + "Rewarded ad clicked");
                if (m_rewardedAdCallbacks != null)
                {
                    m_rewardedAdCallbacks.OnRewardedAdClicked(m_rewardedAdInfo);
                }
            }

            @Override
            public void onAdDismissedFullScreenContent()
            {
                AlmadaLogger.GetInstance().Log("[GOOGLE_AD_MOB] " + "Rewarded ad closed");
                // Called when ad is dismissed.
                if (m_rewardedAdCallbacks != null)
                {
                    m_rewardedAdCallbacks.OnRewardedAdDidClose(m_rewardedAdInfo);
                }

                if (m_adNetworkCallbacks != null)
                {
                    // AdShown is sent on close, after the rewarded listener has been told.
                    m_adNetworkCallbacks.AdShown(m_adNetworkName, m_rewardedAdInfo.adUnit);
                }

                // Set the ad reference to null to avoid showing the ad a second time.
                m_rewardedAd = null;
            }
        });
    }

    private void SetBannerAdListener()
    {
        // The listener is attached to the current view only; DestroyBanner detaches it before the
        // view is released.
        m_bannerAd.setAdListener(new AdListener()
        {
            @Override
            public void onAdLoaded() {
                AlmadaLogger.GetInstance().Log("[GOOGLE_AD_MOB] " + "Banner ad loaded");
                if (m_bannerAdCallbacks != null)
                {
                    m_bannerAdCallbacks.OnBannerAdLoaded(m_bannerAdInfo);
                }

                // m_bannerAd can already be null here, for example after DestroyBanner ran; the
                // paid-event hookup is then skipped, although the loaded callback above has
                // already fired.
                if (m_bannerAd == null)
                {
                    return;
                }

                m_bannerAd.setOnPaidEventListener(new OnPaidEventListener() {
                    @Override
                    public void onPaidEvent(AdValue adValue) {
                        if (m_bannerAdCallbacks != null)
                        {
                            //create the impression data here
                            double paid = adValue.getValueMicros() / 1000000D;

                            m_bannerAdInfo.revenue = Double.toString(paid);
                            m_bannerAdInfo.ecpm = Double.toString( (paid * 1000D));
                            m_bannerAdCallbacks.OnBannerAdImpressionDataLoaded(m_bannerAdInfo);

                            AlmadaLogger.GetInstance().Log("[GOOGLE_AD_MOB] paid CPM: " + (paid * 1000D));
                            AlmadaLogger.GetInstance().Log("[GOOGLE_AD_MOB] paid: " + paid);
                            AlmadaLogger.GetInstance().Log("[GOOGLE_AD_MOB] getValueMicros(): " + adValue.getValueMicros());
                            // For banners, AdShown is reported on each paid event, and only when
                            // banner callbacks are set, since it sits inside that check.
                            if (m_adNetworkCallbacks != null)
                            {
                                m_adNetworkCallbacks.AdShown(m_adNetworkName, m_bannerAdInfo.adUnit);
                            }
                        }
                    }
                });
            }

            @Override
            public void onAdFailedToLoad(LoadAdError adError) {
                AlmadaLogger.GetInstance().Log("[GOOGLE_AD_MOB] " + "Banner ad failed to load: " + adError.getMessage());
                if (m_adNetworkCallbacks != null)
                {
                    m_adNetworkCallbacks.AdFailedToLoad(m_bannerAdInfo, false);
                }
                // A failed banner is taken off the screen and released; the next LoadAd creates a
                // fresh view.
                DestroyBanner();
            }

            @Override
            public void onAdImpression() {
                AlmadaLogger.GetInstance().Log("[GOOGLE_AD_MOB] " + "Banner ad Impressed");
                if (m_bannerAdCallbacks != null)
                {
                    // OnBannerAdDidShow follows the SDK impression, not the moment the view was
                    // added to the screen.
                    m_bannerAdCallbacks.OnBannerAdDidShow(m_bannerAdInfo);
                }
            }

            @Override
            public void onAdClicked() {
                AlmadaLogger.GetInstance().Log("[GOOGLE_AD_MOB] " + "Banner ad Clicked");
                if (m_bannerAdCallbacks != null)
                {
                    m_bannerAdCallbacks.OnBannerAdClicked(m_bannerAdInfo);
                }
            }
        });
    }

    @Override
    public void ShowAd(String adUnitId)
    {
        // The interstitial is checked first, so if both kinds are loaded for the requested ad
        // unit, the interstitial is shown. The check compares the ad's own unit ID from the SDK
        // with the placements recorded for that ad unit and type. With no match, nothing is shown
        // and no callback is sent.
        if (m_interstitialAd != null && DoesPlacementExist(adUnitId, m_interstitialAd.getAdUnitId(), "interstitial" ))
        {
            SetInterstitialAdListener();
            m_interstitialAd.show(m_unityActivity);
        }

        else if (m_rewardedAd != null && DoesPlacementExist(adUnitId, m_rewardedAd.getAdUnitId(), "rewarded" ))
        {
            SetRewardedAdListener();
            // The reward listener passed to show is separate from the full-screen callbacks and
            // reports the earned reward with the same impression data.
            m_rewardedAd.show(m_unityActivity, new OnUserEarnedRewardListener()
            {
                @Override
                public void onUserEarnedReward(RewardItem rewardItem)
                {
                    AlmadaLogger.GetInstance().Log("[GOOGLE_AD_MOb] Reward user");
                    // Handle the reward.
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
        // Does nothing when no banner is held, e.g. before the first banner load or after
        // DestroyBanner.
        if (m_bannerAd == null)
        {
            return;
        }

        if (visible)
        {
            m_bannerAd.setVisibility(View.VISIBLE);
        }

        else
        {
            // INVISIBLE rather than GONE keeps the banner's space in the layout.
            m_bannerAd.setVisibility(View.INVISIBLE);
        }
    }

    public void DestroyBanner()
    {
        // Returns at once when no banner is held, so repeated calls do nothing.
        if (m_bannerAd == null)
        {
            return;
        }

        // Detaching the listener first keeps late events from the old view away from the
        // callbacks, whose banner data may by now belong to a newer load.
        m_bannerAd.setAdListener(null);
        m_bannerAd.setVisibility(View.INVISIBLE);
        // Removed from its parent before destroy, so the released view is no longer in the
        // activity's hierarchy.
        if (m_bannerAd.getParent() instanceof ViewGroup) { ((ViewGroup) m_bannerAd.getParent()).removeView(m_bannerAd); }
        m_bannerAd.destroy();
        // Clearing the field lets later calls and the loaded callback see that no banner exists.
        m_bannerAd = null;
    }

    /**
     * Example: loading unit "A" as an interstitial with placement "p1" twice gives A ->
     * interstitial -> [p1, p1]. In the first branch the new inner map is always empty, so the list
     * is always created there.
     */
    private void AddPlacementIdToAdUnitId(String adUnitId, String placementId, String adType)
    {
        if (adUnitIdToPlacementIdBasedOnAdType.get(adUnitId) == null)
        {
            Map<String, List<String>> placementTypeDict = new HashMap<>();
            if (placementTypeDict.get(adType) == null)
            {
                List<String> placementListData = new ArrayList<>();
                placementListData.add(placementId);
                placementTypeDict.put(adType, placementListData);
            }
            adUnitIdToPlacementIdBasedOnAdType.put(adUnitId, placementTypeDict);
        }

        else
        {
            Map<String, List<String>> placementTypeDict = adUnitIdToPlacementIdBasedOnAdType.get(adUnitId);
            if (placementTypeDict.get(adType) == null)
            {
                placementTypeDict.put(adType, new ArrayList<>());
            }
            placementTypeDict.get(adType).add(placementId);
        }
    }

    /**
     * Returns false when the ad unit or the type was never recorded; otherwise it does a
     * list-containment check on the placement ID. It relies on Init having created the map.
     */
    public boolean DoesPlacementExist(String adUnitId, String placementId, String adType)
    {
        if (adUnitIdToPlacementIdBasedOnAdType.get(adUnitId) == null)
        {
            return false;
        }

        if (adUnitIdToPlacementIdBasedOnAdType.get(adUnitId).get(adType) == null)
        {
            return false;
        }

        return adUnitIdToPlacementIdBasedOnAdType.get(adUnitId).get(adType).contains(placementId);

    }

    private void AddBannerToView()
    {
        // Called right after a new view is created, so this guard only matters if no banner is
        // held.
        if (m_bannerAd == null)
        {
            return;
        }
        m_isBannerShowing = true;
        // Wraps its content and is anchored at the bottom centre of the activity's content area.
        FrameLayout.LayoutParams adParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM|Gravity.CENTER);
        // A view that already has a parent cannot be added again, so it is detached first.
        if (m_bannerAd.getParent() != null && m_bannerAd.getParent() instanceof ViewGroup)
        {
            ((ViewGroup) m_bannerAd.getParent()).removeView(m_bannerAd);
        }
        m_unityActivity.addContentView(m_bannerAd, adParams);
    }

    public String GetBidderToken(String placementId)
    {
        // The same constant is returned for every placement.
        return "server-to-server";
    }
}
