// Stand-in for the Vungle (Liftoff Monetize) SDK, not the SDK: only what VungleNetwork calls, with no network.
package com.vungle.ads;

import android.content.Context;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import standin.MainLooper;

/** Initialising always succeeds; the bidding token is derived from the app asking for it. */
public class VungleAds
{
    public static void init(Context context, String appId, final InitializationListener listener)
    {
        MainLooper.Post(listener::onSuccess);
    }

    public static String getBiddingToken(Context context)
    {
        return Base64.getEncoder().encodeToString(("vungle:" + context.getPackageName()).getBytes(StandardCharsets.UTF_8));
    }
}
