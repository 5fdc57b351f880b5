// Stand-in for the Meta Audience Network SDK, not the SDK: only what FacebookNetwork calls, with no network.
package com.facebook.ads;

import android.content.Context;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/** The bidder token is derived from the app asking for it. */
public class BidderTokenProvider
{
    public static String getBidderToken(Context context)
    {
        // Here the token is built from the package name; the SDK's is opaque.
        return Base64.getEncoder().encodeToString(("audience-network:" + context.getPackageName()).getBytes(StandardCharsets.UTF_8));
    }
}
