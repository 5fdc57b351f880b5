// Stand-in for the Pangle SDK, not the SDK: only what PangleNetwork calls, with no network.
package com.bytedance.sdk.openadsdk.api.banner;

public class PAGBannerSize
{
    /**
     * Only 320x50 exists in this stub; the Pangle SDK also defines 300x250 and 728x90.
     */
    public static final PAGBannerSize BANNER_W_320_H_50 = new PAGBannerSize();

    private PAGBannerSize() { }
}
