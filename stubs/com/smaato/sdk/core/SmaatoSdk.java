// Stand-in for the Smaato SDK, not the SDK: only what SmaatoNetwork calls, with no network.
package com.smaato.sdk.core;

import android.app.Application;

import standin.MainLooper;

/** Initialising always succeeds. */
public class SmaatoSdk
{
    public interface SmaatoSdkInitialisationListener
    {
        void onInitialisationSuccess();
        void onInitialisationFailure(String error);
    }

    public static void init(Application application, Config config, String publisherId, final SmaatoSdkInitialisationListener listener)
    {
        MainLooper.Post(listener::onInitialisationSuccess);
    }

    /**
     * Ignored here; the SDK uses it to allow location data.
     */
    public static void setGPSEnabled(boolean enabled) { }
}
