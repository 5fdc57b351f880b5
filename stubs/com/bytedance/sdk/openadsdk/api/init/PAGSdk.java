// Stand-in for the Pangle SDK, not the SDK: only what PangleNetwork calls, with no network.
package com.bytedance.sdk.openadsdk.api.init;

import android.content.Context;

import standin.MainLooper;

/** Initialising always succeeds; the SDK keeps the context its banner views are built on. */
public class PAGSdk
{
    private static Context s_context;

    public interface PAGInitCallback
    {
        void success();
        void fail(int code, String message);
    }

    /**
     * Init here always calls success, never fail, which Pangle can call.
     */
    public static void init(Context context, PAGConfig config, final PAGInitCallback callback)
    {
        s_context = context;
        MainLooper.Post(callback::success);
    }

    public static Context getContext() { return s_context; }
}
