// Stand-in for the Chartboost SDK, not the SDK: only what ChartBoostNetwork calls, with no network.
package com.chartboost.sdk;

import android.content.Context;

import com.chartboost.sdk.callbacks.StartCallback;
import com.chartboost.sdk.privacy.model.GDPR;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import standin.MainLooper;

/** Starting always succeeds; the bidder token is derived from the started app. */
public class Chartboost
{
    private static String s_appId;

    public static void addDataUseConsent(Context context, GDPR consent) { }

    public static void setLoggingLevel(LoggingLevel level) { }

    /**
     * Start always completes with no error here; the Chartboost SDK can report a StartError.
     */
    public static void startWithAppId(Context context, String appId, String appSignature, final StartCallback callback)
    {
        s_appId = appId;
        MainLooper.Post(() -> callback.onStartCompleted(null));
    }

    public static String getBidderToken()
    {
        return s_appId == null ? null : Base64.getEncoder().encodeToString(("chartboost:" + s_appId).getBytes(StandardCharsets.UTF_8));
    }
}
