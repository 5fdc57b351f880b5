// Stand-in for the Fyber Marketplace (DT Exchange) SDK, not the SDK: only what FyberNetwork calls, with no network.
package com.fyber.inneractive.sdk.external;

import android.view.ViewGroup;
import android.widget.FrameLayout;

/** Binds the loaded banner into the app's view group. */
public class InneractiveAdViewUnitController extends InneractiveUnitController
{
    private FrameLayout bannerView;

    /**
     * Drops the listener, so no banner event reaches it, unlike the real SDK.
     */
    public void setEventsListener(InneractiveAdViewEventsListenerAdapter listener) { }

    public void bindView(ViewGroup group)
    {
        bannerView = new FrameLayout(group.getContext());
        group.addView(bannerView);
    }

    public void unbindView(ViewGroup group)
    {
        if (group != null && bannerView != null) { group.removeView(bannerView); }
        bannerView = null;
    }
}
