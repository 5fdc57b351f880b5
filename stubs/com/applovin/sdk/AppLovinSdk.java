// Stand-in for the AppLovin SDK, not the SDK: only what AppLovinNetwork calls, with no network.
package com.applovin.sdk;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import standin.MainLooper;

/** One SDK per SDK key. Initialising always succeeds. */
public class AppLovinSdk
{
    public interface SdkInitializationListener
    {
        void onSdkInitialized(AppLovinSdkConfiguration configuration);
    }

    private static final Map<String, AppLovinSdk> INSTANCES = new HashMap<>();

    private final AppLovinAdService adService = new AppLovinAdService();

    private AppLovinSdk() { }

    public static synchronized AppLovinSdk getInstance(String sdkKey, AppLovinSdkSettings settings, Context context)
    {
        // Settings and context are ignored here, unlike the real SDK.
        return INSTANCES.computeIfAbsent(sdkKey, key -> new AppLovinSdk());
    }

    /**
     * Ignored here; the real SDK records the provider.
     */
    public void setMediationProvider(String mediationProvider) { }

    public void initializeSdk(final SdkInitializationListener listener)
    {
        MainLooper.Post(() -> listener.onSdkInitialized(new AppLovinSdkConfiguration()));
    }

    public AppLovinAdService getAdService() { return adService; }
}
