// Stand-in for the Fyber Marketplace (DT Exchange) SDK, not the SDK: only what FyberNetwork calls, with no network.
package com.fyber.inneractive.sdk.external;

import android.content.Context;

import standin.MainLooper;

/** Initialising always succeeds. */
public class InneractiveAdManager
{
    public static void initialize(Context context, String appId, final OnFyberMarketplaceInitializedListener listener)
    {
        // Always SUCCESSFULLY here; the Fyber SDK can report failed statuses.
        MainLooper.Post(() -> listener.onFyberMarketplaceInitialized(OnFyberMarketplaceInitializedListener.FyberInitStatus.SUCCESSFULLY));
    }

    public static void setGdprConsent(boolean consent) { }

    public static void setGdprConsentString(String consentString) { }
}
