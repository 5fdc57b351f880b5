/*
 * Connects the Smaato SDK to the plugin's AdNetwork base so the Unity side can load, show and
 * track interstitial, rewarded and banner ads. Init starts the SDK and reports readiness through
 * m_adNetworkCallbacks. LoadAd handles waterfall requests and LoadAdBid handles already-won bids;
 * both build impression info for the ad type, record which placement was requested for which ad
 * unit, and start an SDK load with this object as the listener. The SDK's events arrive at the
 * overloaded onAd methods, which keep the loaded ad or banner view and forward the event to the
 * matching format callbacks and to the network-level failure and shown callbacks. Full-screen ads
 * wait for ShowAd, while a banner attaches itself to the screen as soon as it loads.
 */
package com.cybetix.almadaplugin.adNetworks;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cybetix.almadaplugin.Callbacks.IAdNetworkCallbacks;
import com.cybetix.almadaplugin.Callbacks.IAlmadaBannerAdCallbacks;
import com.cybetix.almadaplugin.Callbacks.IAlmadaInterstitialAdCallbacks;
import com.cybetix.almadaplugin.Callbacks.IAlmadaRewardedAdCallbacks;
import com.cybetix.almadaplugin.Data.AdNetworkData;
import com.cybetix.almadaplugin.Utility.AlmadaLogger;
import com.cybetix.almadaplugin.Utility.UtilityClass;
import com.smaato.sdk.banner.ad.BannerAdSize;
import com.smaato.sdk.banner.widget.BannerError;
import com.smaato.sdk.banner.widget.BannerView;
import com.smaato.sdk.core.Config;
import com.smaato.sdk.core.SmaatoSdk;
import com.smaato.sdk.core.ad.AdRequestParams;
import com.smaato.sdk.core.log.LogLevel;
import com.smaato.sdk.iahb.InAppBid;
import com.smaato.sdk.iahb.InAppBiddingException;
import com.smaato.sdk.iahb.SmaatoSdkInAppBidding;
import com.smaato.sdk.interstitial.Interstitial;
import com.smaato.sdk.interstitial.InterstitialAd;
import com.smaato.sdk.interstitial.InterstitialError;
import com.smaato.sdk.interstitial.InterstitialRequestError;
import com.smaato.sdk.rewarded.RewardedError;
import com.smaato.sdk.rewarded.RewardedInterstitial;
import com.smaato.sdk.rewarded.RewardedInterstitialAd;
import com.smaato.sdk.rewarded.RewardedRequestError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Implements all three Smaato listener interfaces at once, so one instance receives every format's
 * events; the same-named handlers are told apart only by parameter type, and each format keeps its
 * own fields.
 */
public class SmaatoNetwork extends AdNetwork implements com.smaato.sdk.interstitial.EventListener, com.smaato.sdk.rewarded.EventListener, com.smaato.sdk.banner.widget.BannerView.EventListener
{
    /**
     * Current banner view: replaced on each banner load, and set back to null by DestroyBanner.
     */
    private BannerView m_bannerView;
    /**
     * Set only in the interstitial onAdLoaded and read by ShowAd; a later load replaces it.
     */
    private InterstitialAd m_interstitialAd;
    /**
     * Set only in the rewarded onAdLoaded and read by ShowAd.
     */
    private RewardedInterstitialAd m_rewardedAd;
    /**
     * Reset to false on each banner load and set by a click; while it is true, banner impressions
     * are not forwarded.
     */
    private boolean m_bannerAdClicked;
    /**
     * Set true once AddBannerToView attaches the banner; while true, a further banner onAdLoaded
     * neither calls back nor re-attaches.
     */
    private boolean m_isBannerShowing;
    /**
     * Ad unit id to ad type to placement ids. Entries are only ever added, and duplicates are
     * kept; for example, loading unit "A" as an interstitial with placement "p1" twice gives {"A":
     * {"interstitial": ["p1", "p1"]}}.
     */
    private Map<String, Map<String, List<String>>> adUnitIdToPlacementIdBasedOnAdType;

    /**
     * Must run before any load, because it creates the placement map that both load paths write
     * to.
     */
    public void Init(Activity unityActivity, String appID, String appKey)
    {
        m_unityActivity = unityActivity;
        adUnitIdToPlacementIdBasedOnAdType = new HashMap<>();
        AlmadaLogger.GetInstance().Log("[SMAATO] init smaato: appId: " + appID + " appKey:" + appKey);
        // The config sets HTTPS only and debug-level logging; the listener below is called back
        // later, so success is not known when Init returns.
        SmaatoSdk.init(m_unityActivity.getApplication(), Config.builder().setHttpsOnly(true).enableLogging(true).setLogLevel(LogLevel.DEBUG).build(), appKey, new SmaatoSdk.SmaatoSdkInitialisationListener()
        {
            @Override
            public void onInitialisationSuccess()
            {
                SmaatoSdk.setGPSEnabled(true);
                AlmadaLogger.GetInstance().Log("[SMAATO] Init Success");
                // Only success sets the flag and notifies the network callback; a failure is only
                // logged.
                m_isInitialised = true;
                if (m_adNetworkCallbacks != null)
                {
                    m_adNetworkCallbacks.AdNetworkInitialised(m_adNetworkName);
                }
            }

            @Override
            public void onInitialisationFailure(@NonNull String s)
            {
                AlmadaLogger.GetInstance().Log("[SMAATO] Init Failed: " + s);
            }
        });
    }

    @Override
    public void SetAdNetworkName(String name)
    {
        m_adNetworkName = name;
    }

    public void SetAdNetworkCallbackListener(IAdNetworkCallbacks listener)
    {
        m_adNetworkCallbacks = listener;
    }

    public void SetInterstitialAdCallbackListener(IAlmadaInterstitialAdCallbacks listener)
    {
        m_interstitialAdCallbacks = listener;
    }

    public void SetRewardedAdCallbackListener(IAlmadaRewardedAdCallbacks listener)
    {
        m_rewardedAdCallbacks = listener;
    }

    public void SetBannerAdCallbackListener(IAlmadaBannerAdCallbacks listener)
    {
        m_bannerAdCallbacks = listener;
    }

    public void SetBannerParent(ImageView bannerParent)
    {
        m_bannerParent = bannerParent;
    }

    /**
     * Waterfall load: the base-class call runs before the inherited m_placementId, m_revenueString
     * and m_ecpmString are read below.
     */
    public void LoadAd(AdNetworkData data, int requestIndex, float cpmFloor, boolean isSecondAuction)
    {
        super.LoadAd(data, requestIndex, cpmFloor, isSecondAuction);
        // Recorded before the load starts, so ShowAd can later match the loaded ad's ad space id
        // to this ad unit; an ad type other than the three handled still gets recorded but loads
        // nothing.
        AddPlacementIdToAdUnitId(data.adUnitId,m_placementId,data.adType);
        if (data.adType.equals("interstitial"))
        {
            m_interstitialAdInfo = UtilityClass.GetInstance().BuildImpressionData(m_revenueString, m_ecpmString, m_adNetworkName, m_placementId, data, requestIndex);
            Interstitial.loadAd(m_placementId, this);
            // The timeout comes from this request's waterfall entry and is passed to the base
            // class together with the impression info it should report.
            OnAdLoadTimeOut((data.responseData.waterfall.get(requestIndex).config.timeout),m_interstitialAdInfo);
        }
        else if (data.adType.equals("rewarded"))
        {
            m_rewardedAdInfo = UtilityClass.GetInstance().BuildImpressionData(m_revenueString, m_ecpmString, m_adNetworkName, m_placementId, data, requestIndex);
            RewardedInterstitial.loadAd(m_placementId, this);
            OnAdLoadTimeOut((data.responseData.waterfall.get(requestIndex).config.timeout),m_rewardedAdInfo);
        }
        else if (data.adType.equals("banner"))
        {
            m_bannerAdClicked = false;
            m_isBannerShowing = false;
            m_bannerAdInfo = UtilityClass.GetInstance().BuildImpressionData(m_revenueString, m_ecpmString, m_adNetworkName, m_placementId, data, requestIndex);
            // The banner of an earlier load is taken off the screen and destroyed first
            DestroyBanner();
            m_bannerView = new BannerView(m_unityActivity);
            m_bannerView.setEventListener(this);
            // The banner size is fixed at 320x50 for every banner load.
            m_bannerView.loadAd(m_placementId, BannerAdSize.XX_LARGE_320x50);
            OnAdLoadTimeOut((data.responseData.waterfall.get(requestIndex).config.timeout),m_bannerAdInfo);
        }
    }

    /**
     * Bid path: the placement comes from the waterfall entry's config rather than the base class,
     * and no load timeout is started here.
     */
    public void LoadAdBid(AdNetworkData data, int requestIndex)
    {
        String placementId = data.responseData.waterfall.get(requestIndex).config.GetId();
        final String bidResponseString = data.responseData.waterfall.get(requestIndex).bid_response.toString();
        if (bidResponseString == null)
        {
            AlmadaLogger.GetInstance().Log("[SMAATO] bid response is null");
            return;
        }

        // A null result means the SDK would not store the bid; in that case nothing is recorded or
        // loaded.
        AdRequestParams adRequestParams = createBiddingAdRequestParams(bidResponseString);
        if (adRequestParams == null)
        {
            AlmadaLogger.GetInstance().Log("[SMAATO] bid ad failed to load");
            return;
        }

        AddPlacementIdToAdUnitId(data.adUnitId, placementId, data.adType);
        // The eCPM is the bid price as given, and the revenue is that price divided by 1000; a
        // price of 2.5 gives "2.500000" and "0.002500". Locale.ROOT keeps the dot as the decimal
        // separator.
        String ecpmString = String.format(Locale.ROOT, "%f", data.responseData.waterfall.get(requestIndex).bid.price);
        String revenueString = String.format(Locale.ROOT, "%f", data.responseData.waterfall.get(requestIndex).bid.price / 1000f);
        if (data.adType.equals("interstitial"))
        {
            m_interstitialAdInfo = UtilityClass.GetInstance().BuildImpressionData(revenueString, ecpmString, m_adNetworkName, placementId, data, requestIndex);
            // The request params carry the saved bid's unique id, which ties this load to that
            // bid.
            Interstitial.loadAd(placementId, this, adRequestParams);
        }
        else if (data.adType.equals("rewarded"))
        {
            m_rewardedAdInfo = UtilityClass.GetInstance().BuildImpressionData(revenueString, ecpmString, m_adNetworkName, placementId, data, requestIndex);
            RewardedInterstitial.loadAd(placementId, this, adRequestParams);
        }
        else if (data.adType.equals("banner"))
        {
            m_bannerAdClicked = false;
            m_isBannerShowing = false;
            m_bannerAdInfo = UtilityClass.GetInstance().BuildImpressionData(revenueString, ecpmString, m_adNetworkName, placementId, data, requestIndex);
            // The banner of an earlier load is taken off the screen and destroyed first
            DestroyBanner();
            m_bannerView = new BannerView(m_unityActivity);
            m_bannerView.setEventListener(this);
            m_bannerView.loadAd(placementId, BannerAdSize.XX_LARGE_320x50, adRequestParams);
        }
    }

    /**
     * Checks the interstitial first, so if both cached ads match the unit, only the interstitial
     * is shown. If neither matches, nothing happens and no callback is made.
     */
    public void ShowAd(String adUnitId)
    {
        if (m_interstitialAd != null && DoesPlacementExist(adUnitId,m_interstitialAd.getAdSpaceId(),"interstitial"))
        {
            m_interstitialAd.showAd(m_unityActivity);
        }
        else if (m_rewardedAd != null && DoesPlacementExist(adUnitId,m_rewardedAd.getAdSpaceId(),"rewarded"))
        {
            m_rewardedAd.showAd();
        }
    }

    /**
     * INVISIBLE hides the banner but keeps its layout space; the view and its listener stay alive.
     */
    public void SetBannersVisible(boolean show)
    {
        if (m_bannerView == null)
            return;

        m_bannerView.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * The listener is cleared before destroy so the dying view sends no more events here. The view
     * is removed from its parent, then destroyed, then set to null, which makes repeat calls do
     * nothing.
     */
    public void DestroyBanner()
    {
        if (m_bannerView == null)
            return;

        m_bannerView.setEventListener(null);
        if (m_bannerView.getParent() instanceof ViewGroup) ((ViewGroup) m_bannerView.getParent()).removeView(m_bannerView);
        m_bannerView.destroy();
        m_bannerView = null;
    }

    @Nullable
    private AdRequestParams createBiddingAdRequestParams(@Nullable final String bidResponse) {
        final String uniqueId;
        try {
            uniqueId = SmaatoSdkInAppBidding.saveBid(InAppBid.create(bidResponse));
        } catch (InAppBiddingException e) {
            AlmadaLogger.GetInstance().Log("Error occurred in saving pre-bid: " + bidResponse + " Exception:" + e);
            return null;
        }

        return AdRequestParams.builder().setUBUniqueId(uniqueId).build();
    }

    /**
     * Builds the nested map and list on first use, then appends the placement.
     */
    private void AddPlacementIdToAdUnitId(String adUnitId, String placementId, String adType)
    {
        if(adUnitIdToPlacementIdBasedOnAdType.get(adUnitId) == null)   // checking if adUnitId doesn't exist
        {
            Map<String,List<String>> adTypeToPlacementIds = new HashMap<String,List<String>>();
            if(adTypeToPlacementIds.get(adType) == null)   // checking if adType doesn't exist
            {
                List<String> placementIds = new ArrayList<String>();
                placementIds.add(placementId);
                adTypeToPlacementIds.put(adType,placementIds);
            }
            adUnitIdToPlacementIdBasedOnAdType.put(adUnitId, adTypeToPlacementIds);
        }
        else
        {
            // Covers a known ad unit that is seeing a new ad type: an empty list is added first,
            // and the next line appends to it.
            if(adUnitIdToPlacementIdBasedOnAdType.get(adUnitId).get(adType) == null) adUnitIdToPlacementIdBasedOnAdType.get(adUnitId).put(adType, new ArrayList<String>());
            adUnitIdToPlacementIdBasedOnAdType.get(adUnitId).get(adType).add(placementId);
        }
    }

    /**
     * Returns false when the ad unit or the ad type was never recorded, and otherwise returns
     * whether the placement id is in that list.
     */
    public boolean DoesPlacementExist(String adUnitId, String placementId, String adType)
    {
        if(adUnitIdToPlacementIdBasedOnAdType.get(adUnitId) == null)
            return false;

        if(adUnitIdToPlacementIdBasedOnAdType.get(adUnitId).get(adType) == null)
            return false;

        return  adUnitIdToPlacementIdBasedOnAdType.get(adUnitId).get(adType).contains(placementId);
    }

    //Event Listener for InterstitialAd
    //-------------------------------------------------------------
    @Override
    public void onAdLoaded(@NonNull InterstitialAd interstitialAd)
    {
        // Interstitial path, taken when the SDK passes an InterstitialAd.
        AlmadaLogger.GetInstance().Log("[SMAATO] Interstitial ad loaded");
        // Keeps the ad so ShowAd can show it; the impression info reported is the one built by the
        // latest interstitial load.
        m_interstitialAd = interstitialAd;
        if (m_interstitialAdCallbacks != null)
        {
            m_interstitialAdCallbacks.OnInterstitialLoaded(m_interstitialAdInfo);
        }
    }

    @Override
    public void onAdFailedToLoad(@NonNull InterstitialRequestError interstitialRequestError)
    {
        // A request failure goes only to the network-level callback, not to the interstitial
        // callbacks.
        AlmadaLogger.GetInstance().Log("[SMAATO] failed to load interstitial ad, error: " + interstitialRequestError.getInterstitialError().toString());
        if (m_adNetworkCallbacks != null)
        {
            m_adNetworkCallbacks.AdFailedToLoad(m_interstitialAdInfo, false);
        }
    }

    @Override
    public void onAdError(@NonNull InterstitialAd interstitialAd, @NonNull InterstitialError interstitialError)
    {
        // An ad error after loading is also reported as a load failure with the same flag.
        AlmadaLogger.GetInstance().Log("[SMAATO] Interstitial ad error");
        if (m_adNetworkCallbacks != null)
        {
            m_adNetworkCallbacks.AdFailedToLoad(m_interstitialAdInfo,false);
        }
    }

    @Override
    public void onAdOpened(@NonNull InterstitialAd interstitialAd)
    {
        // Opening maps to OnInterstitialDidShow.
        AlmadaLogger.GetInstance().Log("[SMAATO] Interstitial ad opened");
        if (m_interstitialAdCallbacks != null)
        {
            m_interstitialAdCallbacks.OnInterstitialDidShow(m_interstitialAdInfo);
        }
    }

    @Override
    public void onAdClosed(@NonNull InterstitialAd interstitialAd)
    {
        AlmadaLogger.GetInstance().Log("[SMAATO] Interstitial ad closed");
        if (m_interstitialAdCallbacks != null)
        {
            // On close, the format callback runs first, then AdShown at network level; for
            // full-screen ads, "shown" is reported only once the ad is closed.
            m_interstitialAdCallbacks.OnInterstitialClosed(m_interstitialAdInfo);
        }

        if (m_adNetworkCallbacks != null)
        {
            m_adNetworkCallbacks.AdShown(m_adNetworkName, m_interstitialAdInfo.adUnit);
        }
    }

    @Override
    public void onAdClicked(@NonNull InterstitialAd interstitialAd)
    {
        AlmadaLogger.GetInstance().Log("[SMAATO] Interstitial ad clicked");
        if (m_interstitialAdCallbacks != null)
        {
            m_interstitialAdCallbacks.OnInterstitialClicked(m_interstitialAdInfo);
        }
    }

    @Override
    public void onAdImpression(@NonNull InterstitialAd interstitialAd)
    {
        // Impression events are forwarded as impression data for the stored interstitial info.
        AlmadaLogger.GetInstance().Log("[SMAATO] Interstitial ad impressed");
        if (m_interstitialAdCallbacks != null)
        {
            m_interstitialAdCallbacks.OnInterstitialImpressionDataLoaded(m_interstitialAdInfo);
        }
    }

    @Override
    public void onAdTTLExpired(@NonNull InterstitialAd interstitialAd)
    {
        // Expiry is only logged; m_interstitialAd stays set, so ShowAd can still try it.
        AlmadaLogger.GetInstance().Log("[SMAATO] TTL expired for Interstitial ad");
    }

    //-------------------------------------------------------------
    //Event Listener for RewardedAd

    @Override
    public void onAdLoaded(@NonNull RewardedInterstitialAd rewardedAd)
    {
        // Rewarded path; the stored ad is what ShowAd calls showAd on.
        m_rewardedAd = rewardedAd;
        AlmadaLogger.GetInstance().Log("[SMAATO] Rewarded ad loaded");
        if (m_rewardedAdCallbacks != null)
        {
            m_rewardedAdCallbacks.OnRewardedAdLoaded(m_rewardedAdInfo);
        }
    }

    @Override
    public void onAdFailedToLoad(@NonNull RewardedRequestError rewardedRequestError)
    {
        // Like the interstitial path, a request failure goes to the network-level callback only.
        AlmadaLogger.GetInstance().Log("[SMAATO] Rvewarded ad failed to load");
        if (m_adNetworkCallbacks != null)
        {
            m_adNetworkCallbacks.AdFailedToLoad(m_rewardedAdInfo, false);
        }
    }

    @Override
    public void onAdError(@NonNull RewardedInterstitialAd rewardedInterstitialAd, @NonNull RewardedError rewardedError)
    {
        // A rewarded ad error is reported as a load failure without logging.
        if (m_adNetworkCallbacks != null)
        {
            m_adNetworkCallbacks.AdFailedToLoad(m_rewardedAdInfo, false);
        }
    }

    @Override
    public void onAdClosed(@NonNull RewardedInterstitialAd rewardedInterstitialAd)
    {
        AlmadaLogger.GetInstance().Log("[SMAATO] Rewarded ad closed");
        if (m_rewardedAdCallbacks != null)
        {
            // Same order as for interstitials: the close callback, then network-level AdShown with
            // the rewarded unit.
            m_rewardedAdCallbacks.OnRewardedAdDidClose(m_rewardedAdInfo);
        }

        if (m_adNetworkCallbacks != null)
        {
            m_adNetworkCallbacks.AdShown(m_adNetworkName, m_rewardedAdInfo.adUnit);
        }
    }

    @Override
    public void onAdClicked(@NonNull RewardedInterstitialAd rewardedInterstitialAd)
    {
        AlmadaLogger.GetInstance().Log("[SMAATO] Rewarded ad clicked");
        if (m_rewardedAdCallbacks != null)
        {
            m_rewardedAdCallbacks.OnRewardedAdClicked(m_rewardedAdInfo);
        }
    }

    @Override
    public void onAdStarted(@NonNull RewardedInterstitialAd rewardedInterstitialAd)
    {
        // The start of playback fires two callbacks, the show and the impression data, both with
        // the same info.
        AlmadaLogger.GetInstance().Log("[SMAATO] Rewarded adStarted");
        if (m_rewardedAdCallbacks != null)
        {
            m_rewardedAdCallbacks.OnRewardedAdDidShow(m_rewardedAdInfo);
            m_rewardedAdCallbacks.OnRewardedAdImpressionDataLoaded(m_rewardedAdInfo);
        }
    }

    @Override
    public void onAdReward(@NonNull RewardedInterstitialAd rewardedInterstitialAd)
    {
        // The reward grant comes through this SDK event, separate from the close event.
        AlmadaLogger.GetInstance().Log("[SMAATO] RewardUser");
        if (m_rewardedAdCallbacks != null)
        {
            m_rewardedAdCallbacks.OnRewardUser(m_rewardedAdInfo);
        }
    }

    @Override
    public void onAdTTLExpired(@NonNull RewardedInterstitialAd rewardedInterstitialAd)
    {
        // Expiry is only logged; the cached rewarded ad is kept.
        AlmadaLogger.GetInstance().Log("[SMAATO] TTL expired for Rewarded ad");
    }

    //-------------------------------------------------------------
    //Event Listener for BannerAd

    @Override
    public void onAdLoaded(@NonNull BannerView bannerView)
    {
        // Banner path: the view is stored even when the banner is already showing, and in that
        // case no loaded callback or re-attach happens.
        m_bannerView = bannerView;
        if (m_isBannerShowing)
            return;

        if (m_bannerAdCallbacks != null)
        {
            m_bannerAdCallbacks.OnBannerAdLoaded(m_bannerAdInfo);
        }
        // The loaded callback runs before the banner is attached and before AdShown.
        AddBannerToView();
    }

    private void AddBannerToView()
    {
        if (m_bannerView == null)
            return;

        // Wrap-content size anchored to the bottom centre of the activity's content area.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM|Gravity.CENTER);

        // Android will not add a view that already has a parent, so the banner is detached from
        // any old parent first.
        if (m_bannerView.getParent() != null && m_bannerView.getParent() instanceof ViewGroup)
        {
            ((ViewGroup) m_bannerView.getParent()).removeView(m_bannerView);
        }

        m_unityActivity.addContentView(m_bannerView, params);
        // For banners, AdShown fires when the view is attached, unlike full-screen ads, which
        // report it on close.
        m_isBannerShowing = true;
        if (m_adNetworkCallbacks != null)
        {
            m_adNetworkCallbacks.AdShown(m_adNetworkName, m_bannerAdInfo.adUnit);
        }
    }

    @Override
    public void onAdFailedToLoad(@NonNull BannerView bannerView, @NonNull BannerError bannerError)
    {
        AlmadaLogger.GetInstance().Log("[SMAATO] banner ad failed to load error: " + bannerError.toString());
        // Clears the showing flag and destroys the view, so the next banner load starts with a
        // fresh view.
        m_isBannerShowing = false;
        if (m_adNetworkCallbacks != null)
        {
            m_adNetworkCallbacks.AdFailedToLoad(m_bannerAdInfo, false);
        }
        DestroyBanner();
    }

    @Override
    public void onAdImpression(@NonNull BannerView bannerView)
    {
        // Impressions after a click are dropped until the next load resets the flag.
        if (m_bannerAdClicked)
            return;
        AlmadaLogger.GetInstance().Log("[SMAATO] banner ad Impressed");
        if (m_bannerAdCallbacks != null)
        {
            m_bannerAdCallbacks.OnBannerAdImpressionDataLoaded(m_bannerAdInfo);
        }
    }

    @Override
    public void onAdClicked(@NonNull BannerView bannerView)
    {
        // Set before the callback, so impressions the click may trigger are already suppressed.
        m_bannerAdClicked = true;
        AlmadaLogger.GetInstance().Log("[SMAATO] banner ad clicked");
        if (m_bannerAdCallbacks != null)
        {
            m_bannerAdCallbacks.OnBannerAdClicked(m_bannerAdInfo);
        }
    }

    @Override
    public void onAdTTLExpired(@NonNull BannerView bannerView)
    {
        // Expiry is only logged; the banner stays attached.
        AlmadaLogger.GetInstance().Log("[SMAATO] banner ad TTL expired");
    }

    /**
     * Returns the same fixed string for every placement; the bid itself arrives through LoadAdBid.
     */
    @Override
    public String GetBidderToken(String placementId)
    {
        //S2S bidding
        return "server-to-server";
    }
}
