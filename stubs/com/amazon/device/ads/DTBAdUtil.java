// Stand-in for the Amazon Publisher Services SDK, not the SDK: only what AmazonNetwork calls, with no network.
package com.amazon.device.ads;

import android.content.res.Resources;

public class DTBAdUtil
{
    public static int sizeToDevicePixels(int size)
    {
        return Math.round(size * Resources.getSystem().getDisplayMetrics().density);
    }
}
