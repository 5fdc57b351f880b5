// Stand-in for the Amazon Publisher Services SDK, not the SDK: only what AmazonNetwork calls, with no network.
package com.amazon.device.ads;

/** A slot and the size asked for it. */
public class DTBAdSize
{
    /** A full-screen slot. */
    public static class DTBInterstitialAdSize extends DTBAdSize
    {
        public DTBInterstitialAdSize(String slotUUID) { super(320, 480, slotUUID); }
    }

    private final int width;
    private final int height;
    private final String slotUUID;

    public DTBAdSize(int width, int height, String slotUUID)
    {
        this.width = width;
        this.height = height;
        this.slotUUID = slotUUID;
    }

    public int getWidth() { return width; }
    public int getHeight() { return height; }
    public String getSlotUUID() { return slotUUID; }
}
