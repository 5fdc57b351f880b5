// Stand-in for the Amazon Publisher Services SDK, not the SDK: only what AmazonNetwork calls, with no network.
package com.amazon.device.ads;

import android.content.Context;

public class AdRegistration
{
    private static AdRegistration s_instance;
    private final String appKey;

    private AdRegistration(String appKey) { this.appKey = appKey; }

    public static AdRegistration getInstance(String appKey, Context context)
    {
        if (s_instance == null || !s_instance.appKey.equals(appKey)) { s_instance = new AdRegistration(appKey); }
        return s_instance;
    }

    /**
     * These four calls do nothing here, whereas the real SDK applies each setting.
     */
    public static void setAdNetworkInfo(DTBAdNetworkInfo info) { }
    public static void enableTesting(boolean enable) { }
    public static void useGeoLocation(boolean enable) { }
    public static void enableLogging(boolean enable) { }
}
