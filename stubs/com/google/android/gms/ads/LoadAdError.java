// Stand-in for the Google Mobile Ads SDK (AdMob and Ad Manager), not the SDK: only what the Google adapters call, with no network.
package com.google.android.gms.ads;

public class LoadAdError extends AdError
{
    /** The SDK's code for a request with no ad. */
    public static final int NO_FILL = 3;

    public LoadAdError(int code, String message) { super(code, message); }
}
