/*
 * Adapts one third-party ad SDK to the plugin's AdNetwork contract for interstitial, rewarded and
 * banner ads. Init starts the SDK and sets m_isInitialised only in its success callback; after
 * that, consent changes go straight to the SDK. LoadAd picks a path by the ad type string. Each
 * path builds the impression info that every later callback for that type reports, starts the SDK
 * load and arms a load timeout taken from the waterfall entry. Interstitial and rewarded ads wait
 * for ShowAd, while a banner is attached to the activity's content view as soon as it loads.
 * Listener callbacks turn SDK events into the plugin's per-type callbacks and the network-level
 * AdFailedToLoad and AdShown calls, and each call is skipped when its listener is null.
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
import com.cybetix.almadaplugin.InitRequest.AppInitResponseData;
import com.cybetix.almadaplugin.Utility.AlmadaLogger;
import com.cybetix.almadaplugin.Utility.UtilityClass;
import com.roibooster.sdk.ad.banner.APAdBannerSize;
import com.roibooster.sdk.ad.banner.APAdBannerView;
import com.roibooster.sdk.ad.interstitial.APAdInterstitial;
import com.roibooster.sdk.ad.listener.APAdBannerViewListener;
import com.roibooster.sdk.ad.listener.APAdInterstitialListener;
import com.roibooster.sdk.ad.listener.APAdRewardVideoListener;
import com.roibooster.sdk.ad.video.APAdRewardVideo;
import com.roibooster.sdk.core.APSDK;
import com.roibooster.sdk.core.others.APAdError;
import com.roibooster.sdk.core.utils.APSDKListener;

/**
 * Holds one SDK object per ad type, and each new load of a type replaces the previous one, so only
 * the latest of each can be shown or hidden.
 */
public class AppicAdsNetwork extends AdNetwork {

    /**
     * Latest interstitial built by LoadInterstitialAd, which ShowAd presents; nothing in this
     * class clears it after dismissal.
     */
    private APAdInterstitial m_interstitialAd;
    private APAdRewardVideo m_rewardedAd;
    private APAdBannerView m_bannerAd;

    /**
     * Set false when a banner load starts and true once AddBannerToView attaches the view.
     */
    private boolean m_isBanneradShowing;

    public AppicAdsNetwork()
    {
    }

    @Override
    public void SetUserConsent(boolean userConsented, String consentString)
    {
        super.SetUserConsent(userConsented, consentString);

        // Before initialisation the SDK is not called here; Init forwards m_userConsented instead,
        // but only when m_consentString is non-empty.
        if(m_isInitialised)
        {
            APSDK.setAllowPersonalAdvertising(userConsented);
        }
    }

    @Override
    public void Init(Activity activity, String appId, String appKey)
    {
        m_unityActivity = activity;

        // With a null or empty consent string the personal-advertising setting is left untouched,
        // whatever m_userConsented holds.
        if(m_consentString != null && !m_consentString.isEmpty()) {
            APSDK.setAllowPersonalAdvertising(m_userConsented);
        }

        // Initialisation is asynchronous and uses the application context; until the success
        // callback runs, m_isInitialised stays false and SetUserConsent does not reach the SDK.
        APSDK.init(m_unityActivity.getApplicationContext(), appId, new APSDKListener() {
            @Override
            public void onSDKInitializeSuccess()
            {
                // Only success notifies the network listener; the failure callback below just
                // logs, so no AdNetworkInitialised call arrives in that case.
                m_isInitialised = true;

                if (m_adNetworkCallbacks != null)
                {
                    m_adNetworkCallbacks.AdNetworkInitialised(m_adNetworkName);
                }

                AlmadaLogger.GetInstance().Log("[APPIC_ADS] Initialised successfully");
            }

            @Override
            public void onSDKInitializeFail(APAdError adErr)
            {
                AlmadaLogger.GetInstance().Log("[APPIC_ADS] Faild to initialise with error: " + adErr.getMsg());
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
    public void SetInterstitialAdCallbackListener(IAlmadaInterstitialAdCallbacks interstitialCallbacks)
    {
        m_interstitialAdCallbacks = interstitialCallbacks;
    }

    @Override
    public void SetRewardedAdCallbackListener(IAlmadaRewardedAdCallbacks rewardedAdCallbacks)
    {
        m_rewardedAdCallbacks = rewardedAdCallbacks;
    }

    @Override
    public  void SetBannerAdCallbackListener(IAlmadaBannerAdCallbacks bannerAdCallbacks)
    {
        m_bannerAdCallbacks = bannerAdCallbacks;
    }

    @Override
    public void SetBannerParent(ImageView bannerParent)
    {
        m_bannerParent = bannerParent;
    }

    @Override
    public void LoadAd(AdNetworkData adUnitData, int waterfallIndex, float cpmFloor, boolean isSecondAuction)
    {
        // The base call runs first, and the branches then read m_placementId, m_revenueString and
        // m_ecpmString when they build the impression info.
        super.LoadAd(adUnitData, waterfallIndex, cpmFloor, isSecondAuction);

        // Types other than interstitial, rewarded and banner do nothing past the base call. Each
        // branch stores its info in the per-type field before loading, because the SDK listeners
        // read that field when they fire.
        if (adUnitData.adType.equals("interstitial"))
        {
            m_interstitialAdInfo = UtilityClass.GetInstance().BuildImpressionData(m_revenueString, m_ecpmString, m_adNetworkName, m_placementId, adUnitData, waterfallIndex);

            LoadInterstitialAd(adUnitData.adUnitId, m_placementId);
            // The timeout comes from the waterfall entry at waterfallIndex, so that index must be
            // valid for responseData.waterfall or get throws IndexOutOfBoundsException; the same
            // info object the listeners report is passed along.
            OnAdLoadTimeOut(adUnitData.responseData.waterfall.get(waterfallIndex).config.timeout, m_interstitialAdInfo);
        }
        else if (adUnitData.adType.equals("rewarded"))
        {
            m_rewardedAdInfo = UtilityClass.GetInstance().BuildImpressionData(m_revenueString, m_ecpmString, m_adNetworkName, m_placementId, adUnitData, waterfallIndex);

            LoadRewardedAd(adUnitData.adUnitId, m_placementId);
            OnAdLoadTimeOut(adUnitData.responseData.waterfall.get(waterfallIndex).config.timeout, m_rewardedAdInfo);
        }
        else if (adUnitData.adType.equals("banner"))
        {
            // Cleared before LoadBannerAd destroys the old banner; AddBannerToView sets it again
            // once the new one is attached.
            m_isBanneradShowing = false;

            m_bannerAdInfo = UtilityClass.GetInstance().BuildImpressionData(m_revenueString, m_ecpmString, m_adNetworkName, m_placementId, adUnitData, waterfallIndex);

            LoadBannerAd(adUnitData.adUnitId, m_placementId);
            OnAdLoadTimeOut(adUnitData.responseData.waterfall.get(waterfallIndex).config.timeout, m_bannerAdInfo);
        }
    }

    /**
     * The SDK object is keyed by placementId; adUnitId is only captured for the AdShown report on
     * dismissal.
     */
    private void LoadInterstitialAd(String adUnitId, String placementId)
    {
        m_interstitialAd = new APAdInterstitial(placementId, new APAdInterstitialListener() {
            @Override
            public void onApAdInterstitialLoadSuccess(APAdInterstitial apAdInterstitial)
            {
                AlmadaLogger.GetInstance().Log("[APPIC_ADS] Interstitial ad loaded");

                if (m_interstitialAdCallbacks != null) {
                    m_interstitialAdCallbacks.OnInterstitialLoaded(m_interstitialAdInfo);
                }
            }

            @Override
            public void onApAdInterstitialLoadFail(APAdInterstitial apAdInterstitial, APAdError adErr)
            {
                AlmadaLogger.GetInstance().Log("[APPIC_ADS] failed to load Interstitial ad with error: " + adErr.getMsg());

                if (m_adNetworkCallbacks != null) {
                    // A load failure goes to the network-level listener, not the interstitial
                    // listener, carrying the info built in LoadAd.
                    m_adNetworkCallbacks.AdFailedToLoad(m_interstitialAdInfo, false);
                }
            }

            @Override
            public void onApAdInterstitialPresentSuccess(APAdInterstitial apAdInterstitial)
            {
                AlmadaLogger.GetInstance().Log("[APPIC_ADS] Interstitial ad shown");

                // A successful present raises the show callback and then the impression-data
                // callback, both with the same info.
                if (m_interstitialAdCallbacks != null) {
                    m_interstitialAdCallbacks.OnInterstitialDidShow(m_interstitialAdInfo);
                    m_interstitialAdCallbacks.OnInterstitialImpressionDataLoaded(m_interstitialAdInfo);
                }
            }

            @Override
            public void onApAdInterstitialApplicationWillEnterBackground(APAdInterstitial apAdInterstitial)
            {

            }

            @Override
            public void onApAdInterstitialPresentFail(APAdInterstitial apAdInterstitial, APAdError adErr)
            {
                AlmadaLogger.GetInstance().Log("[APPIC_ADS] Interstitial ad failed to show with error: " + adErr.getMsg());

                if (m_interstitialAdCallbacks != null) {
                    m_interstitialAdCallbacks.OnInterstitialFailedToShow(m_interstitialAdInfo);
                }
            }

            @Override
            public void onApAdInterstitialClick(APAdInterstitial apAdInterstitial)
            {
                AlmadaLogger.GetInstance().Log("[APPIC_ADS] Clicked Interstitial ad");

                if (m_interstitialAdCallbacks != null) {
                    m_interstitialAdCallbacks.OnInterstitialClicked(m_interstitialAdInfo);
                }
            }

            @Override
            public void onApAdInterstitialDidPresentLanding(APAdInterstitial apAdInterstitial)
            {

            }

            @Override
            public void onApAdInterstitialDidDismissLanding(APAdInterstitial apAdInterstitial)
            {

            }

            @Override
            public void onAPAdInterstitialDismiss(APAdInterstitial apAdInterstitial)
            {
                AlmadaLogger.GetInstance().Log("[APPIC_ADS] Closed interstitial ad");

                if (m_interstitialAdCallbacks != null)
                {
                    m_interstitialAdCallbacks.OnInterstitialClosed(m_interstitialAdInfo);
                }

                // AdShown is reported on dismissal, after OnInterstitialClosed, not when the ad
                // appears, so a present that fails never sends it.
                if (m_adNetworkCallbacks != null) {
                    m_adNetworkCallbacks.AdShown(m_adNetworkName, adUnitId);
                }
            }
        });

        m_interstitialAd.load();
    }

    private void LoadRewardedAd(String adUnitId, String placementId)
    {
        // As with interstitials, the placementId keys the SDK object and adUnitId is kept only for
        // the AdShown report.
        m_rewardedAd = new APAdRewardVideo(placementId, new APAdRewardVideoListener() {
            @Override
            public void onAPAdRewardVideoLoadSuccess(APAdRewardVideo apAdRewardVideo)
            {
                AlmadaLogger.GetInstance().Log("[APPIC_ADS] Rewarded ad loaded");

                if (m_rewardedAdCallbacks != null) {
                    m_rewardedAdCallbacks.OnRewardedAdLoaded(m_rewardedAdInfo);
                }
            }

            @Override
            public void onAPAdRewardVideoLoadFail(APAdRewardVideo apAdRewardVideo, APAdError adErr)
            {
                AlmadaLogger.GetInstance().Log("[APPIC_ADS] Rewarded ad failed to load with error: " + adErr.getMsg());

                if (m_adNetworkCallbacks != null) {
                    // Rewarded load failures also go to the network-level listener rather than the
                    // rewarded listener.
                    m_adNetworkCallbacks.AdFailedToLoad(m_rewardedAdInfo, false);
                }
            }

            @Override
            public void onAPAdRewardVideoPresentSuccess(APAdRewardVideo apAdRewardVideo)
            {
                AlmadaLogger.GetInstance().Log("[APPIC_ADS] Rewarded ad shown");

                if (m_rewardedAdCallbacks != null) {
                    // Show and impression-data callbacks fire together on a successful present, in
                    // that order.
                    m_rewardedAdCallbacks.OnRewardedAdDidShow(m_rewardedAdInfo);
                    m_rewardedAdCallbacks.OnRewardedAdImpressionDataLoaded(m_rewardedAdInfo);
                }
            }

            @Override
            public void onAPAdRewardVideoPresentFail(APAdRewardVideo apAdRewardVideo, APAdError adErr)
            {
                AlmadaLogger.GetInstance().Log("[APPIC_ADS] failed to shown rewarded ad with error: " + adErr.getMsg());

                if (m_rewardedAdCallbacks != null) {
                    m_rewardedAdCallbacks.OnRewardedAdFailedToShow(m_rewardedAdInfo);
                }
            }

            @Override
            public void onAPAdRewardVideoClick(APAdRewardVideo apAdRewardVideo)
            {
                AlmadaLogger.GetInstance().Log("[APPIC_ADS] Clicked rewarded ad");

                if (m_rewardedAdCallbacks != null) {
                    m_rewardedAdCallbacks.OnRewardedAdClicked(m_rewardedAdInfo);
                }
            }

            @Override
            public void onAPAdRewardVideoDidPlayComplete(APAdRewardVideo apAdRewardVideo)
            {
                AlmadaLogger.GetInstance().Log("[APPIC_ADS] Finished playing rewarded video");

                // The reward is tied only to this play-complete event, not to dismissal, so
                // OnRewardUser and OnRewardedAdDidClose arrive as separate callbacks.
                if (m_rewardedAdCallbacks != null) {
                    m_rewardedAdCallbacks.OnRewardUser(m_rewardedAdInfo);
                }
            }

            @Override
            public void onAPAdRewardVideoDismiss(APAdRewardVideo apAdRewardVideo)
            {
                AlmadaLogger.GetInstance().Log("[APPIC_ADS] Closed rewarded ad");

                if (m_rewardedAdCallbacks != null) {
                    m_rewardedAdCallbacks.OnRewardedAdDidClose(m_rewardedAdInfo);
                }

                // As with interstitials, AdShown for a rewarded ad is sent on close, after
                // OnRewardedAdDidClose.
                if (m_adNetworkCallbacks != null) {
                    m_adNetworkCallbacks.AdShown(m_adNetworkName, adUnitId);
                }            }
        });

        m_rewardedAd.load();
    }

    private void LoadBannerAd(String adUnitId, String placementId)
    {
        // The banner of an earlier load is taken off the screen and destroyed first
        DestroyBanner();
        // Requests the fixed 320x50 size, which AddBannerToView matches in its layout dimensions.
        m_bannerAd = new APAdBannerView(placementId, APAdBannerSize.APAdBannerSize320x50, new APAdBannerViewListener() {
            @Override
            public void onAPAdBannerViewLoadSuccess(APAdBannerView apAdBannerView)
            {
                AlmadaLogger.GetInstance().Log("[APPIC_ADS] Banner ad loaded");

                if (m_bannerAdCallbacks != null) {
                    m_bannerAdCallbacks.OnBannerAdLoaded(m_bannerAdInfo);
                }

                // The banner is attached as soon as it loads, right after OnBannerAdLoaded; ShowAd
                // has no banner branch, so this is the only path to the screen.
                AddBannerToView();
            }

            @Override
            public void onAPAdBannerViewLoadFail(APAdBannerView apAdBannerView, APAdError adErr)
            {
                AlmadaLogger.GetInstance().Log("[APPIC_ADS] Banner ad failed to load with error: " + adErr.getMsg());

                if (m_adNetworkCallbacks != null) {
                    // Banner load failures go to the network-level listener; nothing is attached
                    // in that case.
                    m_adNetworkCallbacks.AdFailedToLoad(m_bannerAdInfo, false);
                }
            }

            @Override
            public void onAPAdBannerViewPresentSuccess(APAdBannerView apAdBannerView)
            {
                AlmadaLogger.GetInstance().Log("[APPIC_ADS] Banner ad shown");

                if (m_bannerAdCallbacks != null) {
                    m_bannerAdCallbacks.OnBannerAdDidShow(m_bannerAdInfo);
                    m_bannerAdCallbacks.OnBannerAdImpressionDataLoaded(m_bannerAdInfo);
                }
            }

            @Override
            public void onAPAdBannerViewClick(APAdBannerView apAdBannerView)
            {
                AlmadaLogger.GetInstance().Log("[APPIC_ADS] Clicked banner ad");

                if (m_bannerAdCallbacks != null) {
                    m_bannerAdCallbacks.OnBannerAdClicked(m_bannerAdInfo);
                }
            }
        });

        // The refresh timer value is handed to the SDK before load() starts the request.
        m_bannerAd.setRefreshTimer(120);
        m_bannerAd.load();
    }

    private void AddBannerToView()
    {
        if (m_bannerAd == null)
        {
            return;
        }

        // 320 and 50 go through UtilityClass.SizeToDevicePixels so the frame matches the requested
        // banner size, and the gravity pins it to the bottom centre of the content view.
        final FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                UtilityClass.SizeToDevicePixels(m_unityActivity, 320),
                UtilityClass.SizeToDevicePixels(m_unityActivity, 50),
                Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);

        // Android throws IllegalStateException when a view that still has a parent is added again,
        // so any earlier parent is detached first; this lets the method run more than once for the
        // same banner view.
        if (m_bannerAd.getParent() != null && m_bannerAd.getParent() instanceof ViewGroup)
        {
            ((ViewGroup) m_bannerAd.getParent()).removeView(m_bannerAd);
        }

        // addContentView layers the banner over the activity's existing content instead of
        // replacing it.
        m_unityActivity.addContentView(m_bannerAd, layoutParams);

        m_isBanneradShowing = true;

        if (m_adNetworkCallbacks != null)
        {
            // Unlike the full-screen ads, a banner's AdShown is sent on attachment and uses the
            // adUnit from the impression info rather than a captured id.
            m_adNetworkCallbacks.AdShown(m_adNetworkName, m_bannerAdInfo.adUnit);
        }
    }

    @Override
    public void LoadAdBid(AdNetworkData adNetworkData, int waterfallIndex)
    {

    }

    @Override
    public String GetBidderToken(String placementId)
    {
        // The same fixed token is returned for every placement.
        return "server-to-server";
    }

    /**
     * Linear search over m_adUnits that returns the first unit whose id equals adUnitId, or null
     * when none matches.
     */
    private AppInitResponseData.AdUnit GetAdUnitByAdUnitId(String adUnitId)
    {
        for (int i = 0; i < m_adUnits.size(); i++)
        {
            if (m_adUnits.get(i).id.equals(adUnitId))
            {
                return m_adUnits.get(i);
            }
        }

        return null;
    }

    @Override
    public void ShowAd(String adUnitId)
    {
        AppInitResponseData.AdUnit adUnit = GetAdUnitByAdUnitId(adUnitId);

        // Nothing happens for an unknown id, a banner or other type, or when no SDK object of the
        // matching type exists yet; no callback reports that case.
        if (adUnit != null && adUnit.ad_type.equals("interstitial") && m_interstitialAd != null)
        {
            m_interstitialAd.presentWithActivity(m_unityActivity);
        }
        else if (adUnit != null && adUnit.ad_type.equals("rewarded") && m_rewardedAd != null)
        {
            // The rewarded video is presented with the Unity activity passed as its view
            // container.
            m_rewardedAd.presentWithViewContainer(m_unityActivity);
        }
    }

    @Override
    public void SetBannersVisible(boolean visible)
    {
        if(m_bannerAd == null)
        {
            return;
        }

        // INVISIBLE hides the banner but keeps its layout space, and the view stays attached, so
        // showing it again needs no reload.
        m_bannerAd.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public void DestroyBanner()
    {
        if(m_bannerAd == null)
        {
            return;
        }

        // instanceof is false for a null parent, so a banner that was never attached is only
        // destroyed.
        if (m_bannerAd.getParent() instanceof ViewGroup)
        {
            ((ViewGroup) m_bannerAd.getParent()).removeView(m_bannerAd);
        }
        // The field keeps its reference here; in LoadBannerAd a new view is assigned right after
        // this call.
        m_bannerAd.destroy();
    }
}
