// Stand-in for the Google Mobile Ads SDK (AdMob and Ad Manager), not the SDK: only what the Google adapters call, with no network.
package com.google.android.gms.ads.admanager;

import android.content.Context;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.BaseAdView;

public class AdManagerAdView extends BaseAdView
{
    public AdManagerAdView(Context context) { super(context); }

    /**
     * Sizes are ignored here, unlike the real view.
     */
    public void setAdSizes(AdSize... sizes) { }
}
