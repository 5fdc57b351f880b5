// Stand-in for the ironSource SDK, not the SDK: only what IronSourceNetwork calls, with no network.
package com.ironsource.mediationsdk;

import android.app.Activity;

import com.ironsource.mediationsdk.demandOnly.ISDemandOnlyBannerLayout;
import com.ironsource.mediationsdk.demandOnly.ISDemandOnlyBannerListener;
import com.ironsource.mediationsdk.demandOnly.ISDemandOnlyInterstitialListener;
import com.ironsource.mediationsdk.demandOnly.ISDemandOnlyRewardedVideoListener;
import com.ironsource.mediationsdk.logger.IronSourceError;

import java.util.HashSet;
import java.util.Set;

import standin.MainLooper;

/**
 * Demand-only ads keyed by instance id: an instance id fills, an empty one reports no ads.
 * Showing a loaded instance reports opened, rewarded (rewarded only), then closed.
 */
public class IronSource
{
    private static ISDemandOnlyInterstitialListener s_interstitialListener;
    private static ISDemandOnlyRewardedVideoListener s_rewardedListener;
    private static final Set<String> s_loadedInterstitials = new HashSet<>();
    private static final Set<String> s_loadedRewarded = new HashSet<>();

    private static IronSourceError NoAds() { return new IronSourceError(IronSourceError.ERROR_CODE_NO_ADS_TO_SHOW, "No ads to show"); }

    /**
     * Consent is dropped here; the real SDK passes it on to its networks.
     */
    public static void setConsent(boolean consent) { }

    public static void setISDemandOnlyInterstitialListener(ISDemandOnlyInterstitialListener listener) { s_interstitialListener = listener; }

    public static void setISDemandOnlyRewardedVideoListener(ISDemandOnlyRewardedVideoListener listener) { s_rewardedListener = listener; }

    public static void loadISDemandOnlyInterstitial(Activity activity, final String instanceId)
    {
        MainLooper.Post(() ->
        {
            if (!MainLooper.Filled(instanceId)) { s_interstitialListener.onInterstitialAdLoadFailed(instanceId, NoAds()); return; }
            s_loadedInterstitials.add(instanceId);
            s_interstitialListener.onInterstitialAdReady(instanceId);
        });
    }

    public static void showISDemandOnlyInterstitial(final String instanceId)
    {
        if (!s_loadedInterstitials.remove(instanceId)) { MainLooper.Post(() -> s_interstitialListener.onInterstitialAdShowFailed(instanceId, NoAds())); return; }
        // Opened and closed follow each other at once here; the real ad closes when the user
        // leaves it.
        MainLooper.Post(() -> s_interstitialListener.onInterstitialAdOpened(instanceId), () -> s_interstitialListener.onInterstitialAdClosed(instanceId));
    }

    public static void loadISDemandOnlyRewardedVideo(Activity activity, final String instanceId)
    {
        MainLooper.Post(() ->
        {
            if (!MainLooper.Filled(instanceId)) { s_rewardedListener.onRewardedVideoAdLoadFailed(instanceId, NoAds()); return; }
            s_loadedRewarded.add(instanceId);
            s_rewardedListener.onRewardedVideoAdLoadSuccess(instanceId);
        });
    }

    public static void showISDemandOnlyRewardedVideo(final String instanceId)
    {
        if (!s_loadedRewarded.remove(instanceId)) { MainLooper.Post(() -> s_rewardedListener.onRewardedVideoAdShowFailed(instanceId, NoAds())); return; }
        MainLooper.Post(() -> s_rewardedListener.onRewardedVideoAdOpened(instanceId),
                () -> s_rewardedListener.onRewardedVideoAdRewarded(instanceId),
                () -> s_rewardedListener.onRewardedVideoAdClosed(instanceId));
    }

    public static ISDemandOnlyBannerLayout createBannerForDemandOnly(Activity activity, ISBannerSize size)
    {
        // The size is ignored here.
        return new ISDemandOnlyBannerLayout(activity);
    }

    /** A loaded banner shows at once. */
    public static void loadISDemandOnlyBanner(Activity activity, final ISDemandOnlyBannerLayout banner, final String instanceId)
    {
        MainLooper.Post(() ->
        {
            ISDemandOnlyBannerListener listener = banner.getBannerDemandOnlyListener();
            if (listener == null) { return; }
            if (!MainLooper.Filled(instanceId)) { listener.onBannerAdLoadFailed(instanceId, NoAds()); return; }
            listener.onBannerAdLoaded(instanceId);
            MainLooper.Post(() -> { if (banner.getBannerDemandOnlyListener() != null) { banner.getBannerDemandOnlyListener().onBannerAdShown(instanceId); } });
        });
    }

    /**
     * Does nothing here; the real call destroys the instance's banner.
     */
    public static void destroyISDemandOnlyBanner(String instanceId) { }
}
