// Stand-in for the Unity Ads SDK, not the SDK: only what UnityAdsNetwork calls, with no network.
package com.unity3d.ads;

import android.app.Activity;
import android.content.Context;

import java.util.HashSet;
import java.util.Set;

import standin.MainLooper;

/**
 * Initialising always succeeds. A placement id loads, an empty one reports NO_FILL; showing a
 * loaded placement reports start, then completed.
 */
public class UnityAds
{
    public enum UnityAdsInitializationError
    {
        INTERNAL_ERROR
    }

    public enum UnityAdsLoadError
    {
        NO_FILL
    }

    public enum UnityAdsShowError
    {
        NOT_READY
    }

    public enum UnityAdsShowCompletionState
    {
        COMPLETED,
        SKIPPED
    }

    private static final Set<String> s_loaded = new HashSet<>();

    /**
     * Does nothing in this stub, while Unity Ads turns its debug logging on or off.
     */
    public static void setDebugMode(boolean debugMode) { }

    /**
     * The game id and test mode are ignored here, while Unity Ads initialises for that game id.
     */
    public static void initialize(Context context, String gameId, boolean testMode, final IUnityAdsInitializationListener listener)
    {
        MainLooper.Post(listener::onInitializationComplete);
    }

    public static void load(final String placementId, final IUnityAdsLoadListener listener)
    {
        MainLooper.Post(() ->
        {
            if (!MainLooper.Filled(placementId)) { listener.onUnityAdsFailedToLoad(placementId, UnityAdsLoadError.NO_FILL, "No fill"); return; }
            s_loaded.add(placementId);
            listener.onUnityAdsAdLoaded(placementId);
        });
    }

    public static void show(Activity activity, final String placementId, UnityAdsShowOptions options, final IUnityAdsShowListener listener)
    {
        if (!s_loaded.remove(placementId)) { MainLooper.Post(() -> listener.onUnityAdsShowFailure(placementId, UnityAdsShowError.NOT_READY, "Not ready")); return; }
        MainLooper.Post(() -> listener.onUnityAdsShowStart(placementId), () -> listener.onUnityAdsShowComplete(placementId, UnityAdsShowCompletionState.COMPLETED));
    }
}
