// Stand-in for the AppLovin SDK, not the SDK: only what AppLovinNetwork calls, with no network.
package com.applovin.adview;

import android.content.Context;

import com.applovin.sdk.AppLovinSdk;

public class AppLovinInterstitialAd
{
    public static AppLovinInterstitialAdDialog create(AppLovinSdk sdk, Context context)
    {
        // Both arguments are ignored here; the real dialog uses them.
        return new AppLovinInterstitialAdDialog();
    }
}
