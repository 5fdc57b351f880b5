// Stand-in for the Amazon Publisher Services SDK, not the SDK: only what AmazonNetwork calls, with no network.
package com.amazon.device.ads;

import java.util.Arrays;
import java.util.List;

import standin.MainLooper;

/** A bid request for a slot: a slot UUID gets a bid, an empty one NO_FILL. */
public class DTBAdRequest implements DTBAdLoader
{
    private List<DTBAdSize> sizes;

    public void setSizes(DTBAdSize... sizes) { this.sizes = Arrays.asList(sizes); }

    @Override
    public List<DTBAdSize> getAdSizes() { return sizes; }

    public void loadAd(final DTBAdCallback callback)
    {
        MainLooper.Post(() ->
        {
            if (MainLooper.Filled(sizes.get(0).getSlotUUID())) { callback.onSuccess(new DTBAdResponse(this)); }
            else { callback.onFailure(new AdError(this, "NO_FILL")); }
        });
    }
}
