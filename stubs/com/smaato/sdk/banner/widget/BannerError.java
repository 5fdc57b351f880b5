// Stand-in for the Smaato SDK, not the SDK: only what SmaatoNetwork calls, with no network.
package com.smaato.sdk.banner.widget;

public enum BannerError
{
    NO_AD_AVAILABLE
}
