// Stand-in for the Amazon Publisher Services SDK, not the SDK: only what AmazonNetwork calls, with no network.
package com.amazon.device.ads;

public interface DTBAdInterstitialListener extends DTBAdListener
{
}
