// Stand-in for the Amazon Publisher Services SDK, not the SDK: only what AmazonNetwork calls, with no network.
package com.amazon.device.ads;

public interface DTBAdCallback
{
    void onFailure(AdError error);
    void onSuccess(DTBAdResponse response);
}
