// Stand-in for the AppLovin SDK, not the SDK: only what AppLovinNetwork calls, with no network.
package com.applovin.adview;

import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;

import standin.MainLooper;

/** Shows a loaded interstitial: displayed, then hidden. */
public class AppLovinInterstitialAdDialog
{
    private AppLovinAdDisplayListener displayListener;

    AppLovinInterstitialAdDialog() { }

    public void setAdDisplayListener(AppLovinAdDisplayListener listener) { displayListener = listener; }
    public void setAdClickListener(AppLovinAdClickListener listener) { } // no user clicks here

    public void showAndRender(final AppLovinAd ad)
    {
        // Hidden right after display here; a real interstitial stays until the user closes it.
        MainLooper.Post(() -> displayListener.adDisplayed(ad), () -> displayListener.adHidden(ad));
    }
}
