// Stand-in for the Pangle SDK, not the SDK: only what PangleNetwork calls, with no network.
package com.bytedance.sdk.openadsdk.api.banner;

public interface PAGBannerAdInteractionListener
{
    void onAdShowed();
    void onAdClicked();
    void onAdDismissed();
}
