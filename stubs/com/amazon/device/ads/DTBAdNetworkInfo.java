// Stand-in for the Amazon Publisher Services SDK, not the SDK: only what AmazonNetwork calls, with no network.
package com.amazon.device.ads;

public class DTBAdNetworkInfo
{
    /**
     * The network is dropped here; the real class keeps it.
     */
    public DTBAdNetworkInfo(DTBAdNetwork network) { }
}
