// Stand-in for the Google Mobile Ads SDK (AdMob and Ad Manager), not the SDK: only what the Google adapters call, with no network.
package com.google.android.gms.ads;

public abstract class AdListener
{
    public void onAdLoaded() { }
    public void onAdFailedToLoad(LoadAdError error) { }
    public void onAdImpression() { }
    public void onAdClicked() { }
}
