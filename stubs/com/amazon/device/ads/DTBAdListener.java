// Stand-in for the Amazon Publisher Services SDK, not the SDK: only what AmazonNetwork calls, with no network.
package com.amazon.device.ads;

import android.view.View;

public interface DTBAdListener
{
    void onAdLoaded(View view);
    void onAdError(View view);
    void onAdFailed(View view);
    void onAdClicked(View view);
    void onAdLeftApplication(View view);
    void onAdOpen(View view);
    void onAdClosed(View view);
    void onImpressionFired(View view);
}
