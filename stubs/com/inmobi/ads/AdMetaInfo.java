// Stand-in for the InMobi SDK, not the SDK: only what InMobiNetwork calls, with no network.
package com.inmobi.ads;

public class AdMetaInfo
{
    AdMetaInfo() { }
}
