// Stand-in for the Google Mobile Ads SDK (AdMob and Ad Manager), not the SDK: only what the Google adapters call, with no network.
package com.google.android.gms.ads.admanager;

import android.content.Context;

import com.google.android.gms.ads.interstitial.InterstitialAd;

public class AdManagerInterstitialAd extends InterstitialAd
{
    private AdManagerInterstitialAd(String adUnitId, AdManagerAdRequest request) { super(adUnitId, request); }

    public static void load(Context context, String adUnitId, AdManagerAdRequest request, AdManagerInterstitialAdLoadCallback callback)
    {
        Load(new AdManagerInterstitialAd(adUnitId, request), callback);
    }
}
