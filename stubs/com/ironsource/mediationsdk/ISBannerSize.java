// Stand-in for the ironSource SDK, not the SDK: only what IronSourceNetwork calls, with no network.
package com.ironsource.mediationsdk;

public class ISBannerSize
{
    public static final ISBannerSize BANNER = new ISBannerSize();

    /**
     * Private here; the real class has a public width and height constructor.
     */
    private ISBannerSize() { }
}
