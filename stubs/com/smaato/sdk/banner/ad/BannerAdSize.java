// Stand-in for the Smaato SDK, not the SDK: only what SmaatoNetwork calls, with no network.
package com.smaato.sdk.banner.ad;

public enum BannerAdSize
{
    XX_LARGE_320x50
}
