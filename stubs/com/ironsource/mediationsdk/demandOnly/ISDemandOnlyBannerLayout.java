// Stand-in for the ironSource SDK, not the SDK: only what IronSourceNetwork calls, with no network.
package com.ironsource.mediationsdk.demandOnly;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

/** The banner's layout, which is also the view the banner shows in. */
public class ISDemandOnlyBannerLayout extends FrameLayout
{
    private ISDemandOnlyBannerListener listener;

    public ISDemandOnlyBannerLayout(Context context) { super(context); }

    public void setBannerDemandOnlyListener(ISDemandOnlyBannerListener listener) { this.listener = listener; }

    public ISDemandOnlyBannerListener getBannerDemandOnlyListener() { return listener; }

    public View getBannerView() { return this; }
}
