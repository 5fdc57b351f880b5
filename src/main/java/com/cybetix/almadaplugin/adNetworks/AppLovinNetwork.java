/*
 * Wraps the AppLovin SDK as one ad network in the plugin's waterfall, loading and showing
 * interstitial, rewarded and banner ads. Init starts the SDK and must run first, since LoadAd and
 * ShowAd use the sdk field it sets. LoadAd records each placement under its ad unit and type,
 * starts a load timeout and asks the SDK for an ad. Loaded interstitial and rewarded ads wait in
 * fields until ShowAd, while a banner is attached to the activity as soon as it loads. Results go
 * back through the listeners given to the Set methods, and each listener is checked for null
 * before use.
 */
package com.cybetix.almadaplugin.adNetworks;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.applovin.adview.AppLovinAdView;
import com.applovin.adview.AppLovinInterstitialAd;
import com.applovin.adview.AppLovinInterstitialAdDialog;
import com.applovin.impl.adview.AppLovinRewardedInterstitialAd;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdRewardListener;
import com.applovin.sdk.AppLovinAdSize;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;
import com.applovin.sdk.AppLovinSdkSettings;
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

public class AppLovinNetwork extends AdNetwork
{
    /**
     * Interstitial from the latest successful load. ShowAd only shows an interstitial while this
     * is non-null, and sets it back to null after showing it.
     */
    private AppLovinAd intAd;

    /**
     * Plays the same role as intAd, for rewarded ads.
     */
    private AppLovinAd rvAd;

    /**
     * Current banner view, or null when none exists. LoadAd replaces it and DestroyBanner clears
     * it.
     */
    private AppLovinAdView m_bannerAd;

    /**
     * Set false when a banner load starts and true once the view is added to the activity.
     */
    private boolean m_isBanneradShowing;

    private AppLovinSdk sdk;

    /**
     * Maps ad unit id to ad type to the placement ids loaded for that pair. LoadAd fills it and
     * ShowAd reads it through DoesPlacementExist. Entries are only ever added, never removed.
     */
    private Map<String, Map<String, List<String>>> adUnitIdToPlacementIdBasedOnAdType;

    /**
     * Starts the SDK asynchronously. m_isInitialised turns true, and AdNetworkInitialised fires,
     * only when onSdkInitialized runs, not when this method returns.
     */
    @Override
    public void Init(Activity unityActivity, String appId, String appKey)
    {
        m_unityActivity = unityActivity;
        adUnitIdToPlacementIdBasedOnAdType = new HashMap<>();

        // Verbose logging is switched on for every SDK instance built here.
        AppLovinSdkSettings settings = new AppLovinSdkSettings(m_unityActivity.getApplicationContext());
        settings.setVerboseLogging(true);

        // The SDK instance is looked up by the app key and built on the application context, not
        // on the activity itself.
        sdk = AppLovinSdk.getInstance(appKey, settings, m_unityActivity.getApplicationContext());
        // Declares the mediation provider as "max" before initialisation is requested.
        sdk.setMediationProvider("max");
        sdk.initializeSdk(new AppLovinSdk.SdkInitializationListener()
        {
            @Override
            public void onSdkInitialized(final AppLovinSdkConfiguration configuration)
            {
                m_isInitialised = true;
                if (m_adNetworkCallbacks != null) { m_adNetworkCallbacks.AdNetworkInitialised(m_adNetworkName);}
                AlmadaLogger.GetInstance().Log("[APPLOVIN] Initialised SDK: " + configuration.getCountryCode());
            }
        });
    }

    @Override
    public void SetAdNetworkName(String adNetworkName){m_adNetworkName = adNetworkName; }

    @Override
    public void SetAdNetworkCallbackListener(IAdNetworkCallbacks adNetworkCallbacks){m_adNetworkCallbacks = adNetworkCallbacks; }

    @Override
    public void SetInterstitialAdCallbackListener(IAlmadaInterstitialAdCallbacks interstitialAdCallbacks){m_interstitialAdCallbacks = interstitialAdCallbacks; }

    @Override
    public void SetRewardedAdCallbackListener(IAlmadaRewardedAdCallbacks rewardedAdCallbacks){m_rewardedAdCallbacks = rewardedAdCallbacks; }

    @Override
    public void SetBannerAdCallbackListener(IAlmadaBannerAdCallbacks bannerAdCallbacks){m_bannerAdCallbacks = bannerAdCallbacks; }

    @Override
    public void SetBannerParent(ImageView bannerParent){m_bannerParent = bannerParent; }

    @Override
    public String GetBidderToken(String placementId)
    {
        // The same fixed token is returned whatever placement is asked for.
        return "server-to-server";
    }

    @Override
    public void LoadAdBid(final AdNetworkData adNetworkData, final int waterfallIndex)
    {

    }

    /**
     * Dispatches on adNetworkData.adType: "interstitial", "rewarded" and "banner" each start a
     * load. Any other value does nothing beyond the base call and the placement registration. Each
     * branch builds impression info from the revenue, eCPM, network name, placement and waterfall
     * entry, and that one info object is passed to every callback for the load.
     */
    @Override
    public void LoadAd(final AdNetworkData adNetworkData, final int waterfallIndex, final float cpmFloor, final boolean isSecondAuction)
    {
        super.LoadAd(adNetworkData, waterfallIndex, cpmFloor, isSecondAuction);
        // The placement is registered before the load starts, because ShowAd refuses a loaded ad
        // whose placement is not listed under the requested ad unit and type.
        AddPlacementIdToAdUnitId(adNetworkData.adUnitId, m_placementId, adNetworkData.adType);
        if(adNetworkData.adType.equals("interstitial"))
        {
            m_interstitialAdInfo = UtilityClass.GetInstance().BuildImpressionData(m_revenueString, m_ecpmString, m_adNetworkName, m_placementId, adNetworkData, waterfallIndex);
            // The timeout comes from the waterfall entry at waterfallIndex, so index 2 uses
            // waterfall.get(2).config.timeout. It is armed before the request for interstitial and
            // rewarded ads, but only after loadNextAd for banners.
            OnAdLoadTimeOut(adNetworkData.responseData.waterfall.get(waterfallIndex).config.timeout, m_interstitialAdInfo);
            sdk.getAdService().loadNextAdForZoneId(m_placementId, new AppLovinAdLoadListener()
            {

                @Override
                public void adReceived(AppLovinAd ad)
                {
                    AlmadaLogger.GetInstance().Log("[APPLOVIN] Interstitial ad loaded");
                    // Storing the ad is what lets ShowAd display it. A later successful load
                    // replaces it.
                    intAd = ad;
                    if(m_interstitialAdCallbacks != null) m_interstitialAdCallbacks.OnInterstitialLoaded(m_interstitialAdInfo);
                }

                @Override
                public void failedToReceiveAd(int code)
                {
                    AlmadaLogger.GetInstance().Log("[APPLOVIN] Interstitial ad failed to load " + code);
                    // A failure goes to the general network listener with false, while a success
                    // goes to the interstitial listener. The rewarded and banner branches split
                    // their results the same way.
                    if(m_adNetworkCallbacks != null) m_adNetworkCallbacks.AdFailedToLoad(m_interstitialAdInfo, false);
                }
            });
        }
        else if(adNetworkData.adType.equals("rewarded"))
        {
            m_rewardedAdInfo = UtilityClass.GetInstance().BuildImpressionData(m_revenueString, m_ecpmString, m_adNetworkName, m_placementId, adNetworkData, waterfallIndex);
            OnAdLoadTimeOut(adNetworkData.responseData.waterfall.get(waterfallIndex).config.timeout, m_rewardedAdInfo);
            sdk.getAdService().loadNextAdForZoneId(m_placementId, new AppLovinAdLoadListener()
            {

                @Override
                public void adReceived(AppLovinAd ad)
                {
                    rvAd = ad;
                    AlmadaLogger.GetInstance().Log("[APPLOVIN] Rewarded ad loaded");
                    if(m_rewardedAdCallbacks != null) m_rewardedAdCallbacks.OnRewardedAdLoaded(m_rewardedAdInfo);
                }

                @Override
                public void failedToReceiveAd(int code)
                {
                    AlmadaLogger.GetInstance().Log("[APPLOVIN] Rewarded ad failed to load");
                    if(m_adNetworkCallbacks != null) m_adNetworkCallbacks.AdFailedToLoad(m_rewardedAdInfo, false);
                }
            });
        }
        else if(adNetworkData.adType.equals("banner"))
        {
            m_bannerAdInfo = UtilityClass.GetInstance().BuildImpressionData(m_revenueString, m_ecpmString, m_adNetworkName, m_placementId, adNetworkData, waterfallIndex);
            // A fresh banner load counts as not showing until AddBannerToView attaches it.
            m_isBanneradShowing = false;
            // The banner of an earlier load is taken off the screen and destroyed first
            DestroyBanner();
            // The new view uses the standard banner size, this placement and the application
            // context.
            m_bannerAd = new AppLovinAdView(sdk, AppLovinAdSize.BANNER, m_placementId, m_unityActivity.getApplicationContext());

            m_bannerAd.setAdClickListener(new AppLovinAdClickListener()
            {
                @Override
                public void adClicked(final AppLovinAd ad)
                {
                    AlmadaLogger.GetInstance().Log("[APPLOVIN] Banner ad clicked");
                    if(m_bannerAdCallbacks != null) m_bannerAdCallbacks.OnBannerAdClicked(m_bannerAdInfo);
                }
            });

            m_bannerAd.setAdDisplayListener(new AppLovinAdDisplayListener()
            {
                @Override
                public void adDisplayed(final AppLovinAd ad)
                {
                    AlmadaLogger.GetInstance().Log("[APPLOVIN] Banner ad shown");
                    if(m_bannerAdCallbacks != null)
                    {
                        m_bannerAdCallbacks.OnBannerAdDidShow(m_bannerAdInfo);
                        m_bannerAdCallbacks.OnBannerAdImpressionDataLoaded(m_bannerAdInfo);
                    }
                }

                // Hiding a banner is not reported to any listener.
                @Override
                public void adHidden(final AppLovinAd ad) { }
            });

            m_bannerAd.setAdLoadListener(new AppLovinAdLoadListener()
            {
                @Override
                public void adReceived(AppLovinAd ad)
                {
                    AlmadaLogger.GetInstance().Log("[APPLOVIN] Banner ad loaded");
                    if(m_bannerAdCallbacks != null) m_bannerAdCallbacks.OnBannerAdLoaded(m_bannerAdInfo);
                    // The banner is attached as soon as it loads, without waiting for ShowAd. The
                    // loaded callback is sent before it is attached.
                    AddBannerToView();
                }

                @Override
                public void failedToReceiveAd(int code)
                {
                    AlmadaLogger.GetInstance().Log("[APPLOVIN] Banner ad failed to load");
                    if (m_adNetworkCallbacks != null) m_adNetworkCallbacks.AdFailedToLoad(m_bannerAdInfo, false);
                    // A failed banner is torn down, so m_bannerAd becomes null again and
                    // SetBannersVisible and AddBannerToView return at once.
                    DestroyBanner();
                }
            });

            m_bannerAd.loadNextAd();
            OnAdLoadTimeOut(adNetworkData.responseData.waterfall.get(waterfallIndex).config.timeout, m_bannerAdInfo);
        }
    }

    /**
     * Places the banner at the bottom centre of the activity content, sized 320 by 50 units
     * converted to device pixels. AdShown is reported here for banners, whereas interstitial and
     * rewarded ads report it when they close.
     */
    private void AddBannerToView()
    {
        if(m_bannerAd == null) return;
        FrameLayout.LayoutParams adLayout = new FrameLayout.LayoutParams(
        UtilityClass.SizeToDevicePixels(m_unityActivity, 320),
        UtilityClass.SizeToDevicePixels(m_unityActivity, 50),
        Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);

        // An Android view can have only one parent, so the banner is detached from any earlier
        // parent; addContentView would otherwise throw.
        if(m_bannerAd.getParent() != null && m_bannerAd.getParent() instanceof ViewGroup) { ((ViewGroup) m_bannerAd.getParent()).removeView(m_bannerAd); }
        m_unityActivity.addContentView(m_bannerAd, adLayout);
        m_isBanneradShowing = true;
        if (m_adNetworkCallbacks != null) m_adNetworkCallbacks.AdShown(m_adNetworkName, m_bannerAdInfo.adUnit);
    }


    /**
     * Shows whichever loaded ad matches adUnitId. The interstitial is tried first, so if both
     * kinds are loaded and registered under the same unit, this call shows only the interstitial.
     * Nothing happens if neither matches, for example when adUnitId was never passed to LoadAd or
     * the ad is still loading. Banners are not handled here.
     */
    @Override
    public void ShowAd(String adUnitId)
    {
        // Checks the placement in the stored impression info against the map. A unit "U1"
        // registered with interstitial placement "P1" passes only if
        // m_interstitialAdInfo.placement is "P1".
        if (intAd != null && m_interstitialAdInfo != null && DoesPlacementExist(adUnitId, m_interstitialAdInfo.placement, "interstitial"))
        {
            // A new dialog is created for each show. Its listeners read the m_interstitialAdInfo
            // field when they fire, so a LoadAd that replaces that field before the ad closes
            // changes what these callbacks report.
            AppLovinInterstitialAdDialog interstitialAd = AppLovinInterstitialAd.create(sdk, m_unityActivity.getApplicationContext());
            interstitialAd.setAdDisplayListener(new AppLovinAdDisplayListener()
            {

                @Override
                public void adDisplayed(final AppLovinAd ad)
                {
                    AlmadaLogger.GetInstance().Log("[APPLOVIN] Interstitial ad Shown");
                    if(m_interstitialAdCallbacks != null)
                    {
                        m_interstitialAdCallbacks.OnInterstitialDidShow(m_interstitialAdInfo);
                        m_interstitialAdCallbacks.OnInterstitialImpressionDataLoaded(m_interstitialAdInfo);
                    }
                }

                @Override
                public void adHidden(final AppLovinAd ad)
                {
                    AlmadaLogger.GetInstance().Log("[APPLOVIN] Interstitial ad closed");
                    if(m_interstitialAdCallbacks != null){ m_interstitialAdCallbacks.OnInterstitialClosed(m_interstitialAdInfo); }
                    // AdShown is reported on close, after OnInterstitialClosed.
                    if(m_adNetworkCallbacks != null){ m_adNetworkCallbacks.AdShown(m_adNetworkName, m_interstitialAdInfo.adUnit);}
                }
            });
            interstitialAd.setAdClickListener(new AppLovinAdClickListener()
            {

                @Override
                public void adClicked(final AppLovinAd ad)
                {
                    AlmadaLogger.GetInstance().Log("[APPLOVIN] clicked interstitial ad");
                    if(m_interstitialAdCallbacks != null){ m_interstitialAdCallbacks.OnInterstitialClicked(m_interstitialAdInfo); }
                }
            });
            interstitialAd.showAndRender(intAd);
            // A shown ad is used up
            intAd = null;
        }
        else if(rvAd != null && m_rewardedAdInfo != null && DoesPlacementExist(adUnitId, m_rewardedAdInfo.placement, "rewarded"))
        {
            AppLovinRewardedInterstitialAd rewardedInterstitialAd = new AppLovinRewardedInterstitialAd(sdk);
            rewardedInterstitialAd.setAdClickListener(new AppLovinAdClickListener()
            {

                @Override
                public void adClicked(final AppLovinAd ad)
                {
                    AlmadaLogger.GetInstance().Log("[APPLOVIN] Rv ad clicked");
                    if(m_rewardedAdCallbacks != null) m_rewardedAdCallbacks.OnRewardedAdClicked(m_rewardedAdInfo);
                }
            });

            rewardedInterstitialAd.setAdDisplayListener(new AppLovinAdDisplayListener()
            {

                @Override
                public void adDisplayed(final AppLovinAd ad)
                {
                    AlmadaLogger.GetInstance().Log("[APPLOVIN] Rv ad shown");
                    if(m_rewardedAdCallbacks != null)
                    {
                        m_rewardedAdCallbacks.OnRewardedAdDidShow(m_rewardedAdInfo);
                        m_rewardedAdCallbacks.OnRewardedAdImpressionDataLoaded(m_rewardedAdInfo);
                    }
                }

                @Override
                public void adHidden(final AppLovinAd ad)
                {
                    AlmadaLogger.GetInstance().Log("[APPLOVIN] Rv ad closed");
                    if(m_rewardedAdCallbacks != null) m_rewardedAdCallbacks.OnRewardedAdDidClose(m_rewardedAdInfo);
                    if(m_adNetworkCallbacks != null) m_adNetworkCallbacks.AdShown(m_adNetworkName, m_rewardedAdInfo.adUnit);
                }
            });

            // The reward is granted only through userRewardVerified. Over-quota, rejected and
            // failed-validation results send nothing, so the rewarded listener gets no
            // OnRewardUser in those cases.
            rewardedInterstitialAd.show(rvAd, m_unityActivity.getApplicationContext(), new AppLovinAdRewardListener()
            {
                @Override
                public void userRewardVerified(final AppLovinAd ad, final Map<String, String> response)
                {
                    AlmadaLogger.GetInstance().Log("[APPLOVIN] RewardUser");

                    if(m_rewardedAdCallbacks != null) m_rewardedAdCallbacks.OnRewardUser(m_rewardedAdInfo);
                }
                @Override
                public void userOverQuota(final AppLovinAd ad, final Map<String, String> response) { }
                @Override
                public void userRewardRejected(final AppLovinAd ad, final Map<String, String> response) { }
                @Override
                public void validationRequestFailed(final AppLovinAd ad, final int responseCode) { }
            });
            // Cleared as soon as the show is requested rather than on close, so a repeat ShowAd
            // during playback finds no rewarded ad.
            rvAd = null;
        }
    }

    /**
     * INVISIBLE keeps the banner in the layout with its space reserved. The view stays attached
     * and m_isBanneradShowing is not changed.
     */
    @Override
    public void SetBannersVisible(final boolean visible)
    {
        if(m_bannerAd == null) return;
        m_bannerAd.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Returns at once when no banner exists, so a second call does nothing. The load listener is
     * detached first so this view no longer passes load results to code that would attach it. The
     * view is then removed from its parent, destroyed and dropped.
     */
    @Override
    public void DestroyBanner()
    {
        if(m_bannerAd == null) return;
        m_bannerAd.setAdLoadListener(null);
        if(m_bannerAd.getParent() instanceof ViewGroup) { ((ViewGroup) m_bannerAd.getParent()).removeView(m_bannerAd); }
        m_bannerAd.destroy();
        m_bannerAd = null;
    }

    /**
     * Appends placementId to the list for adUnitId and adType, creating the inner map or list as
     * needed. Duplicates are kept: loading U1, interstitial, P1 twice gives {U1: {interstitial:
     * [P1, P1]}}, and a later rewarded P2 makes it {U1: {interstitial: [P1, P1], rewarded: [P2]}}.
     */
    private void AddPlacementIdToAdUnitId(String adUnitId, String placementId, String adType)
    {
        if(adUnitIdToPlacementIdBasedOnAdType.get(adUnitId) == null)
        {
            Map<String, List<String>> secondMap = new HashMap<>();
            if(secondMap.get(adType) == null)
            {
                List<String> list = new ArrayList<>();
                list.add(placementId);
                secondMap.put(adType, list);
            }

            adUnitIdToPlacementIdBasedOnAdType.put(adUnitId, secondMap);
        }
        else
        {
            if(adUnitIdToPlacementIdBasedOnAdType.get(adUnitId).get(adType) == null) { adUnitIdToPlacementIdBasedOnAdType.get(adUnitId).put(adType, new ArrayList<>()); }
            adUnitIdToPlacementIdBasedOnAdType.get(adUnitId).get(adType).add(placementId);
        }
    }

    /**
     * Returns true only when both map levels exist and the list holds placementId. A missing ad
     * unit or type gives false rather than an exception. With the map above, (U1, P2, rewarded) is
     * true and (U1, P2, interstitial) is false.
     */
    public boolean DoesPlacementExist(String adUnitId, String placementId, String adType)
    {
        if(adUnitIdToPlacementIdBasedOnAdType.get(adUnitId) == null) return false;
        if(adUnitIdToPlacementIdBasedOnAdType.get(adUnitId).get(adType) == null) return false;

        if(adUnitIdToPlacementIdBasedOnAdType.get(adUnitId).get(adType).contains(placementId)) return true;

        return false;
    }
}
