// Stand-in for the Amazon Publisher Services SDK, not the SDK: only what AmazonNetwork calls, with no network.
package com.amazon.device.ads;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/** A bid for the request's slot, with the targeting key-values the SDK keeps in kvpDictionary. */
public class DTBAdResponse
{
    private final DTBAdLoader loader;
    private final String bidId = UUID.randomUUID().toString();
    private final Map<String, List<String>> kvpDictionary = new HashMap<>();

    DTBAdResponse(DTBAdLoader loader)
    {
        this.loader = loader;
        DTBAdSize size = loader.getAdSizes().get(0);
        kvpDictionary.put("amzn_b", Collections.singletonList(bidId));
        kvpDictionary.put("amznslots", Collections.singletonList("amzn" + size.getWidth() + "x" + size.getHeight() + "_" + size.getSlotUUID()));
    }

    public String getBidId() { return bidId; }
    public DTBAdLoader getAdLoader() { return loader; }
    public String getImpressionUrl() { return "aax-impression://" + bidId; }

    Map<String, List<String>> KeyValues() { return kvpDictionary; }
}
