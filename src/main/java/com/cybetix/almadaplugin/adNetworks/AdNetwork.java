/*
 * Subclasses implement the vendor-specific init, bidder token, loading, showing and banner calls,
 * while the base keeps the state they share. The base LoadAd only copies the chosen waterfall
 * item's placement, prices, markup and id into protected fields for the concrete adapter to use.
 * OnAdLoadTimeOut arms a keyed timer on the shared UtilityClass handler; the timer reports a
 * failed load unless it is stopped in time.
 */
package com.cybetix.almadaplugin.adNetworks;

import android.app.Activity;
import android.widget.ImageView;

import com.cybetix.almadaplugin.Callbacks.IAdNetworkCallbacks;
import com.cybetix.almadaplugin.Callbacks.IAlmadaBannerAdCallbacks;
import com.cybetix.almadaplugin.Callbacks.IAlmadaInterstitialAdCallbacks;
import com.cybetix.almadaplugin.Callbacks.IAlmadaRewardedAdCallbacks;
import com.cybetix.almadaplugin.Data.AdNetworkData;
import com.cybetix.almadaplugin.Data.AdResponseData;
import com.cybetix.almadaplugin.Data.AlmadaAdInfo;
import com.cybetix.almadaplugin.InitRequest.AppInitResponseData;
import com.cybetix.almadaplugin.Utility.TimeBasedProcessHandler;
import com.cybetix.almadaplugin.Utility.UtilityClass;

import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Base of the ad network adapters that AdNetworksManager drives. Each adapter wraps one vendor SDK
 * and reports back through the four callback listeners.
 */
public abstract class AdNetwork
{
    /**
     * Public and set by SetAdUnits; the list is stored as given, not copied.
     */
    public List<AppInitResponseData.AdUnit> m_adUnits;

    protected Activity m_unityActivity;
    protected ImageView m_bannerParent;
    protected String m_adNetworkName;
    protected boolean m_isInitialised;
    /**
     * Stored only by SetUserConsent; nothing in the base passes it on to a vendor SDK.
     */
    protected boolean m_userConsented;
    protected String m_consentString;

    protected IAdNetworkCallbacks m_adNetworkCallbacks;
    protected IAlmadaInterstitialAdCallbacks m_interstitialAdCallbacks;
    protected IAlmadaRewardedAdCallbacks m_rewardedAdCallbacks;
    protected IAlmadaBannerAdCallbacks m_bannerAdCallbacks;

    protected AlmadaAdInfo m_interstitialAdInfo;
    protected AlmadaAdInfo m_rewardedAdInfo;
    protected AlmadaAdInfo m_bannerAdInfo;

    // Set by LoadAd from the waterfall item being loaded
    protected String m_placementId;
    protected String m_revenueString;
    protected String m_ecpmString;
    protected String m_adMarkUp;
    protected String m_waterfallID;

    /**
     * appId and appKey come from the network's bidding_app_config.
     */
    public abstract void Init(Activity unityActivity, String appId, String appKey);
    public abstract void SetAdNetworkName(String adNetworkName);
    public abstract void SetAdNetworkCallbackListener(IAdNetworkCallbacks adNetworkCallbacks);
    public abstract void SetInterstitialAdCallbackListener(IAlmadaInterstitialAdCallbacks interstitialAdCallbacks);
    public abstract void SetRewardedAdCallbackListener(IAlmadaRewardedAdCallbacks rewardedAdCallbacks);
    public abstract void SetBannerAdCallbackListener(IAlmadaBannerAdCallbacks bannerAdCallbacks);
    public abstract void SetBannerParent(ImageView bannerParent);
    public abstract String GetBidderToken(String placementId);
    public abstract void LoadAdBid(AdNetworkData adNetworkData, int waterfallIndex);
    public abstract void ShowAd(String adUnitId);
    public abstract void SetBannersVisible(boolean visible);
    public abstract void DestroyBanner();

    public void SetUserConsent(boolean userConsented, String consentString)
    {
        m_userConsented = userConsented;
        m_consentString = consentString;
    }

    public void SetAdUnits(List<AppInitResponseData.AdUnit> adUnits)
    {
        m_adUnits = adUnits;
    }

    public boolean IsInitialised()
    {
        return m_isInitialised;
    }

    public String AdNetworkName()
    {
        return m_adNetworkName;
    }

    /**
     * Ads the network loaded ahead of the ads request, sent with it. Only Amazon has any.
     */
    public Map<String, Object> PreloadedAds()
    {
        return null;
    }

    /**
     * Takes the placement, the prices and the bid markup of the waterfall item at waterfallIndex.
     * The price is an eCPM, so the revenue of one impression is price / 1000: 2.5 gives ecpm
     * "2.500000" and revenue "0.002500".
     */
    public void LoadAd(AdNetworkData adNetworkData, int waterfallIndex, float cpmFloor, boolean isSecondAuction)
    {
        // Throws if responseData is null or if waterfallIndex is outside the waterfall list.
        AdResponseData.Waterfall item = adNetworkData.responseData.waterfall.get(waterfallIndex);

        // Each call overwrites all five fields, so they describe only the latest item passed in.
        m_placementId = item.config.GetId();
        // Locale.ROOT keeps '.' as the decimal separator, so a device set to a German locale still
        // sends "2.500000", not "2,500000". %f always prints six decimals, which cuts off very
        // small revenues: a price of 0.0004 gives revenue "0.000000".
        m_ecpmString = String.format(Locale.ROOT, "%f", item.price);
        m_revenueString = String.format(Locale.ROOT, "%f", item.price / 1000f);
        // An item without a bid sets the markup to null rather than keeping the previous item's.
        m_adMarkUp = item.bid != null ? item.bid.adm : null;
        m_waterfallID = item.id;
    }

    /**
     * Reports the load as timed out once the seconds pass, unless the manager stops the process
     * first with the item's waterfall id.
     */
    protected void OnAdLoadTimeOut(float seconds, final AlmadaAdInfo adInfo)
    {
        // Keyed by waterfallItemId, so a second timeout for the same item id replaces the first
        // instead of firing twice.
        UtilityClass.GetInstance().StartTimeBasedProcess(adInfo.waterfallItemId, seconds, new TimeBasedProcessHandler.ITimeOutComplete()
        {
            @Override
            public void onSuccess()
            {
                // Read when the timer fires on the main looper, so a listener set after the timer
                // was armed is still used; with no listener set, the timeout is dropped.
                if (m_adNetworkCallbacks != null) { m_adNetworkCallbacks.AdFailedToLoad(adInfo, true); }
            }
        });
    }
}
