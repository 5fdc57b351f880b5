/*
 * Adapts the Vungle ads SDK to the plugin's AdNetwork contract for interstitial, rewarded and
 * banner ads. The class registers itself as the listener on each ad it creates, so every SDK event
 * arrives in one of its on* methods, which tell the ad kind apart by runtime type and forward to
 * the matching plugin callback together with the impression data built at load time. Init must run
 * first, since it stores the activity used by loads, plays and token requests. An ad is loaded
 * either from a waterfall entry (LoadAd, no bid markup) or from an auction bid (LoadAdBid, with
 * markup and price); ShowAd later plays the held interstitial or rewarded ad, while a banner is
 * attached to the activity's content as soon as it loads. One ad of each kind is held at a time,
 * and in unit test mode SDK events are simulated by calling the listener methods directly.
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
import com.vungle.ads.AdConfig;
import com.vungle.ads.BannerAd;
import com.vungle.ads.BannerAdListener;
import com.vungle.ads.BannerAdSize;
import com.vungle.ads.BaseAd;
import com.vungle.ads.InitializationListener;
import com.vungle.ads.InterstitialAd;
import com.vungle.ads.InterstitialAdListener;
import com.vungle.ads.RewardedAd;
import com.vungle.ads.RewardedAdListener;
import com.vungle.ads.VungleAds;
import com.vungle.ads.VungleError;
import com.vungle.ads.VunglePrivacySettings;

import java.util.Locale;

public class VungleNetwork extends AdNetwork implements InterstitialAdListener, RewardedAdListener, BannerAdListener {
    /**
     * These fields hold the most recent ad of each kind; a new load of the same kind replaces the
     * earlier object.
     */
    private InterstitialAd m_interstitialAd;
    private RewardedAd m_rewardedAd;
    private BannerAd m_bannerAd;
    /**
     * Set false at the start of every banner load, and true once AddBannerToView places the banner
     * on screen.
     */
    private boolean m_isBannerAdShowing;

    @Override
    public void Init(Activity unityActivity, String appId, String appKey)
    {
        // Kept for later loads, plays and token requests; the SDK itself is given only the
        // application context.
        m_unityActivity = unityActivity;

        // Initialize the Vungle Ads SDK
        VungleAds.init(m_unityActivity.getApplicationContext(), appId, new InitializationListener()
        {
            @Override
            public void onSuccess()
            {
                // Set only on success; on error the flag is left as it was and no plugin callback
                // fires, only a log line.
                m_isInitialised = true;

                if (m_adNetworkCallbacks != null)
                    m_adNetworkCallbacks.AdNetworkInitialised(m_adNetworkName);

                AlmadaLogger.GetInstance().Log("[VUNGLE] Vungle ads SDK initialised successfully");
            }

            @Override
            public void onError(VungleError vungleError)
            {
                AlmadaLogger.GetInstance().Log("[VUNGLE] Vungle ads SDK failed to initialise with error: " + vungleError.getErrorMessage());
            }
        });
    }

    @Override
    public void SetUserConsent(boolean canSendData, String consentString)
    {
        // The base class handles the consent first; the SDK then gets the boolean as its GDPR
        // status along with a fixed string, while consentString goes only to the base class.
        super.SetUserConsent(canSendData, consentString);

        VunglePrivacySettings.setGDPRStatus(canSendData, "2.1.0");
    }

    @Override
    public String GetBidderToken(String placementId)
    {
        // placementId is ignored, since the SDK returns one token for the app context;
        // m_unityActivity must already be set by Init, or this dereferences null.
        return VungleAds.getBiddingToken(m_unityActivity.getApplicationContext());
    }

    @Override
    public void SetAdNetworkName(String adNetworkName)
    {
        m_adNetworkName = adNetworkName;
    }

    @Override
    public void SetAdNetworkCallbackListener(IAdNetworkCallbacks adNetworkCallbacks)
    {
        // The listeners stored by these setters may stay null, because every dispatch below checks
        // its listener first and skips a missing one.
        m_adNetworkCallbacks = adNetworkCallbacks;
    }

    @Override
    public void SetInterstitialAdCallbackListener(IAlmadaInterstitialAdCallbacks interstitialAdCallbackListener)
    {
        m_interstitialAdCallbacks = interstitialAdCallbackListener;
    }

    @Override
    public void SetRewardedAdCallbackListener(IAlmadaRewardedAdCallbacks rewardedAdCallbackListener)
    {
        m_rewardedAdCallbacks = rewardedAdCallbackListener;
    }

    @Override
    public void SetBannerAdCallbackListener(IAlmadaBannerAdCallbacks bannerAdCallbackListener)
    {
        m_bannerAdCallbacks = bannerAdCallbackListener;
    }

    @Override
    public void SetBannerParent(ImageView bannerParent)
    {
        m_bannerParent = bannerParent;
    }

    @Override
    public void LoadAd(AdNetworkData adNetworkData, int index, float cpm, boolean isSecondAuction)
    {
        // Runs before the type branch; the placement id and the revenue and eCPM strings read
        // below are inherited fields, used as that call leaves them. adType must be non-null, and
        // a value other than the three handled kinds loads nothing.
        super.LoadAd(adNetworkData, index, cpm, isSecondAuction);

        if (adNetworkData.adType.equals("interstitial"))
        {
            // Impression data is built before the ad object exists, so every later callback for
            // this ad reports the same info, including a load failure.
            m_interstitialAdInfo = UtilityClass.GetInstance().BuildImpressionData(m_revenueString, m_ecpmString, m_adNetworkName, m_placementId, adNetworkData, index);

            m_interstitialAd = new InterstitialAd(m_unityActivity, m_placementId, new AdConfig());
            m_interstitialAd.setAdListener(this);
            // A null argument asks for a plain waterfall load with no bid markup; the listener is
            // set before load so that the load's events reach this class.
            m_interstitialAd.load(null);

            // Hands the timeout configured for this waterfall entry, with this ad's info, to the
            // base class timeout handling.
            OnAdLoadTimeOut(adNetworkData.responseData.waterfall.get(index).config.timeout, m_interstitialAdInfo);
        }
        else if (adNetworkData.adType.equals("rewarded"))
        {
            m_rewardedAdInfo = UtilityClass.GetInstance().BuildImpressionData(m_revenueString, m_ecpmString, m_adNetworkName, m_placementId, adNetworkData, index);

            m_rewardedAd = new RewardedAd(m_unityActivity, m_placementId, new AdConfig());
            m_rewardedAd.setAdListener(this);
            m_rewardedAd.load(null);

            OnAdLoadTimeOut(adNetworkData.responseData.waterfall.get(index).config.timeout, m_rewardedAdInfo);
        }
        else if (adNetworkData.adType.equals("banner"))
        {
            // Reset here because the banner being replaced is no longer on screen once
            // DestroyBanner runs.
            m_isBannerAdShowing = false;
            m_bannerAdInfo = UtilityClass.GetInstance().BuildImpressionData(m_revenueString, m_ecpmString, m_adNetworkName, m_placementId, adNetworkData, index);

            // The banner of an earlier load is taken off the screen and destroyed first
            DestroyBanner();
            m_bannerAd = new BannerAd(m_unityActivity, m_placementId, BannerAdSize.BANNER);
            m_bannerAd.setAdListener(this);
            m_bannerAd.load(null);

            OnAdLoadTimeOut(adNetworkData.responseData.waterfall.get(index).config.timeout, m_bannerAdInfo);
        }
    }

    @Override
    public void LoadAdBid(AdNetworkData adNetworkData, int index)
    {
        // Bid path: the placement id, ad markup and price all come from the waterfall entry's bid
        // rather than from the inherited fields LoadAd uses, and no load timeout is started here.
        String placementId = adNetworkData.responseData.waterfall.get(index).config.GetId();
        String bidData = adNetworkData.responseData.waterfall.get(index).bid.adm;
        // Locale.ROOT keeps a dot as decimal separator on any device locale. The price is treated
        // as eCPM, so revenue per impression is price/1000: a price of 2.5 gives ecpm "2.500000"
        // and revenue "0.002500"; %f keeps six decimals, so a revenue below 0.0000005 prints as
        // zero.
        String ecpm = String.format(Locale.ROOT, "%f", adNetworkData.responseData.waterfall.get(index).bid.price);
        String revenue = String.format(Locale.ROOT, "%f", adNetworkData.responseData.waterfall.get(index).bid.price / 1000.0f);
        if (adNetworkData.adType.equals("interstitial"))
        {
            m_interstitialAdInfo = UtilityClass.GetInstance().BuildImpressionData(revenue, ecpm, m_adNetworkName, placementId, adNetworkData, index);

            // Create a new InterstitialAd object
            m_interstitialAd = new InterstitialAd(m_unityActivity, placementId, new AdConfig());
            m_interstitialAd.setAdListener(this);
            // The bid's ad markup is passed to load, unlike the null used on the waterfall path.
            m_interstitialAd.load(bidData);
        }
        else if (adNetworkData.adType.equals("rewarded"))
        {
            m_rewardedAdInfo = UtilityClass.GetInstance().BuildImpressionData(revenue, ecpm, m_adNetworkName, placementId, adNetworkData, index);

            m_rewardedAd = new RewardedAd(m_unityActivity, placementId, new AdConfig());
            m_rewardedAd.setAdListener(this);
            m_rewardedAd.load(bidData);
        }
        else if (adNetworkData.adType.equals("banner"))
        {
            m_isBannerAdShowing = false;
            m_bannerAdInfo = UtilityClass.GetInstance().BuildImpressionData(revenue, ecpm, m_adNetworkName, placementId, adNetworkData, index);

            // The banner of an earlier load is taken off the screen and destroyed first
            DestroyBanner();
            m_bannerAd = new BannerAd(m_unityActivity, placementId, BannerAdSize.BANNER);
            m_bannerAd.setAdListener(this);
            m_bannerAd.load(bidData);
        }
    }

    /**
     * Linear search by id that returns the first match, so with duplicate ids the earliest wins;
     * returns null when nothing matches, and m_adUnits must be non-null.
     */
    private AppInitResponseData.AdUnit getAdUnitFromAdUnitId(String adUnitId)
    {
        for (int i = 0; i < m_adUnits.size(); i++)
        {
            if (m_adUnits.get(i).id.equals(adUnitId))
                return m_adUnits.get(i);
        }
        return null;
    }

    @Override
    public void ShowAd(String adUnitId)
    {
        // Banner units and unknown ids fall through both branches and do nothing, as does an
        // interstitial or rewarded unit whose ad or impression data has not yet been created by a
        // load.
        AppInitResponseData.AdUnit adUnit = getAdUnitFromAdUnitId(adUnitId);

        if (adUnit != null && adUnit.ad_type.equals("interstitial") && m_interstitialAdInfo != null && m_interstitialAd != null)
        {
            // In unit test mode the SDK is skipped and the listener methods are called in the
            // order a real play fires them, so plugin callbacks can be exercised without real
            // fill.
            if (UtilityClass.GetInstance().IsUnitTestModeActive())
            {
                onAdStart(m_interstitialAd);
                onAdImpression(m_interstitialAd);
                onAdEnd(m_interstitialAd);
            }
            else
            {
                m_interstitialAd.play(m_unityActivity.getApplicationContext());
            }
        }
        else if (adUnit != null && adUnit.ad_type.equals("rewarded") && m_rewardedAdInfo != null && m_rewardedAd != null)
        {
            if (UtilityClass.GetInstance().IsUnitTestModeActive())
            {
                onAdStart(m_rewardedAd);
                onAdImpression(m_rewardedAd);
                // The reward is granted before onAdEnd, so OnRewardUser precedes
                // OnRewardedAdDidClose.
                onAdRewarded(m_rewardedAd);
                onAdEnd(m_rewardedAd);
            }
            else
            {
                m_rewardedAd.play(m_unityActivity);
            }
        }
    }

    @Override
    public void SetBannersVisible(boolean visible)
    {
        // The banner view is null until the banner has loaded
        if (m_bannerAd == null || m_bannerAd.getBannerView() == null)
            return;

        // INVISIBLE rather than GONE keeps the banner's layout space, and the view stays attached,
        // so showing it again needs no reload.
        m_bannerAd.getBannerView().setVisibility( visible ? View.VISIBLE : View.INVISIBLE );
    }

    @Override
    public void DestroyBanner()
    {
        if (m_bannerAd == null)
            return;

        // The listener is cleared first so that events the SDK raises for this ad during or after
        // teardown no longer reach this class.
        m_bannerAd.setAdListener(null);
        // The view is detached from whatever ViewGroup holds it, not only from the activity
        // content, before the SDK frees the ad.
        if (m_bannerAd.getBannerView() != null && m_bannerAd.getBannerView().getParent() instanceof ViewGroup)
            ((ViewGroup) m_bannerAd.getBannerView().getParent()).removeView(m_bannerAd.getBannerView());
        m_bannerAd.finishAd();
        // With the field null, later DestroyBanner calls return at once and SetBannersVisible does
        // nothing until the next banner load.
        m_bannerAd = null;
    }

    /**
     * These instanceof checks let the single listener implementation tell the three ad kinds
     * apart; an ad of any other type matches none and its events are ignored.
     */
    private boolean IsInterstitialAd(BaseAd ad)
    {
        return ad instanceof InterstitialAd;
    }

    private boolean IsRewardedAd(BaseAd ad)
    {
        return ad instanceof RewardedAd;
    }

    private boolean IsBannerAd(BaseAd ad)
    {
        return ad instanceof BannerAd;
    }

    @Override
    public void onAdClicked(BaseAd ad)
    {
        // Each handler resolves the ad kind, logs, then forwards the info from the matching load;
        // with no listener set, only the log line happens.
        if (IsInterstitialAd(ad))
        {
            AlmadaLogger.GetInstance().Log("[VUNGLE] Interstitial ad clicked");

            if (m_interstitialAdCallbacks != null)
                m_interstitialAdCallbacks.OnInterstitialClicked(m_interstitialAdInfo);
        }
        else if (IsRewardedAd(ad))
        {
            AlmadaLogger.GetInstance().Log("[VUNGLE] Rewarded ad clicked");

            if (m_rewardedAdCallbacks != null)
                m_rewardedAdCallbacks.OnRewardedAdClicked(m_rewardedAdInfo);
        }
        else if (IsBannerAd(ad))
        {
            AlmadaLogger.GetInstance().Log("[VUNGLE] Banner ad clicked");

            if (m_bannerAdCallbacks != null)
                m_bannerAdCallbacks.OnBannerAdClicked(m_bannerAdInfo);
        }
    }

    @Override
    public void onAdEnd(BaseAd ad)
    {
        // Banners get no end handling here. For full-screen ads, AdShown goes to the network
        // callbacks before the close callback; the info field must be non-null, which ShowAd
        // checks before playing.
        if (IsInterstitialAd(ad))
        {
            AlmadaLogger.GetInstance().Log("[VUNGLE] Interstitial ad ended");

            if (m_adNetworkCallbacks != null)
                m_adNetworkCallbacks.AdShown(m_adNetworkName, m_interstitialAdInfo.adUnit);

            if (m_interstitialAdCallbacks != null)
                m_interstitialAdCallbacks.OnInterstitialClosed(m_interstitialAdInfo);
        }
        else if (IsRewardedAd(ad))
        {
            AlmadaLogger.GetInstance().Log("[VUNGLE] Rewarded ad ended");

            if (m_adNetworkCallbacks != null)
                m_adNetworkCallbacks.AdShown(m_adNetworkName, m_rewardedAdInfo.adUnit);

            if (m_rewardedAdCallbacks != null)
                m_rewardedAdCallbacks.OnRewardedAdDidClose(m_rewardedAdInfo);
        }
    }

    @Override
    public void onAdFailedToLoad(BaseAd ad, VungleError vungleError)
    {
        if (IsInterstitialAd(ad))
        {
            // In unit test mode a failed load is turned into a success, so the load path can be
            // tested without real fill.
            if (UtilityClass.GetInstance().IsUnitTestModeActive())
            {
                onAdLoaded(ad);
            }
            else
            {
                AlmadaLogger.GetInstance().Log("[VUNGLE] Interstitial ad failed to load with error: " + vungleError.getErrorMessage());

                // The failure goes to the network-level callbacks with this ad's info, not to the
                // per-format listener.
                if (m_adNetworkCallbacks != null)
                    m_adNetworkCallbacks.AdFailedToLoad(m_interstitialAdInfo, false);
            }
        }
        else if (IsRewardedAd(ad))
        {
            if (UtilityClass.GetInstance().IsUnitTestModeActive())
            {
                onAdLoaded(ad);
            }
            else
            {
                AlmadaLogger.GetInstance().Log("[VUNGLE] Rewarded ad failed to load with error: " + vungleError.getErrorMessage());

                if (m_adNetworkCallbacks != null)
                    m_adNetworkCallbacks.AdFailedToLoad(m_rewardedAdInfo, false);
            }
        }
        else if (IsBannerAd(ad))
        {
            if (UtilityClass.GetInstance().IsUnitTestModeActive())
            {
                onAdLoaded(ad);
            }
            else
            {
                AlmadaLogger.GetInstance().Log("[VUNGLE] Banners ad failed to load with error: " + vungleError.getErrorMessage());

                if (m_adNetworkCallbacks != null)
                    m_adNetworkCallbacks.AdFailedToLoad(m_bannerAdInfo, false);

                // Destroying after the report leaves m_bannerAd null, so no failed banner view
                // lingers and later visibility changes do nothing.
                DestroyBanner();
            }
        }
    }

    @Override
    public void onAdFailedToPlay(BaseAd ad, VungleError vungleError)
    {
        // Play failures go only to the per-format listener; the held ad object and its info are
        // not cleared.
        if (IsInterstitialAd(ad))
        {
            AlmadaLogger.GetInstance().Log("[VUNGLE] Interstitial ad failed to show");

            if (m_interstitialAdCallbacks != null)
                m_interstitialAdCallbacks.OnInterstitialFailedToShow(m_interstitialAdInfo);
        }
        else if (IsRewardedAd(ad))
        {
            AlmadaLogger.GetInstance().Log("[VUNGLE] Rewarded ad failed to show");

            if (m_rewardedAdCallbacks != null)
                m_rewardedAdCallbacks.OnRewardedAdFailedToShow(m_rewardedAdInfo);
        }
        else if (IsBannerAd(ad))
        {
            AlmadaLogger.GetInstance().Log("[VUNGLE] Banner ad failed to show");

            if (m_bannerAdCallbacks != null)
                m_bannerAdCallbacks.OnBannerAdFailedToShow(m_bannerAdInfo);
        }
    }

    /**
     * The impression data forwarded here is the info built when the ad was loaded, with the
     * revenue and eCPM chosen then.
     */
    @Override
    public void onAdImpression(BaseAd ad)
    {
        if (IsInterstitialAd(ad))
        {
            AlmadaLogger.GetInstance().Log("[VUNGLE] Interstitial ad impression");

            if (m_interstitialAdCallbacks != null)
                m_interstitialAdCallbacks.OnInterstitialImpressionDataLoaded(m_interstitialAdInfo);
        }
        else if (IsRewardedAd(ad))
        {
            AlmadaLogger.GetInstance().Log("[VUNGLE] Rewarded ad impression");

            if (m_rewardedAdCallbacks != null)
                m_rewardedAdCallbacks.OnRewardedAdImpressionDataLoaded(m_rewardedAdInfo);
        }
        else if (IsBannerAd(ad))
        {
            AlmadaLogger.GetInstance().Log("[VUNGLE] Banner ad impression");

            if (m_bannerAdCallbacks != null)
                m_bannerAdCallbacks.OnBannerAdImpressionDataLoaded(m_bannerAdInfo);
        }
    }

    /**
     * Leaving the app is not reported to the plugin.
     */
    @Override
    public void onAdLeftApplication(BaseAd ad)
    {

    }

    @Override
    public void onAdLoaded(BaseAd ad)
    {
        if (IsInterstitialAd(ad))
        {
            AlmadaLogger.GetInstance().Log("[VUNGLE] Interstitial ad loaded");

            if (m_interstitialAdCallbacks != null)
                m_interstitialAdCallbacks.OnInterstitialLoaded(m_interstitialAdInfo);
        }
        else if (IsRewardedAd(ad))
        {
            AlmadaLogger.GetInstance().Log("[VUNGLE] Rewarded ad loaded");

            if (m_rewardedAdCallbacks != null)
                m_rewardedAdCallbacks.OnRewardedAdLoaded(m_rewardedAdInfo);
        }
        else if (IsBannerAd(ad))
        {
            // Test mode fires start and impression directly and never attaches a view to the
            // activity.
            if (UtilityClass.GetInstance().IsUnitTestModeActive())
            {
                onAdStart(ad);
                onAdImpression(ad);
            }
            else
            {
                // Returns without any callback if the banner was destroyed since its load began or
                // the SDK gave no view; AddBannerToView relies on that view being non-null.
                if (m_bannerAd == null || m_bannerAd.getBannerView() == null)
                    return;

                AlmadaLogger.GetInstance().Log("[VUNGLE] Banner ad loaded");

                if (m_bannerAdCallbacks != null)
                    m_bannerAdCallbacks.OnBannerAdLoaded(m_bannerAdInfo);

                // Runs after OnBannerAdLoaded, so the loaded callback comes before AdShown.
                AddBannerToView();
            }
        }
    }

    private void AddBannerToView()
    {
        if (m_bannerAd == null)
            return;

        m_isBannerAdShowing = true;

        // Add the AdView to the view hierarchy.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);

        // An Android view may have only one parent, and adding a view that already has one throws
        // IllegalStateException, so any earlier parent is removed first.
        if (m_bannerAd.getBannerView().getParent() != null && m_bannerAd.getBannerView().getParent() instanceof ViewGroup)
        {
            ViewGroup vg = (ViewGroup) m_bannerAd.getBannerView().getParent();
            vg.removeView(m_bannerAd.getBannerView());
        }
        m_unityActivity.addContentView(m_bannerAd.getBannerView(), params);

        // AdShown is reported when the banner is placed, not on an SDK impression event.
        if (m_adNetworkCallbacks != null)
            m_adNetworkCallbacks.AdShown(m_adNetworkName, m_bannerAdInfo.adUnit);
    }

    @Override
    public void onAdStart(BaseAd ad)
    {
        // Start maps to each format's did-show callback; in unit test mode ShowAd and onAdLoaded
        // call this method directly.
        if (IsInterstitialAd(ad))
        {
            AlmadaLogger.GetInstance().Log("[VUNGLE] Interstitial ad started");

            if (m_interstitialAdCallbacks != null)
                m_interstitialAdCallbacks.OnInterstitialDidShow(m_interstitialAdInfo);
        }
        else if (IsRewardedAd(ad))
        {
            AlmadaLogger.GetInstance().Log("[VUNGLE] Rewarded ad started");

            if (m_rewardedAdCallbacks != null)
                m_rewardedAdCallbacks.OnRewardedAdDidShow(m_rewardedAdInfo);
        }
        else if (IsBannerAd(ad))
        {
            AlmadaLogger.GetInstance().Log("[VUNGLE] Banner ad started");

            if (m_bannerAdCallbacks != null)
                m_bannerAdCallbacks.OnBannerAdDidShow(m_bannerAdInfo);
        }
    }
    @Override
    public void onAdRewarded(BaseAd ad)
    {
        // Events for other ad kinds are ignored, so only rewarded ads grant a reward.
        if (IsRewardedAd(ad) == false)
            return;

        if (m_rewardedAdCallbacks != null)
            m_rewardedAdCallbacks.OnRewardUser(m_rewardedAdInfo);

        AlmadaLogger.GetInstance().Log("[VUNGLE] RewardUser");
    }
}
