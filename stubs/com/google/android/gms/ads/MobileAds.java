// Stand-in for the Google Mobile Ads SDK (AdMob and Ad Manager), not the SDK: only what the Google adapters call, with no network.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import standin.MainLooper;

/** Initialising always succeeds. */
public class MobileAds
{
    public static void initialize(Context context, final OnInitializationCompleteListener listener)
    {
        // Passes an empty status; the real one maps each adapter to its state.
        MainLooper.Post(() -> listener.onInitializationComplete(new InitializationStatus()));
    }
}
