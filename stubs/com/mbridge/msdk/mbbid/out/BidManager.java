// Stand-in for the Mintegral (MBridge) SDK, not the SDK: only what MintegralNetwork calls, with no network.
package com.mbridge.msdk.mbbid.out;

import android.content.Context;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/** The buyer uid is derived from the app asking for it. */
public class BidManager
{
    public static String getBuyerUid(Context context)
    {
        return Base64.getEncoder().encodeToString(("mintegral:" + context.getPackageName()).getBytes(StandardCharsets.UTF_8));
    }
}
