// Stand-in for the Amazon Publisher Services SDK, not the SDK: only what AmazonNetwork calls, with no network.
package com.amazon.device.ads;

public class SDKUtilities
{
    /** The slot's price point, as the bid's targeting keys give it. */
    public static String getPricePoint(DTBAdResponse response)
    {
        return response.KeyValues().get("amznslots").get(0);
    }

    /** The mediation hints that fetch the bid's creative. */
    public static String getBidInfo(DTBAdResponse response)
    {
        return "bid=" + response.getBidId() + ";slot=" + response.getAdLoader().getAdSizes().get(0).getSlotUUID();
    }
}
