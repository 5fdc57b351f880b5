// Stand-in for the Amazon Publisher Services SDK, not the SDK: only what AmazonNetwork calls, with no network.
package com.amazon.device.ads;

public class AdError
{
    private final DTBAdLoader loader;
    private final String message;

    AdError(DTBAdLoader loader, String message)
    {
        this.loader = loader;
        this.message = message;
    }

    public DTBAdLoader getAdLoader() { return loader; }
    public String getMessage() { return message; }
}
