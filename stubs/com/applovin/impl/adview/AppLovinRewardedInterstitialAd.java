// Stand-in for the AppLovin SDK, not the SDK: only what AppLovinNetwork calls, with no network.
package com.applovin.impl.adview;

import android.content.Context;

import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdRewardListener;
import com.applovin.sdk.AppLovinSdk;

import java.util.HashMap;

import standin.MainLooper;

/** Shows a loaded rewarded ad: displayed, reward verified, hidden. */
public class AppLovinRewardedInterstitialAd
{
    private AppLovinAdDisplayListener displayListener;

    public AppLovinRewardedInterstitialAd(AppLovinSdk sdk) { }

    public void setAdDisplayListener(AppLovinAdDisplayListener listener) { displayListener = listener; }
    public void setAdClickListener(AppLovinAdClickListener listener) { } // no user clicks here

    public void show(final AppLovinAd ad, Context context, final AppLovinAdRewardListener rewardListener)
    {
        // Always verifies the reward with an empty map; the real SDK validates it with its server
        // and can report rejection or failure.
        MainLooper.Post(() -> displayListener.adDisplayed(ad),
                () -> rewardListener.userRewardVerified(ad, new HashMap<>()),
                () -> displayListener.adHidden(ad));
    }
}
