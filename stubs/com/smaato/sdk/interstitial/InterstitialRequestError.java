// Stand-in for the Smaato SDK, not the SDK: only what SmaatoNetwork calls, with no network.
package com.smaato.sdk.interstitial;

public class InterstitialRequestError
{
    private final InterstitialError error;

    InterstitialRequestError(InterstitialError error) { this.error = error; }

    public InterstitialError getInterstitialError() { return error; }
}
