// Stand-in for the Google Mobile Ads SDK (AdMob and Ad Manager), not the SDK: only what the Google adapters call, with no network.
package com.google.android.gms.ads.admanager;

import com.google.android.gms.ads.AdRequest;

import java.util.HashMap;

public class AdManagerAdRequest extends AdRequest
{
    public static class Builder
    {
        /**
         * Builds with no extras, so paid events report 0 here.
         */
        public AdManagerAdRequest build() { return new AdManagerAdRequest(); }
    }

    private AdManagerAdRequest() { super(new HashMap<>()); }
}
