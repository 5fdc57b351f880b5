// Stand-in for the Google Mobile Ads SDK (AdMob and Ad Manager), not the SDK: only what the Google adapters call, with no network.
package com.google.android.gms.ads;

import android.content.Context;

public class AdView extends BaseAdView
{
    public AdView(Context context) { super(context); }

    /**
     * The size is ignored here, unlike the real AdView.
     */
    public void setAdSize(AdSize size) { }
}
