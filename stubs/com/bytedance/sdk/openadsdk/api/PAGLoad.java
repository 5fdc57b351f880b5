// Stand-in for the Pangle SDK, not the SDK: only what PangleNetwork calls, with no network.
package com.bytedance.sdk.openadsdk.api;

import standin.MainLooper;

/** Shared by the ad types: a placement id fills, an empty one reports NO_FILL. */
public final class PAGLoad
{
    /** The SDK's code for a request with no ad. */
    public static final int NO_FILL = 20001;

    public interface Listener
    {
        void Loaded();
        void Failed(int code, String message);
    }

    private PAGLoad() { }

    public static void Post(final String placementId, final Listener listener)
    {
        MainLooper.Post(() ->
        {
            if (MainLooper.Filled(placementId)) { listener.Loaded(); }
            else { listener.Failed(NO_FILL, "no fill"); }
        });
    }
}
