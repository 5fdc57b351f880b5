// Stand-in for the AppicAds (roibooster) SDK, not the SDK: only what AppicAdsNetwork calls, with no network.
package com.roibooster.sdk.core;

import android.content.Context;

import com.roibooster.sdk.core.utils.APSDKListener;

import standin.MainLooper;

/** Initialising always succeeds; the SDK keeps the context its banners are built on. */
public class APSDK
{
    private static Context s_context;

    public static void init(Context context, String appId, final APSDKListener listener)
    {
        s_context = context;
        MainLooper.Post(listener::onSDKInitializeSuccess);
    }

    public static void setAllowPersonalAdvertising(boolean allow) { }

    public static Context getContext() { return s_context; }
}
