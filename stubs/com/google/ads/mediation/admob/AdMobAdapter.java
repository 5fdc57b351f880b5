// Stand-in for the Google Mobile Ads SDK (AdMob and Ad Manager), not the SDK: only what the Google adapters call, with no network.
package com.google.ads.mediation.admob;

/** The key under which AdMob's own request extras (such as the "rusd" floor) travel. */
public class AdMobAdapter
{
}
