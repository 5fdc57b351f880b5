// Stand-in for the InMobi SDK, not the SDK: only what InMobiNetwork calls, with no network.
package com.inmobi.sdk;

import android.content.Context;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import standin.MainLooper;

/** Initialising always succeeds; the token is derived from the account it was given. */
public class InMobiSdk
{
    private static String s_accountId;

    public static void init(Context context, String accountId, JSONObject consent, final SdkInitializationListener listener)
    {
        s_accountId = accountId;
        MainLooper.Post(() -> listener.onInitializationComplete(null));
    }

    public static void updateGDPRConsent(JSONObject consent) { }

    public static String getToken()
    {
        // Built from the account id here; the real SDK returns its own bid token.
        return s_accountId == null ? null : Base64.getEncoder().encodeToString(("inmobi:" + s_accountId).getBytes(StandardCharsets.UTF_8));
    }
}
