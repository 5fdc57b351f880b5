/*
 * Connects an ad mediation layer to the Fyber Marketplace SDK: Init starts the SDK, and once it
 * succeeds it applies any stored GDPR consent and reports the network as ready. LoadAd picks
 * interstitial, rewarded or banner by the ad type, builds that format's impression data, and
 * starts both a request and a load timeout. Each load builds a fresh ad spot with its unit and
 * content controllers and listeners, and those listeners turn SDK events into the format's
 * callbacks and the network-level callbacks. Full-screen ads are then shown through ShowAd. A
 * banner is put on screen by its own load-success listener.
 */
package com.cybetix.almadaplugin.adNetworks;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.fyber.inneractive.sdk.external.InneractiveAdManager;
import com.fyber.inneractive.sdk.external.InneractiveAdRequest;
import com.fyber.inneractive.sdk.external.InneractiveAdSpot;
import com.fyber.inneractive.sdk.external.InneractiveAdSpotManager;
import com.fyber.inneractive.sdk.external.InneractiveAdViewEventsListenerAdapter;
import com.fyber.inneractive.sdk.external.InneractiveAdViewUnitController;
import com.fyber.inneractive.sdk.external.InneractiveErrorCode;
import com.fyber.inneractive.sdk.external.InneractiveFullScreenAdRewardedListener;
import com.fyber.inneractive.sdk.external.InneractiveFullscreenAdEventsListenerAdapter;
import com.fyber.inneractive.sdk.external.InneractiveFullscreenUnitController;
import com.fyber.inneractive.sdk.external.InneractiveFullscreenVideoContentController;
import com.fyber.inneractive.sdk.external.InneractiveUnitController;
import com.fyber.inneractive.sdk.external.OnFyberMarketplaceInitializedListener;
import com.cybetix.almadaplugin.Callbacks.IAdNetworkCallbacks;
import com.cybetix.almadaplugin.Callbacks.IAlmadaBannerAdCallbacks;
import com.cybetix.almadaplugin.Callbacks.IAlmadaInterstitialAdCallbacks;
import com.cybetix.almadaplugin.Callbacks.IAlmadaRewardedAdCallbacks;
import com.cybetix.almadaplugin.Data.AdNetworkData;
import com.cybetix.almadaplugin.InitRequest.AppInitResponseData;
import com.cybetix.almadaplugin.Utility.AlmadaLogger;
import com.cybetix.almadaplugin.Utility.UtilityClass;

/**
 * The activity, consent values, callback listeners, ad unit list and impression data it uses are
 * inherited from AdNetwork, since this class only declares the SDK objects below.
 */
public class FyberNetwork extends AdNetwork
{
    /**
     * One ad spot per format; each load replaces the stored spot with a new one, so only the
     * latest request of a format is reachable here.
     */
    private InneractiveAdSpot m_rewardedAdSpot;
    private InneractiveAdSpot m_interstitialAdSpot;
    private InneractiveAdSpot m_bannerAdSpot;
    /**
     * Full-screen unit controllers; ShowAd needs these to be non-null before it shows anything.
     */
    private InneractiveFullscreenUnitController m_interstitialUnitController;
    private InneractiveFullscreenUnitController m_rewardedUnitController;
    /**
     * Video content controllers attached to the matching full-screen unit controller during its
     * load.
     */
    private InneractiveFullscreenVideoContentController m_rewardedVideoContentController;
    private InneractiveFullscreenVideoContentController m_interstitialVideoContentController;
    /**
     * Banner controller; it binds the ad into adViewGroup on load success and unbinds it in
     * DestroyBanner.
     */
    private InneractiveAdViewUnitController m_bannerAdUnitController;
    /**
     * Container holding the bound banner; it is recreated on every successful banner load and is
     * what SetBannersVisible toggles.
     */
    private ViewGroup adViewGroup;

    @Override
    public void Init(Activity unityActivity, String appId, String appKey)
    {
        // Stored before initialisation, because the banner view and full-screen shows need this
        // activity later.
        m_unityActivity = unityActivity;
        // The application context is passed rather than the activity, and the result arrives
        // asynchronously in the listener below.
        InneractiveAdManager.initialize(m_unityActivity.getApplicationContext(), appId, new OnFyberMarketplaceInitializedListener()
        {
            @Override
            public void onFyberMarketplaceInitialized(FyberInitStatus fyberInitStatus)
            {
                AlmadaLogger.GetInstance().Log("[FYBER] Init status: " + fyberInitStatus);
                // Any status other than SUCCESSFULLY leaves m_isInitialised false and sends no
                // callback, so a failed start stays silent except for the log line.
                if (fyberInitStatus == OnFyberMarketplaceInitializedListener.FyberInitStatus.SUCCESSFULLY)
                {
                    m_isInitialised = true;
                    // Consent set through SetUserConsent before initialisation finished is applied
                    // here, because that method only forwards to the SDK once m_isInitialised is
                    // true.
                    if(m_consentString != null)
                    {
                        InneractiveAdManager.setGdprConsentString(m_consentString);
                    }

                    InneractiveAdManager.setGdprConsent(m_userConsented);

                    if(m_adNetworkCallbacks != null) m_adNetworkCallbacks.AdNetworkInitialised(m_adNetworkName);
                }
            }
        });
    }

    @Override
    public void SetUserConsent(boolean userConsented, String consentString)
    {
        // The base class keeps the values first; they are forwarded now only if the SDK is ready,
        // otherwise the Init listener forwards them later.
        super.SetUserConsent(userConsented, consentString);
        if(m_isInitialised)
        {
            InneractiveAdManager.setGdprConsent(m_userConsented);
            // A null consent string is not forwarded, so the SDK keeps whatever string it had
            // before.
            if(m_consentString != null)
            {
                InneractiveAdManager.setGdprConsentString(m_consentString);
            }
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
    public void SetBannerParent(ImageView bannerAdParent)
    {
        m_bannerParent = bannerAdParent;
    }

    @Override
    public void LoadAd(AdNetworkData adNetworkData, int waterfallIndex, float cpmFloor, boolean isSecondAuction)
    {
        // m_placementId, m_revenueString and m_ecpmString are read below but never assigned in
        // this class, so the super call comes before they are used.
        super.LoadAd(adNetworkData, waterfallIndex, cpmFloor, isSecondAuction);
        // An ad type other than these three matches no branch, so nothing is requested and no
        // timeout is started.
        if (adNetworkData.adType.equals("interstitial"))
        {
            m_interstitialAdInfo = UtilityClass.GetInstance().BuildImpressionData(m_revenueString, m_ecpmString, m_adNetworkName, m_placementId, adNetworkData, waterfallIndex);
            LoadInterstitialAd(adNetworkData.adUnitId, m_placementId);
            // The timeout comes from the waterfall entry at waterfallIndex, for example entry 2's
            // config.timeout when waterfallIndex is 2, and it starts right after the request is
            // sent.
            OnAdLoadTimeOut(adNetworkData.responseData.waterfall.get(waterfallIndex).config.timeout, m_interstitialAdInfo);
        }
        else if (adNetworkData.adType.equals("rewarded"))
        {
            m_rewardedAdInfo = UtilityClass.GetInstance().BuildImpressionData(m_revenueString, m_ecpmString, m_adNetworkName, m_placementId, adNetworkData, waterfallIndex);
            LoadRewardedAd(adNetworkData.adUnitId, m_placementId);
            OnAdLoadTimeOut(adNetworkData.responseData.waterfall.get(waterfallIndex).config.timeout, m_rewardedAdInfo);

        }
        else if(adNetworkData.adType.equals("banner"))
        {
            m_bannerAdInfo = UtilityClass.GetInstance().BuildImpressionData(m_revenueString, m_ecpmString, m_adNetworkName, m_placementId, adNetworkData, waterfallIndex);
            LoadBannerAd(adNetworkData.adUnitId, m_placementId);
            OnAdLoadTimeOut(adNetworkData.responseData.waterfall.get(waterfallIndex).config.timeout, m_bannerAdInfo);
        }
    }

    /**
     * Builds the interstitial chain in the order spot, unit controller, video content controller,
     * listeners, then request. The unit controller must already hold its content controller and be
     * added to the spot before requestAd is called.
     */
    private void LoadInterstitialAd(String adUnitId, String placementId)
    {
        m_interstitialAdSpot = InneractiveAdSpotManager.get().createSpot();
        m_interstitialUnitController = new InneractiveFullscreenUnitController();
        m_interstitialVideoContentController = new InneractiveFullscreenVideoContentController();
        m_interstitialUnitController.setEventsListener(new InneractiveFullscreenAdEventsListenerAdapter()
        {
            // An impression fires both the did-show and the impression-data callbacks, in that
            // order, carrying the same impression data.
            @Override
            public void onAdImpression(InneractiveAdSpot adSpot)
            {
                AlmadaLogger.GetInstance().Log("[FYBER] Interstitial ad impression data loaded");
                if(m_interstitialAdCallbacks != null)
                {
                    m_interstitialAdCallbacks.OnInterstitialDidShow(m_interstitialAdInfo);
                    m_interstitialAdCallbacks.OnInterstitialImpressionDataLoaded(m_interstitialAdInfo);
                }
            }

            @Override
            public void onAdClicked(InneractiveAdSpot adSpot)
            {
                AlmadaLogger.GetInstance().Log("[FYBER] Clicked Interstitial ad");

                if(m_interstitialAdCallbacks != null) m_interstitialAdCallbacks.OnInterstitialClicked(m_interstitialAdInfo);

            }

            // A display error reports only a failed show; the network callback AdShown is not sent
            // on this path.
            @Override
            public void onAdEnteredErrorState(InneractiveAdSpot adSpot, InneractiveUnitController.AdDisplayError adDisplayError)
            {
                AlmadaLogger.GetInstance().Log("[FYBER] Interstitial ad failed to show with error: " + adDisplayError);

                if(m_interstitialAdCallbacks != null)  m_interstitialAdCallbacks.OnInterstitialFailedToShow(m_interstitialAdInfo);
            }

            // Closing is the point where the network callbacks learn the ad was shown, using the
            // adUnitId captured from this load call.
            @Override
            public void onAdDismissed(InneractiveAdSpot adSpot)
            {
                AlmadaLogger.GetInstance().Log("[FYBER] Closed Interstitial ad");
                if(m_interstitialAdCallbacks != null) m_interstitialAdCallbacks.OnInterstitialClosed(m_interstitialAdInfo);

                if(m_adNetworkCallbacks != null) m_adNetworkCallbacks.AdShown(m_adNetworkName, adUnitId);
            }
        });
        m_interstitialUnitController.addContentController(m_interstitialVideoContentController);
        m_interstitialAdSpot.addUnitController(m_interstitialUnitController);
        m_interstitialAdSpot.setRequestListener(new InneractiveAdSpot.RequestListener()
        {
            @Override
            public void onInneractiveSuccessfulAdRequest(InneractiveAdSpot adRequest)
            {
                AlmadaLogger.GetInstance().Log("[FYBER] Interstitial ad loaded");

                if(m_interstitialAdCallbacks != null)  m_interstitialAdCallbacks.OnInterstitialLoaded(m_interstitialAdInfo);
            }

            // Load failures go to the network callbacks rather than the interstitial ones, with
            // false as the second argument. The success path instead notifies the interstitial
            // callbacks.
            @Override
            public void onInneractiveFailedAdRequest(InneractiveAdSpot adRequest, InneractiveErrorCode errorCode)
            {
                AlmadaLogger.GetInstance().Log("[FYBER] Interstitial ad failed to load with error : " + errorCode.toString());

                if(m_adNetworkCallbacks != null) m_adNetworkCallbacks.AdFailedToLoad(m_interstitialAdInfo, false);
            }
        });

        InneractiveAdRequest adRequest = new InneractiveAdRequest(placementId);
        m_interstitialAdSpot.requestAd(adRequest);
    }

    /**
     * Mirrors LoadInterstitialAd, adding a rewarded listener on the unit controller so that
     * OnRewardUser is raised separately from the close event.
     */
    private void LoadRewardedAd(String adUnitId,  String placementId)
    {
        m_rewardedAdSpot = InneractiveAdSpotManager.get().createSpot();
        m_rewardedUnitController = new InneractiveFullscreenUnitController();
        m_rewardedVideoContentController = new InneractiveFullscreenVideoContentController();
        m_rewardedUnitController.setEventsListener(new InneractiveFullscreenAdEventsListenerAdapter()
        {
            @Override
            public void onAdImpression(InneractiveAdSpot adSpot)
            {
                AlmadaLogger.GetInstance().Log("[FYBER] Rewarded ad impression data loaded");
                if(m_rewardedAdCallbacks != null)
                {
                    m_rewardedAdCallbacks.OnRewardedAdDidShow(m_rewardedAdInfo);
                    m_rewardedAdCallbacks.OnRewardedAdImpressionDataLoaded(m_rewardedAdInfo);
                }
            }

            @Override
            public void onAdClicked(InneractiveAdSpot adSpot)
            {
                AlmadaLogger.GetInstance().Log("[FYBER] Rewarded ad clicked");

                if(m_rewardedAdCallbacks != null) m_rewardedAdCallbacks.OnRewardedAdClicked(m_rewardedAdInfo);

            }

            @Override
            public void onAdEnteredErrorState(InneractiveAdSpot adSpot, InneractiveUnitController.AdDisplayError adDisplayError)
            {
                AlmadaLogger.GetInstance().Log("[FYBER] Rewarded ad failed to show with error: " + adDisplayError);

                if(m_rewardedAdCallbacks != null)  m_rewardedAdCallbacks.OnRewardedAdFailedToShow(m_rewardedAdInfo);
            }

            // Close sends OnRewardedAdDidClose and then AdShown. Any reward arrives through
            // onAdRewarded, a separate event.
            @Override
            public void onAdDismissed(InneractiveAdSpot adSpot)
            {
                AlmadaLogger.GetInstance().Log("[FYBER] Rewarded ad closed");
                if(m_rewardedAdCallbacks != null) m_rewardedAdCallbacks.OnRewardedAdDidClose(m_rewardedAdInfo);

                if(m_adNetworkCallbacks != null) m_adNetworkCallbacks.AdShown(m_adNetworkName, adUnitId);
            }
        });

        m_rewardedUnitController.setRewardedListener(new InneractiveFullScreenAdRewardedListener()
        {
            // The reward callback is tied only to this SDK event, not to the dismiss or impression
            // events.
            @Override
            public void onAdRewarded(InneractiveAdSpot adSpot)
            {
                AlmadaLogger.GetInstance().Log("[FYBER] Reward user");
                if(m_rewardedAdCallbacks != null)  m_rewardedAdCallbacks.OnRewardUser(m_rewardedAdInfo);
            }
        });
        m_rewardedUnitController.addContentController(m_rewardedVideoContentController);

        m_rewardedAdSpot.addUnitController(m_rewardedUnitController);
        m_rewardedAdSpot.setRequestListener(new InneractiveAdSpot.RequestListener()
        {
            @Override
            public void onInneractiveSuccessfulAdRequest(InneractiveAdSpot adRequest)
            {
                AlmadaLogger.GetInstance().Log("[FYBER] Rewarded ad loaded");
                if(m_rewardedAdCallbacks != null)  m_rewardedAdCallbacks.OnRewardedAdLoaded(m_rewardedAdInfo);
            }

            @Override
            public void onInneractiveFailedAdRequest(InneractiveAdSpot adRequest, InneractiveErrorCode errorCode)
            {
                AlmadaLogger.GetInstance().Log("[FYBER] Rewarded ad failed to load with error : " + errorCode);

                if(m_adNetworkCallbacks != null) m_adNetworkCallbacks.AdFailedToLoad(m_rewardedAdInfo, false);
            }
        });

        AlmadaLogger.GetInstance().Log("[FYBER] Load RV ad with spot id : " + placementId);
        InneractiveAdRequest adRequest = new InneractiveAdRequest(placementId);
        m_rewardedAdSpot.requestAd(adRequest);
    }

    /**
     * The banner needs no content controller. Its request listener puts the ad on screen itself,
     * so a successful load reaches the screen without ShowAd.
     */
    private void LoadBannerAd(String adUnitId, String placementId)
    {
        m_bannerAdSpot = InneractiveAdSpotManager.get().createSpot();
        m_bannerAdUnitController = new InneractiveAdViewUnitController();
        m_bannerAdSpot.addUnitController(m_bannerAdUnitController);
        InneractiveAdRequest adRequest = new InneractiveAdRequest(placementId);

        // Only clicks are forwarded from the banner's event listener; the show and impression
        // callbacks come from AddBannerToView instead.
        m_bannerAdUnitController.setEventsListener(new InneractiveAdViewEventsListenerAdapter()
        {
            @Override
            public void onAdClicked(InneractiveAdSpot adSpot)
            {
                AlmadaLogger.GetInstance().Log("[FYBER] Clicked banner ad");

                if(m_bannerAdCallbacks != null) m_bannerAdCallbacks.OnBannerAdClicked(m_bannerAdInfo);
            }
        });

        InneractiveAdSpot.RequestListener requestListener = new InneractiveAdSpot.RequestListener()
        {
            // Callbacks learn of the load before the view is added, then AddBannerToView binds and
            // shows the ad at once.
            @Override
            public void onInneractiveSuccessfulAdRequest(InneractiveAdSpot adSpot)
            {
                AlmadaLogger.GetInstance().Log("[FYBER] Banner ad loaded successfully");

                if(m_bannerAdCallbacks != null) m_bannerAdCallbacks.OnBannerAdLoaded(m_bannerAdInfo);
                AddBannerToView();
            }
            @Override
            public void onInneractiveFailedAdRequest(InneractiveAdSpot adSpot, InneractiveErrorCode errorCode)
            {
                // A banner load failure is reported only to the network callbacks, not to the
                // banner callbacks.
                AlmadaLogger.GetInstance().Log("[FYBER] Banner ad failed to load : " + errorCode);

                if(m_adNetworkCallbacks != null) m_adNetworkCallbacks.AdFailedToLoad(m_bannerAdInfo, false);
            }
        };

        m_bannerAdSpot.setRequestListener(requestListener);
        m_bannerAdSpot.requestAd(adRequest);
    }

    /**
     * Runs on each successful banner load; without the removal below, each reload would stack
     * another container in the content view.
     */
    private void AddBannerToView()
    {
        // The container of an earlier load is taken off the screen first
        if (adViewGroup != null && adViewGroup.getParent() != null && adViewGroup.getParent() instanceof ViewGroup)
        {
            ((ViewGroup) adViewGroup.getParent()).removeView(adViewGroup);
        }
        // A new container is made for every load, so adViewGroup always refers to the banner that
        // is currently displayed.
        adViewGroup = new RelativeLayout(m_unityActivity.getApplicationContext());
        // Binding happens before the container is attached to the activity, so the ad is placed
        // when the layout enters the view tree.
        m_bannerAdUnitController.bindView(adViewGroup);
        FrameLayout.LayoutParams rootLayoutParam = null ;
        // The 320 by 50 size is turned into device pixels by UtilityClass, and the layout is
        // centred horizontally and pinned to the bottom of the frame.
        rootLayoutParam = new FrameLayout.LayoutParams(
            UtilityClass.SizeToDevicePixels(m_unityActivity, 320),
            UtilityClass.SizeToDevicePixels(m_unityActivity, 50),
            Gravity.CENTER|Gravity.BOTTOM
        );

        // getRootView returns the container itself here because it has no parent yet, so the
        // banner is laid over the activity's existing content.
        m_unityActivity.addContentView(adViewGroup.getRootView(), rootLayoutParam);

        // Did-show and impression-data callbacks fire as soon as the view is added, not on an SDK
        // impression event as the full-screen formats do.
        if(m_bannerAdCallbacks != null)
        {
            m_bannerAdCallbacks.OnBannerAdDidShow(m_bannerAdInfo);
            m_bannerAdCallbacks.OnBannerAdImpressionDataLoaded(m_bannerAdInfo);
        }
        // The ad unit is read from the stored impression data, since this method has no adUnitId
        // parameter.
        if(m_adNetworkCallbacks != null) m_adNetworkCallbacks.AdShown(m_adNetworkName, m_bannerAdInfo.adUnit);
    }

    /**
     * Linear search that returns the first ad unit whose id matches, or null when none does or the
     * list is empty.
     */
    private AppInitResponseData.AdUnit GetAdUnitForId(String id)
    {
        for(int adUnitsIndex = 0; adUnitsIndex < m_adUnits.size(); ++adUnitsIndex)
        {
            if(m_adUnits.get(adUnitsIndex).id.equals(id))
            {
                return m_adUnits.get(adUnitsIndex);
            }
        }
        return null;
    }

    /**
     * Shows only full-screen formats. An unknown id, a banner id, or a format that has never been
     * loaded does nothing.
     */
    @Override
    public void ShowAd(String id)
    {
        AppInitResponseData.AdUnit adUnit = GetAdUnitForId(id);
        // A null adUnit is checked first in each condition, so an unknown id never reaches
        // ad_type.
        if((adUnit != null) && adUnit.ad_type.equals("interstitial") && m_interstitialUnitController != null)
        {
            m_interstitialUnitController.show(m_unityActivity);
        }
        else  if((adUnit != null) && adUnit.ad_type.equals("rewarded") && m_rewardedUnitController != null)
        {
            m_rewardedUnitController.show(m_unityActivity);
        }
    }

    @Override
    public void SetBannersVisible(boolean visible)
    {
        // Does nothing until a banner has been loaded at least once.
        if(m_bannerAdUnitController == null || adViewGroup == null) return;
        // INVISIBLE hides the banner but keeps its space in the layout, and visible again restores
        // it without a new request.
        adViewGroup.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public void DestroyBanner()
    {
        // Does nothing when no banner was ever loaded.
        if(m_bannerAdUnitController == null) return;
        // The ad is unbound and its container taken out of the content view.
        m_bannerAdUnitController.unbindView(adViewGroup);
        // The container is only detached here; adViewGroup still refers to it afterwards.
        if (adViewGroup != null && adViewGroup.getParent() instanceof ViewGroup) { ((ViewGroup) adViewGroup.getParent()).removeView(adViewGroup); }
    }

    // Fyber is bid server-side, so no client bidder token is provided
    @Override
    public String GetBidderToken(String placementId)
    {
        // The constant is returned for every placementId; the argument is never read.
        return "server-to-server";
    }

    @Override
    public void LoadAdBid(AdNetworkData adNetworkData, int waterfallIndex)
    {

    }
}
