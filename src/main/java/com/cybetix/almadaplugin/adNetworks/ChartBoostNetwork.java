/*
 * Connects the Chartboost SDK to the plugin's AdNetwork contract: it starts the SDK with a consent
 * setting, loads interstitial, rewarded and banner ads from either a waterfall placement or a bid
 * payload, and shows them. Each load builds impression data for its ad type, records the placement
 * under its ad unit in a nested map, then creates and caches one SDK ad object for that type with
 * this object as listener. The SDK answers through the callback methods here, which tell the ad
 * type from the ad's class name and forward the stored impression data to the listener for that
 * type. Only one ad of each type is held at a time, so a new load replaces the previous ad and its
 * info. Init must run first, since it stores the activity and creates the placement map that
 * loading and showing read.
 */
package com.cybetix.almadaplugin.adNetworks;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.LoggingLevel;
import com.chartboost.sdk.ads.Ad;
import com.chartboost.sdk.ads.Banner;
import com.chartboost.sdk.ads.Interstitial;
import com.chartboost.sdk.ads.Rewarded;
import com.chartboost.sdk.callbacks.BannerCallback;
import com.chartboost.sdk.callbacks.InterstitialCallback;
import com.chartboost.sdk.callbacks.RewardedCallback;
import com.chartboost.sdk.callbacks.StartCallback;
import com.chartboost.sdk.events.CacheError;
import com.chartboost.sdk.events.CacheEvent;
import com.chartboost.sdk.events.ClickError;
import com.chartboost.sdk.events.ClickEvent;
import com.chartboost.sdk.events.DismissEvent;
import com.chartboost.sdk.events.ImpressionEvent;
import com.chartboost.sdk.events.RewardEvent;
import com.chartboost.sdk.events.ShowError;
import com.chartboost.sdk.events.ShowEvent;
import com.chartboost.sdk.events.StartError;
import com.chartboost.sdk.privacy.model.GDPR;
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
import java.util.Locale;
import java.util.Map;

/**
 * Serves as the listener for all three SDK ad types, because every Interstitial, Rewarded and
 * Banner is created with this object as its callback.
 */
public class ChartBoostNetwork extends AdNetwork implements InterstitialCallback, RewardedCallback, BannerCallback
{
    ///PRIVATE VARS///
    private Interstitial m_interstitialAd;
    private Rewarded m_rewardedAd;
    private Banner m_bannerAd;

     /**
      * Set to false by each waterfall banner load and to true once the banner is added to the
      * activity's view.
      */
     private boolean m_isBannerAdShowing;
     // ad unit id -> ad type -> placement ids
     private Map<String, Map<String, List<String>>> adUnitIdToPlacementIdBasedOnAdType;
    ///PUBLIC METHODS///

    @Override
    public void Init(Activity a_unityActivity, String a_appId, String a_appSig)
    {
        // The activity is kept for later consent updates and for attaching banners to its content
        // view.
        m_unityActivity = a_unityActivity;
        AlmadaLogger.GetInstance().Log("[CB] Start with appId: "+a_appId+" appKey: "+a_appSig);
        // The map exists only after Init, so any load or ShowAd before Init would dereference null
        // here.
        adUnitIdToPlacementIdBasedOnAdType = new HashMap<>();
        GDPR gdpr;
        // m_userConsented is read from the base class, so consent stored before Init is applied
        // before the SDK starts.
        if(m_userConsented)
        {
            gdpr = new GDPR(GDPR.GDPR_CONSENT.BEHAVIORAL);
        }
        else
        {
            gdpr = new GDPR(GDPR.GDPR_CONSENT.NON_BEHAVIORAL);
        }
        Chartboost.addDataUseConsent(m_unityActivity, gdpr);
        Chartboost.setLoggingLevel(LoggingLevel.ALL);
        // Only a successful start sets m_isInitialised and reports AdNetworkInitialised; on a
        // failure the network just logs the error code and stays uninitialised.
        Chartboost.startWithAppId(m_unityActivity.getApplicationContext(), a_appId, a_appSig, new StartCallback() {
            @Override
            public void onStartCompleted(StartError error)
            {
                //打印错误原因
                if(error != null)
                {
                    AlmadaLogger.GetInstance().Log("[CB] Failed to initialise: "+ error.getCode());
                }
                else
                {
                    AlmadaLogger.GetInstance().Log("[CB] Initialised");
                    m_isInitialised = true;
                    if(m_adNetworkCallbacks != null)
                        m_adNetworkCallbacks.AdNetworkInitialised(m_adNetworkName);
                }
            }
        });

    }

    @Override
    public String GetBidderToken(String a_placementId)
    {
            // The placement id is not used, so every placement gets the same SDK-wide token,
            // fetched once for the log and once for the return.
            AlmadaLogger.GetInstance().Log("[CB] Bidding token: "+Chartboost.getBidderToken());
            return Chartboost.getBidderToken();
    }

    @Override
    public void SetAdNetworkName(String a_adNetworkName)
    {
        m_adNetworkName = a_adNetworkName;
    }

    @Override
    public void SetAdNetworkCallbackListener(IAdNetworkCallbacks a_callbackObject)
    {
        m_adNetworkCallbacks = a_callbackObject;

    }

    @Override
    public void SetInterstitialAdCallbackListener(IAlmadaInterstitialAdCallbacks a_callbackObject)
    {
        m_interstitialAdCallbacks = a_callbackObject;

    }

    @Override
    public void SetRewardedAdCallbackListener(IAlmadaRewardedAdCallbacks a_callbackObject)
    {
        m_rewardedAdCallbacks = a_callbackObject;

    }

    @Override
    public void SetBannerAdCallbackListener(IAlmadaBannerAdCallbacks a_callbackObject)
    {
        m_bannerAdCallbacks = a_callbackObject;
    }

    @Override
    public void SetBannerParent(ImageView a_parent)
    {
        m_bannerParent = a_parent;
    }

    @Override
    public void LoadAd(AdNetworkData a_adData, int a_waterfallIndex, float a_cpmFloor, boolean a_isSecondAuction)
    {
        // The base call runs first; the code below reads m_placementId, m_revenueString and
        // m_ecpmString after it.
        super.LoadAd(a_adData, a_waterfallIndex, a_cpmFloor, a_isSecondAuction);
        // The placement is recorded before the ad is created, so ShowAd can later match it to the
        // ad unit.
        AddPlacementIdToAdUnitId(a_adData.adUnitId, m_placementId, a_adData.adType);
        if (a_adData.adType.equals("interstitial"))
        {
            m_interstitialAdInfo = UtilityClass.GetInstance().BuildImpressionData(m_revenueString, m_ecpmString, m_adNetworkName, m_placementId, a_adData, a_waterfallIndex);
            // Assigning a new Interstitial drops any earlier one, and m_interstitialAdInfo is
            // overwritten to match it.
            m_interstitialAd = new Interstitial(m_placementId, this, null);
            m_interstitialAd.cache();
            // The timeout comes from this waterfall entry's config, so a_waterfallIndex must be a
            // valid index into the waterfall list.
            OnAdLoadTimeOut(a_adData.responseData.waterfall.get(a_waterfallIndex).config.timeout, m_interstitialAdInfo);
        } else if (a_adData.adType.equals("rewarded"))
        {
            m_rewardedAdInfo = UtilityClass.GetInstance().BuildImpressionData(m_revenueString, m_ecpmString, m_adNetworkName, m_placementId, a_adData, a_waterfallIndex);
            m_rewardedAd = new Rewarded(m_placementId, this, null);
            m_rewardedAd.cache();
            OnAdLoadTimeOut(a_adData.responseData.waterfall.get(a_waterfallIndex).config.timeout, m_rewardedAdInfo);
        } else if (a_adData.adType.equals("banner"))
        {
            // Cleared here and set again only when AddBannerToView attaches the new banner.
            m_isBannerAdShowing = false;
            m_bannerAdInfo = UtilityClass.GetInstance().BuildImpressionData(m_revenueString, m_ecpmString, m_adNetworkName, m_placementId, a_adData, a_waterfallIndex);
            // The banner is built on the application context. It is attached to the activity only
            // after it loads. The banner of an earlier load is taken off the screen first.
            DestroyBanner();
            m_bannerAd = new Banner(m_unityActivity.getApplicationContext(),m_placementId, Banner.BannerSize.STANDARD, this, null);
            m_bannerAd.cache();
            OnAdLoadTimeOut(a_adData.responseData.waterfall.get(a_waterfallIndex).config.timeout, m_bannerAdInfo);
        }

    }

    @Override
    public void SetUserConsent(boolean a_hasUserConsented, String a_consentString)
    {
        super.SetUserConsent(a_hasUserConsented, a_consentString);
        // Before initialisation only the base class stores the choice; Init applies it when it
        // starts the SDK.
        if(m_isInitialised)
        {
            GDPR gdpr;
            if (a_hasUserConsented)
            {
                gdpr = new GDPR(GDPR.GDPR_CONSENT.BEHAVIORAL);
            } else
            {
                gdpr = new GDPR(GDPR.GDPR_CONSENT.NON_BEHAVIORAL);
            }
            Chartboost.addDataUseConsent(m_unityActivity, gdpr);
        }
    }

    @Override
    public void LoadAdBid(AdNetworkData a_adData, int a_waterfallIndex){
        // The bid path skips super.LoadAd and takes the placement id straight from the waterfall
        // entry instead of m_placementId.
        String placementId = a_adData.responseData.waterfall.get(a_waterfallIndex).config.GetId();

        float bidPrice = a_adData.responseData.waterfall.get(a_waterfallIndex).bid.price;
        // The bid price is a CPM, so revenue per impression is price divided by 1000; a price of
        // 2.5 gives ecpm "2.500000" and revenue "0.002500". Locale.ROOT keeps the decimal
        // separator a dot.
        String ecpmString = String.format(Locale.ROOT,"%f", bidPrice);
        String revenueString = String.format(Locale.ROOT,"%f", bidPrice/1000f);
        // adm is the bid's ad markup, handed to cache(adm) so the SDK loads that exact winning
        // creative.
        String adm = a_adData.responseData.waterfall.get(a_waterfallIndex).bid.adm;
        AddPlacementIdToAdUnitId(a_adData.adUnitId, placementId, a_adData.adType);
        if (a_adData.adType.equals("interstitial"))
        {
            m_interstitialAdInfo = UtilityClass.GetInstance().BuildImpressionData(revenueString, ecpmString, m_adNetworkName, placementId, a_adData, a_waterfallIndex);
            m_interstitialAd = new Interstitial(placementId, this, null);
            // No load timeout is scheduled on the bid path, unlike in LoadAd.
            m_interstitialAd.cache(adm);

        } else if (a_adData.adType.equals("rewarded"))
        {
            m_rewardedAdInfo = UtilityClass.GetInstance().BuildImpressionData(revenueString, ecpmString, m_adNetworkName, placementId, a_adData, a_waterfallIndex);
            m_rewardedAd = new Rewarded(placementId, this, null);
            m_rewardedAd.cache(adm);
        } else if (a_adData.adType.equals("banner"))
        {
            m_bannerAdInfo = UtilityClass.GetInstance().BuildImpressionData(revenueString, ecpmString, m_adNetworkName, placementId, a_adData, a_waterfallIndex);
            // The previous banner is detached before its reference is replaced, as in the
            // waterfall path.
            DestroyBanner();
            m_bannerAd = new Banner(m_unityActivity.getApplicationContext(), placementId, Banner.BannerSize.STANDARD, this, null);
            m_bannerAd.cache(adm);
        }
    }

    @Override
    public void ShowAd(String a_adUnitId){
        // The interstitial is tried first; an ad is shown only if its current placement was
        // registered under a_adUnitId for its type. If neither matches, nothing is shown and no
        // callback fires. Banners are not shown here.
        if(m_interstitialAd != null && m_interstitialAdInfo != null && DoesPlacementExist(a_adUnitId, m_interstitialAdInfo.placement, "interstitial"))
        {
            m_interstitialAd.show();
        }else if(m_rewardedAd != null && m_rewardedAdInfo != null && DoesPlacementExist(a_adUnitId, m_rewardedAdInfo.placement, "rewarded")) {
            m_rewardedAd.show();
        }
    }

    @Override
    public void SetBannersVisible(boolean a_isVisible)
    {
        // With no banner loaded this is a no-op, so it is harmless before a banner load or after
        // DestroyBanner.
        if(m_bannerAd == null)
        {
            return;
        }
        if(a_isVisible)
        {
            m_bannerAd.setVisibility(View.VISIBLE);
        }
        else
        {
            // INVISIBLE hides the banner but keeps its place in the layout.
            m_bannerAd.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void DestroyBanner()
    {
        if(m_bannerAd == null)
        {
            return;
        }
        // Clearing the reference makes a later load success for this banner count as a failure in
        // HandleAdLoadedCallbacks.
        m_bannerAd.detach();
        m_bannerAd = null;
    }

    @Override
    public void onAdClicked(ClickEvent clickEvent, ClickError error) {
        // The ad type is taken from the SDK ad's class name; see the tool methods at the end.
        AlmadaLogger.GetInstance().Log("[CB] " + clickEvent.getAd().getClass().getName() + " ad clicked");

        if (isInterstitialAd(clickEvent.getAd())) {
            if (m_interstitialAdCallbacks != null)
                m_interstitialAdCallbacks.OnInterstitialClicked(m_interstitialAdInfo);

        } else if (isRewardedAd(clickEvent.getAd())) {
            if (m_rewardedAdCallbacks != null)
                m_rewardedAdCallbacks.OnRewardedAdClicked(m_rewardedAdInfo);

        } else if (isBannerAd(clickEvent.getAd())) {
            if (m_bannerAdCallbacks != null)
                m_bannerAdCallbacks.OnBannerAdClicked(m_bannerAdInfo);

        }
    }

    @Override
    public void onAdLoaded(CacheEvent cacheEvent, CacheError error) {
        // A non-null CacheError marks a failed cache; otherwise the ad is ready.
        if (error != null) {
            AlmadaLogger.GetInstance().Log("[CB] " + cacheEvent.getAd().getClass().getName() + " ad failed to load with error: " + error.getCode());
            HandleAdFailedToLoadCallbacks(cacheEvent.getAd());
        }else {
            AlmadaLogger.GetInstance().Log("[CB] ad loaded: " + cacheEvent.getAd().getClass().getName());
            HandleAdLoadedCallbacks(cacheEvent.getAd());
        }
    }

    @Override
    public void onAdRequestedToShow(ShowEvent showEvent) {
        AlmadaLogger.GetInstance().Log("[CB] ad requested to show " + showEvent.getAd().getClass().getName());

    }

    @Override
    public void onAdShown(ShowEvent showEvent, ShowError error) {
        AlmadaLogger.GetInstance().Log("[CB] " + showEvent.getAd().getClass().getName() + " ad shown");
        // The shown log line is written even when the show failed. A banner show error calls no
        // listener.
        if (error != null) {
            // The ad could not be shown
            if (isInterstitialAd(showEvent.getAd()) && m_interstitialAdCallbacks != null)
                m_interstitialAdCallbacks.OnInterstitialFailedToShow(m_interstitialAdInfo);
            else if (isRewardedAd(showEvent.getAd()) && m_rewardedAdCallbacks != null)
                m_rewardedAdCallbacks.OnRewardedAdFailedToShow(m_rewardedAdInfo);
        } else if (isInterstitialAd(showEvent.getAd())) {
            if (m_interstitialAdCallbacks != null)
                m_interstitialAdCallbacks.OnInterstitialDidShow(m_interstitialAdInfo);

        } else if (isRewardedAd(showEvent.getAd())) {
            if (m_rewardedAdCallbacks != null)
                m_rewardedAdCallbacks.OnRewardedAdDidShow(m_rewardedAdInfo);

        } else if (isBannerAd(showEvent.getAd())) {
            if (m_bannerAdCallbacks != null)
                m_bannerAdCallbacks.OnBannerAdDidShow(m_bannerAdInfo);
        }
    }

    @Override
    public void onImpressionRecorded(ImpressionEvent impressionEvent) {
        AlmadaLogger.GetInstance().Log("[CB] " + impressionEvent.getAd().getClass().getName() + " ad Impression recorded");
        // Each type's impression forwards the impression data that was built when that ad was
        // loaded.
        if (isInterstitialAd(impressionEvent.getAd())) {
            if (m_interstitialAdCallbacks != null)
                m_interstitialAdCallbacks.OnInterstitialImpressionDataLoaded(m_interstitialAdInfo);

        } else if (isRewardedAd(impressionEvent.getAd())) {
            if (m_rewardedAdCallbacks != null)
                m_rewardedAdCallbacks.OnRewardedAdImpressionDataLoaded(m_rewardedAdInfo);

        } else if (isBannerAd(impressionEvent.getAd())) {
            if (m_bannerAdCallbacks != null)
                m_bannerAdCallbacks.OnBannerAdImpressionDataLoaded(m_bannerAdInfo);
        }
    }

    @Override
    public void onAdDismiss(DismissEvent dismissEvent) {
        AlmadaLogger.GetInstance().Log("[CB] " + dismissEvent.getAd().getClass().getName() + " ad closed");
        // For interstitial and rewarded ads, AdShown reaches the network listener only when the ad
        // is dismissed; banners report AdShown from AddBannerToView.
        if (isInterstitialAd(dismissEvent.getAd())) {
            if (m_interstitialAdCallbacks != null)
                m_interstitialAdCallbacks.OnInterstitialClosed(m_interstitialAdInfo);

            if (m_adNetworkCallbacks != null)
                m_adNetworkCallbacks.AdShown(m_adNetworkName, m_interstitialAdInfo.adUnit);

        } else if (isRewardedAd(dismissEvent.getAd())) {
            if (m_rewardedAdCallbacks != null)
                m_rewardedAdCallbacks.OnRewardedAdDidClose(m_rewardedAdInfo);

            if (m_adNetworkCallbacks != null)
                m_adNetworkCallbacks.AdShown(m_adNetworkName, m_rewardedAdInfo.adUnit);

        }
    }

    @Override
    public void onRewardEarned(RewardEvent rewardEvent) {
        // Rewards are forwarded only for rewarded ads; any other ad type is ignored.
        if(isRewardedAd(rewardEvent.getAd())){
            AlmadaLogger.GetInstance().Log("[CB] " + rewardEvent.getAd().getClass().getName() + " Reward user");
            if(m_rewardedAdCallbacks != null)
                m_rewardedAdCallbacks.OnRewardUser(m_rewardedAdInfo);
        }
    }

    ///PRIVATE METHODS//////
    private void HandleAdLoadedCallbacks(Ad a_ad)
    {
        // Forwards a successful cache to the listener for the matching ad type, using that type's
        // stored impression data.
        if (isInterstitialAd(a_ad)) {
            if (m_interstitialAdCallbacks != null)
                m_interstitialAdCallbacks.OnInterstitialLoaded(m_interstitialAdInfo);
        } else if (isRewardedAd(a_ad)) {
            if (m_rewardedAdCallbacks != null)
                m_rewardedAdCallbacks.OnRewardedAdLoaded(m_rewardedAdInfo);
        } else if (isBannerAd(a_ad)) {
            // A loaded banner is attached and shown only when a banner listener is set; without
            // one it stays cached and off screen.
            if (m_bannerAdCallbacks != null) {
                // The banner was destroyed or replaced while it was loading, so the load is
                // reported as a failure.
                if (m_bannerAd == null)
                {
                    HandleAdFailedToLoadCallbacks(a_ad);
                    return;
                }
                // Order: the listener hears of the load, then the banner is attached to the view,
                // then show() is called on it.
                m_bannerAdCallbacks.OnBannerAdLoaded(m_bannerAdInfo);
                AddBannerToView();
                m_bannerAd.show();
            }
        }
    }

    private void HandleAdFailedToLoadCallbacks(Ad a_ad)
    {
        // Anything that is not an interstitial or rewarded ad is treated as a banner in the else
        // branch, which also detaches the current banner.
        if (isInterstitialAd(a_ad)) {
            if (m_adNetworkCallbacks != null)
                m_adNetworkCallbacks.AdFailedToLoad(m_interstitialAdInfo, false);

        } else if (isRewardedAd(a_ad)) {
            if (m_adNetworkCallbacks != null)
                m_adNetworkCallbacks.AdFailedToLoad(m_rewardedAdInfo, false);
        } else {
            if (m_adNetworkCallbacks != null)
                m_adNetworkCallbacks.AdFailedToLoad(m_bannerAdInfo, false);
            DestroyBanner();
        }
    }
    /**
     * Example: ("u1","p1","banner") on an empty map gives {u1:{banner:[p1]}}; then
     * ("u1","p2","banner") gives [p1,p2]. Duplicates are appended again, and entries are never
     * removed.
     */
    private void AddPlacementIdToAdUnitId(String a_adUnitId, String a_placementId, String a_adType)
    {
        if(adUnitIdToPlacementIdBasedOnAdType.get(a_adUnitId) == null){
            Map<String,List<String>> values = new HashMap<>();
            // The map was just created, so this check always passes and the list is always
            // created.
            if(values.get(a_adType) == null)
            {
                List<String> placementIdsList = new ArrayList<>();
                placementIdsList.add(a_placementId);
                values.put(a_adType,placementIdsList);
            }
            adUnitIdToPlacementIdBasedOnAdType.put(a_adUnitId,values);
        }else{
            // An ad unit already seen but new for this ad type gets an empty list before the
            // placement is appended.
            if(adUnitIdToPlacementIdBasedOnAdType.get(a_adUnitId).get(a_adType) == null) adUnitIdToPlacementIdBasedOnAdType.get(a_adUnitId).put(a_adType, new ArrayList<>());
            adUnitIdToPlacementIdBasedOnAdType.get(a_adUnitId).get(a_adType).add(a_placementId);
        }
    }

    /**
     * Returns true only when the ad unit has a list for this ad type that contains the placement;
     * a missing ad unit or type gives false.
     */
    public boolean DoesPlacementExist(String a_adUnitId, String a_placementId, String a_adType)
    {
        if(adUnitIdToPlacementIdBasedOnAdType.get(a_adUnitId) == null)
        {
            return false;
        }
        if(adUnitIdToPlacementIdBasedOnAdType.get(a_adUnitId).get(a_adType) == null)
        {
            return false;
        }
        if(adUnitIdToPlacementIdBasedOnAdType.get(a_adUnitId).get(a_adType).contains(a_placementId))
        {
            return true;
        }
        else
        {
            return false;
        }
    }
    private void AddBannerToView()
    {
        // The banner is anchored at the bottom centre at its own wrap-content size.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        if(m_bannerAd == null)
            return;
        // Android throws if a view that already has a parent is added again, so any current parent
        // gives the banner up first.
        if(m_bannerAd.getParent() != null)
        {
            if(m_bannerAd.getParent() instanceof ViewGroup)
                ((ViewGroup) m_bannerAd.getParent()).removeView(m_bannerAd);
        }
        // addContentView places the banner above the activity's existing content instead of
        // replacing it.
        m_unityActivity.addContentView(m_bannerAd, params);
        m_isBannerAdShowing = true;
        if(m_adNetworkCallbacks != null){
            // Banners report AdShown as soon as they are attached, not when they are dismissed.
            m_adNetworkCallbacks.AdShown(m_adNetworkName, m_bannerAdInfo.adUnit);
        }
    }

    //tools
    boolean isInterstitialAd(Ad a_adWrapper) {
        // Matches on a substring of the runtime class name; callers test interstitial, then
        // rewarded, then banner, so the first match decides the type.
        return a_adWrapper.getClass().getName().contains("Interstitial");
    }

    boolean isRewardedAd(Ad a_adWrapper) {
        // "Reward" also matches class names containing "Rewarded".
        return a_adWrapper.getClass().getName().contains("Reward");
    }

    boolean isBannerAd(Ad a_adWrapper) {
        return a_adWrapper.getClass().getName().contains("Banner");
    }

}
