// Stand-in for the Google Mobile Ads SDK (AdMob and Ad Manager), not the SDK: only what the Google adapters call, with no network.
package com.google.android.gms.ads;

public class AdSize
{
    public static final AdSize BANNER = new AdSize();

    /**
     * Private here; the real AdSize has a public width and height constructor.
     */
    private AdSize() { }
}
