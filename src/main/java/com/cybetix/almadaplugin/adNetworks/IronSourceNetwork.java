/*
 * Connects the IronSource demand-only SDK to the plugin's AdNetwork contract for interstitial,
 * rewarded and banner ads. Init creates the placement map, registers this object as the SDK's
 * interstitial and rewarded listener, and starts the SDK with all three formats. LoadAd records
 * each placement under its ad unit and type, builds the impression info, requests the ad and
 * starts a timeout. ShowAd finds the placement in that map. The SDK listener methods forward
 * events to the stored callback objects, and the banner is placed in the activity's content view
 * when it loads. Init must run before LoadAd or ShowAd, because the map is only created there.
 */
package com.cybetix.almadaplugin.adNetworks;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.ironsource.mediationsdk.ISBannerSize;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.demandOnly.ISDemandOnlyBannerLayout;
import com.ironsource.mediationsdk.demandOnly.ISDemandOnlyBannerListener;
import com.ironsource.mediationsdk.demandOnly.ISDemandOnlyInterstitialListener;
import com.ironsource.mediationsdk.demandOnly.ISDemandOnlyRewardedVideoListener;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.cybetix.almadaplugin.Callbacks.IAdNetworkCallbacks;
import com.cybetix.almadaplugin.Callbacks.IAlmadaBannerAdCallbacks;
import com.cybetix.almadaplugin.Callbacks.IAlmadaInterstitialAdCallbacks;
import com.cybetix.almadaplugin.Callbacks.IAlmadaRewardedAdCallbacks;
import com.cybetix.almadaplugin.Data.AdNetworkData;
import com.cybetix.almadaplugin.Utility.AlmadaLogger;
import com.cybetix.almadaplugin.Utility.UtilityClass;
import com.unity3d.ironsourceads.InitListener;
import com.unity3d.ironsourceads.InitRequest;
import com.unity3d.ironsourceads.IronSourceAds;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IronSourceNetwork extends AdNetwork implements ISDemandOnlyInterstitialListener, ISDemandOnlyRewardedVideoListener
{
    /**
     * The single live banner layout, replaced on each banner load; null before any banner load and
     * after DestroyBanner.
     */
    private ISDemandOnlyBannerLayout m_bannerAd;

    /**
     * Maps ad unit id to ad type to the placement ids LoadAd has requested; for example, loading
     * unit "U" as interstitial with placements "P1" then "P2" gives {"U": {"interstitial": ["P1",
     * "P2"]}}. Entries are only ever added, so repeated loads append duplicates and failed loads
     * stay recorded.
     */
    private Map<String, Map<String, List<String>>> adUnitIdToPlacementIdBasedOnAdType;

    /**
     * Set true once the banner view is attached to the screen, and reset to false at the start of
     * every banner load.
     */
    private boolean m_isBanneradShowing = false;

    @Override
    public void Init(Activity unityActivity, String appId, String appKey)
    {
        // Stored first because the load calls and AddBannerToView all use this activity.
        m_unityActivity = unityActivity;

        // A new map on every Init, so placements recorded before a repeated Init are forgotten.
        adUnitIdToPlacementIdBasedOnAdType = new HashMap<>();

        SetInterstitialListener();
        SetRewardedListener();

        // Only appKey goes into the SDK request; the appId argument is not used in this method.
        InitRequest initRequest = new InitRequest.Builder(appKey)
            .withLegacyAdFormats(getAdFormatsToInitialize())
            .build();
        IronSourceAds.init(m_unityActivity.getApplicationContext(), initRequest, new InitListener()
        {
            @Override
            public void onInitSuccess()
            {
                // SetUserConsent reads this flag to decide whether it may pass consent to the SDK
                // straight away.
                m_isInitialised = true;
                if (m_adNetworkCallbacks != null)
                {
                    m_adNetworkCallbacks.AdNetworkInitialised(m_adNetworkName);
                }
                AlmadaLogger.GetInstance().Log("[IRONSOURCE] Initialised SDK, appId: " + appKey);

                // A non-null m_consentString is the sign that consent was given before init, so
                // the stored flag is passed on again once the SDK is ready.
                if (m_consentString != null)
                {
                    IronSource.setConsent(m_userConsented);
                }
            }

            @Override
            public void onInitFailed(IronSourceError error)
            {
                // A failed init is only logged: m_isInitialised stays false and no callback is
                // sent.
                AlmadaLogger.GetInstance().Log("[IRONSOURCE] Failed to initialise with error: " + error.getErrorMessage());
            }
        });

        // Consent is also pushed right after init is requested, without waiting for the success
        // callback.
        if (m_consentString != null)
        {
            IronSource.setConsent(m_userConsented);
        }
    }

    @Override
    public void SetUserConsent(boolean gdprConsent, String consentString)
    {
        super.SetUserConsent(gdprConsent, consentString);

        // Before init, the SDK gets consent only through the checks in Init.
        if (m_isInitialised)
        {
            IronSource.setConsent(gdprConsent);
        }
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
    public void SetBannerParent(ImageView imageView) { m_bannerParent = imageView; }

    /**
     * Bidding loads do nothing for this network; GetBidderToken returns a fixed string instead of
     * a real token.
     */
    @Override
    public void LoadAdBid(AdNetworkData adNetworkData, int waterfallIndex)
    {

    }

    @Override
    public void LoadAd(AdNetworkData adNetworkData, int waterfallIndex, float cpmFloor, boolean isSecondAuction)
    {
        // m_placementId is read only after the base LoadAd has run.
        super.LoadAd(adNetworkData, waterfallIndex, cpmFloor, isSecondAuction);
        // The placement is recorded before the request, whatever the load result, so ShowAd can
        // match it later.
        AddPlacementIdToAdUnitId(adNetworkData.adUnitId, m_placementId, adNetworkData.adType);
        AlmadaLogger.GetInstance().Log("[IRONSOURCE] LOADING: " + m_placementId);
        // adType is compared with exact literals; any other value records the placement but loads
        // nothing and starts no timeout.
        if (adNetworkData.adType.equals("interstitial"))
        {
            // Built before the load call so the listener methods and ShowAd, which read
            // m_interstitialAdInfo, see this load's placement.
            m_interstitialAdInfo = UtilityClass.GetInstance().BuildImpressionData(m_revenueString, m_ecpmString, m_adNetworkName, m_placementId, adNetworkData, waterfallIndex);
            IronSource.loadISDemandOnlyInterstitial(m_unityActivity, m_placementId);
            // The timeout comes from the waterfall entry at waterfallIndex, so the index must be
            // within the waterfall list or get throws.
            OnAdLoadTimeOut(adNetworkData.responseData.waterfall.get(waterfallIndex).config.timeout, m_interstitialAdInfo);
        }
        else if (adNetworkData.adType.equals("rewarded"))
        {
            m_rewardedAdInfo = UtilityClass.GetInstance().BuildImpressionData(m_revenueString, m_ecpmString, m_adNetworkName, m_placementId, adNetworkData, waterfallIndex);
            // The rewarded listener is registered again on every rewarded load, while the
            // interstitial listener is set only in Init.
            IronSource.setISDemandOnlyRewardedVideoListener(this);
            IronSource.loadISDemandOnlyRewardedVideo(m_unityActivity, m_placementId);
            OnAdLoadTimeOut(adNetworkData.responseData.waterfall.get(waterfallIndex).config.timeout, m_rewardedAdInfo);
        }
        else if (adNetworkData.adType.equals("banner"))
        {
            // The banner of an earlier load is taken off the screen and destroyed first
            DestroyBanner();
            // Rebuilt only after DestroyBanner has run, so DestroyBanner still destroys the
            // placement of the earlier banner.
            m_bannerAdInfo = UtilityClass.GetInstance().BuildImpressionData(m_revenueString, m_ecpmString, m_adNetworkName, m_placementId, adNetworkData, waterfallIndex);
            m_isBanneradShowing = false;
            // The standard banner size, matching the 320x50 layout size used in AddBannerToView.
            m_bannerAd = IronSource.createBannerForDemandOnly(m_unityActivity, ISBannerSize.BANNER);

            m_bannerAd.setBannerDemandOnlyListener(new ISDemandOnlyBannerListener()
            {
                @Override
                public void onBannerAdLoaded(String s)
                {
                    AlmadaLogger.GetInstance().Log("[IRONSOURCE] Banner ad loaded");
                    if (m_bannerAdCallbacks != null)
                    {
                        m_bannerAdCallbacks.OnBannerAdLoaded(m_bannerAdInfo);
                    }
                    // The loaded callback fires before the view is attached, so the banner is not
                    // yet on screen when listeners hear of it.
                    AddBannerToView();
                }

                @Override
                public void onBannerAdLoadFailed(String s, IronSourceError ironSourceError)
                {
                    AlmadaLogger.GetInstance().Log("[IRONSOURCE] Banner ad failed to load " + ironSourceError.getErrorMessage());
                    if (m_adNetworkCallbacks != null)
                    {
                        // The failure goes to the network callbacks, and DestroyBanner then clears
                        // m_bannerAd so later visibility calls return early.
                        m_adNetworkCallbacks.AdFailedToLoad(m_bannerAdInfo, false);
                    }
                    DestroyBanner();
                }

                @Override
                public void onBannerAdShown(String s)
                {
                    AlmadaLogger.GetInstance().Log("[IRONSOURCE] Banner ad shown");
                    if (m_bannerAdCallbacks != null)
                    {
                        m_bannerAdCallbacks.OnBannerAdDidShow(m_bannerAdInfo);
                        m_bannerAdCallbacks.OnBannerAdImpressionDataLoaded(m_bannerAdInfo);
                    }
                }

                @Override
                public void onBannerAdClicked(String s)
                {
                    AlmadaLogger.GetInstance().Log("[IRONSOURCE] Banner ad clicked");
                    if (m_bannerAdCallbacks != null)
                    {
                        m_bannerAdCallbacks.OnBannerAdClicked(m_bannerAdInfo);
                    }
                }

                @Override
                public void onBannerAdLeftApplication(String s)
                {
                }
            });

            // The listener is attached before the load is requested, so the load result reaches
            // it.
            IronSource.loadISDemandOnlyBanner(m_unityActivity, m_bannerAd, m_placementId);
            OnAdLoadTimeOut(adNetworkData.responseData.waterfall.get(waterfallIndex).config.timeout, m_bannerAdInfo);
        }
    }

    @Override
    public void ShowAd(String adUnitId)
    {
        // Interstitial is checked before rewarded, and only the placement of the latest load of
        // each type is tried. For example, if unit "U" has recorded interstitial "P1" and the
        // latest interstitial info holds "P1", the interstitial is shown even if a rewarded ad is
        // also ready. If neither matches, nothing is shown and no callback fires.
        if (m_interstitialAdInfo != null && DoesPlacementExist(adUnitId, m_interstitialAdInfo.placement, "interstitial"))
        {
            IronSource.showISDemandOnlyInterstitial(m_interstitialAdInfo.placement);
        }
        else if (m_rewardedAdInfo != null && DoesPlacementExist(adUnitId, m_rewardedAdInfo.placement, "rewarded"))
        {
            IronSource.showISDemandOnlyRewardedVideo(m_rewardedAdInfo.placement);
        }
    }

    @Override
    public String GetBidderToken(String adUnitId)
    {
        // The same fixed token is returned for every ad unit.
        return "server-to-server";
    }

    @Override
    public void SetBannersVisible(boolean visible)
    {
        if (m_bannerAd == null)
        {
            return;
        }
        // INVISIBLE hides the banner but keeps its 320x50 area in the layout.
        m_bannerAd.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public void DestroyBanner()
    {
        if (m_bannerAd == null)
        {
            return;
        }
        // The listener is detached first so events for the old layout no longer reach the shared
        // info fields.
        m_bannerAd.setBannerDemandOnlyListener(null);
        // The view is only removed when its parent is a ViewGroup; a banner that was never
        // attached skips this step.
        if (m_bannerAd.getBannerView().getParent() instanceof ViewGroup)
        {
            ((ViewGroup) m_bannerAd.getBannerView().getParent()).removeView(m_bannerAd.getBannerView());
        }
        // The placement comes from m_bannerAdInfo, which at this point still describes the banner
        // being destroyed.
        IronSource.destroyISDemandOnlyBanner(m_bannerAdInfo.placement);
        // Clearing the field makes SetBannersVisible, DestroyBanner and AddBannerToView return
        // early until the next banner load.
        m_bannerAd = null;
    }

    private void AddBannerToView()
    {
        if (m_bannerAd == null)
        {
            return;
        }

        View bannerView = m_bannerAd.getBannerView();
        // A view can have only one parent, and addContentView throws IllegalStateException if the
        // banner is still attached elsewhere.
        if (bannerView.getParent() != null && bannerView.getParent() instanceof ViewGroup)
        {
            ((ViewGroup) bannerView.getParent()).removeView(bannerView);
        }

        // 320x50 banner anchored to the bottom centre of the screen
        FrameLayout.LayoutParams bannerParams = new FrameLayout.LayoutParams(
                UtilityClass.SizeToDevicePixels(m_unityActivity, 320),
                UtilityClass.SizeToDevicePixels(m_unityActivity, 50),
                Gravity.BOTTOM | Gravity.CENTER);

        // The banner is added on top of the activity's content; m_bannerParent is not used for
        // placement here.
        m_unityActivity.addContentView(bannerView, bannerParams);
        m_isBanneradShowing = true;
        if (m_adNetworkCallbacks != null)
        {
            // Banners report AdShown when they are attached, while interstitial and rewarded ads
            // report it when they close.
            m_adNetworkCallbacks.AdShown(m_adNetworkName, m_bannerAdInfo.adUnit);
        }
    }

    private void AddPlacementIdToAdUnitId(String adUnitId, String placementId, String adType)
    {
        // This branch runs the first time an ad unit is seen: a new inner map holding a
        // one-element list for adType.
        if (adUnitIdToPlacementIdBasedOnAdType.get(adUnitId) == null)
        {
            Map<String, List<String>> placementIdBasedOnAdType = new HashMap<>();

            // The inner map was just created, so this check always passes.
            if (placementIdBasedOnAdType.get(adType) == null)
            {
                List<String> placementList = new ArrayList<>();
                placementList.add(placementId);
                placementIdBasedOnAdType.put(adType, placementList);
            }
            adUnitIdToPlacementIdBasedOnAdType.put(adUnitId, placementIdBasedOnAdType);
            return;
        }
        // For a known ad unit, the list for adType is created if missing and the placement is
        // appended, even if it is already present.
        Map<String, List<String>> placementIdBasedOnAdType = adUnitIdToPlacementIdBasedOnAdType.get(adUnitId);
        if (placementIdBasedOnAdType.get(adType) == null)
        {
            placementIdBasedOnAdType.put(adType, new ArrayList<>());
        }
        placementIdBasedOnAdType.get(adType).add(placementId);
    }

    /**
     * Returns true only when the ad unit, the type and the placement all match; a missing unit or
     * type gives false instead of throwing.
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

    private List<IronSourceAds.AdFormat> getAdFormatsToInitialize()
    {
        // Must match the formats that LoadAd can request, or the SDK would not set up that format
        // at init.
        return Arrays.asList(
                IronSourceAds.AdFormat.INTERSTITIAL,
                IronSourceAds.AdFormat.REWARDED,
                IronSourceAds.AdFormat.BANNER);
    }

    private void SetInterstitialListener()
    {
        // One listener serves every interstitial placement, so the callbacks use
        // m_interstitialAdInfo rather than the placement id they receive.
        IronSource.setISDemandOnlyInterstitialListener(this);
    }

    private void SetRewardedListener()
    {
        IronSource.setISDemandOnlyRewardedVideoListener(this);
    }

    /************************* Interstitial ad listener callbacks *************************/
    @Override
    public void onInterstitialAdReady(String s)
    {
        // The placement argument s is ignored; if two interstitial loads overlap, both results
        // report the later load's info.
        AlmadaLogger.GetInstance().Log("[IRONSOURCE] Interstitial ad loaded");
        if (m_interstitialAdCallbacks != null)
        {
            m_interstitialAdCallbacks.OnInterstitialLoaded(m_interstitialAdInfo);
        }
    }

    @Override
    public void onInterstitialAdLoadFailed(String s, IronSourceError ironSourceError)
    {
        AlmadaLogger.GetInstance().Log("[IRONSOURCE] Interstitial ad failed to load " + ironSourceError);
        if (m_adNetworkCallbacks != null)
        {
            // Load failures go to the network callbacks with false, not to the interstitial
            // callbacks.
            m_adNetworkCallbacks.AdFailedToLoad(m_interstitialAdInfo, false);
        }
    }

    @Override
    public void onInterstitialAdOpened(String s)
    {
        AlmadaLogger.GetInstance().Log("[IRONSOURCE] Interstitial ad Shown");
        if (m_interstitialAdCallbacks != null)
        {
            m_interstitialAdCallbacks.OnInterstitialDidShow(m_interstitialAdInfo);
            // The impression data is reported on open, right after the show event.
            m_interstitialAdCallbacks.OnInterstitialImpressionDataLoaded(m_interstitialAdInfo);
        }
    }

    @Override
    public void onInterstitialAdClosed(String s)
    {
        AlmadaLogger.GetInstance().Log("[IRONSOURCE] Interstitial ad closed");
        if (m_interstitialAdCallbacks != null)
        {
            m_interstitialAdCallbacks.OnInterstitialClosed(m_interstitialAdInfo);
        }

        if (m_adNetworkCallbacks != null)
        {
            // m_interstitialAdInfo must be set by a load before this runs, or reading adUnit
            // throws.
            m_adNetworkCallbacks.AdShown(m_adNetworkName, m_interstitialAdInfo.adUnit);
        }
    }

    @Override
    public void onInterstitialAdShowFailed(String s, IronSourceError ironSourceError)
    {
        AlmadaLogger.GetInstance().Log("[IRONSOURCE]  interstitial ad show failed");
        if (m_interstitialAdCallbacks != null)
        {
            m_interstitialAdCallbacks.OnInterstitialFailedToShow(m_interstitialAdInfo);
        }
    }

    @Override
    public void onInterstitialAdClicked(String s)
    {
        AlmadaLogger.GetInstance().Log("[IRONSOURCE] clicked interstitial ad");
        if (m_interstitialAdCallbacks != null)
        {
            m_interstitialAdCallbacks.OnInterstitialClicked(m_interstitialAdInfo);
        }
    }
    /******************************************************************************/

    /************************* Rewarded ad listener callbacks *************************/
    @Override
    public void onRewardedVideoAdOpened(String s)
    {
        // As with interstitials, the placement argument s is ignored in favour of the latest
        // rewarded info.
        AlmadaLogger.GetInstance().Log("[IRONSOURCE] Rv ad shown");
        if (m_rewardedAdCallbacks != null)
        {
            m_rewardedAdCallbacks.OnRewardedAdDidShow(m_rewardedAdInfo);
            m_rewardedAdCallbacks.OnRewardedAdImpressionDataLoaded(m_rewardedAdInfo);
        }
    }

    @Override
    public void onRewardedVideoAdShowFailed(String s, IronSourceError ironSourceError)
    {
        AlmadaLogger.GetInstance().Log("[IRONSOURCE] Rv ad failed to show: " + ironSourceError.getErrorMessage());
        if (m_rewardedAdCallbacks != null)
        {
            m_rewardedAdCallbacks.OnRewardedAdFailedToShow(m_rewardedAdInfo);
        }
    }

    @Override
    public void onRewardedVideoAdClicked(String s)
    {
        AlmadaLogger.GetInstance().Log("[IRONSOURCE] Rv ad clicked");
        if (m_rewardedAdCallbacks != null)
        {
            m_rewardedAdCallbacks.OnRewardedAdClicked(m_rewardedAdInfo);
        }
    }

    @Override
    public void onRewardedVideoAdRewarded(String s)
    {
        AlmadaLogger.GetInstance().Log("[IRONSOURCE] RewardUser");
        if (m_rewardedAdCallbacks != null)
        {
            // The reward is forwarded on its own SDK event, separate from the close event.
            m_rewardedAdCallbacks.OnRewardUser(m_rewardedAdInfo);
        }
    }

    @Override
    public void onRewardedVideoAdClosed(String s)
    {
        AlmadaLogger.GetInstance().Log("[IRONSOURCE] Rv ad closed");
        if (m_rewardedAdCallbacks != null)
        {
            m_rewardedAdCallbacks.OnRewardedAdDidClose(m_rewardedAdInfo);
        }

        if (m_adNetworkCallbacks != null)
        {
            // Rewarded ads report AdShown on close; m_rewardedAdInfo must be set by a load before
            // this runs.
            m_adNetworkCallbacks.AdShown(m_adNetworkName, m_rewardedAdInfo.adUnit);
        }
    }

    @Override
    public void onRewardedVideoAdLoadSuccess(String s)
    {
        AlmadaLogger.GetInstance().Log("[IRONSOURCE] Rewarded ad loaded");
        if (m_rewardedAdCallbacks != null)
        {
            m_rewardedAdCallbacks.OnRewardedAdLoaded(m_rewardedAdInfo);
        }
    }

    @Override
    public void onRewardedVideoAdLoadFailed(String s, IronSourceError ironSourceError)
    {
        AlmadaLogger.GetInstance().Log("[IRONSOURCE] Rewarded ad failed to load ");
        if (m_adNetworkCallbacks != null)
        {
            // The error detail is not logged here, and the failure goes only to the network
            // callbacks.
            m_adNetworkCallbacks.AdFailedToLoad(m_rewardedAdInfo, false);
        }
    }
    /******************************************************************************/

}
