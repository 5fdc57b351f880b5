// Stand-in for the Meta Audience Network SDK, not the SDK: only what FacebookNetwork calls, with no network.
package com.facebook.ads;

public class AdSize
{
    /**
     * Only this size exists here; the SDK also has BANNER_HEIGHT_90 and RECTANGLE_HEIGHT_250.
     */
    public static final AdSize BANNER_HEIGHT_50 = new AdSize();

    private AdSize() { }
}
