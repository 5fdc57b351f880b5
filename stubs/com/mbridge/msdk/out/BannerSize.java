// Stand-in for the Mintegral (MBridge) SDK, not the SDK: only what MintegralNetwork calls, with no network.
package com.mbridge.msdk.out;

public class BannerSize
{
    /**
     * Ignores all three arguments; the SDK's BannerSize keeps them.
     */
    public BannerSize(int type, int width, int height) { }
}
