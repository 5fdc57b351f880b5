// Stand-in for the Amazon Publisher Services SDK, not the SDK: only what AmazonNetwork calls, with no network.
package com.amazon.device.ads;

import java.util.List;

public interface DTBAdLoader
{
    List<DTBAdSize> getAdSizes();
}
