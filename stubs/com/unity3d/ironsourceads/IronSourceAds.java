// Stand-in for the ironSource SDK, not the SDK: only what IronSourceNetwork calls, with no network.
package com.unity3d.ironsourceads;

import android.content.Context;

import standin.MainLooper;

/** Initialising always succeeds. */
public class IronSourceAds
{
    public enum AdFormat
    {
        INTERSTITIAL,
        REWARDED,
        BANNER
    }

    public static void init(Context context, InitRequest request, final InitListener listener)
    {
        MainLooper.Post(listener::onInitSuccess);
    }
}
