// Stand-in for the Fyber Marketplace (DT Exchange) SDK, not the SDK: only what FyberNetwork calls, with no network.
package com.fyber.inneractive.sdk.external;

import standin.MainLooper;

/** A spot: a request with a spot id fills, an empty one reports NO_FILL. */
public class InneractiveAdSpot
{
    public interface RequestListener
    {
        void onInneractiveSuccessfulAdRequest(InneractiveAdSpot spot);
        void onInneractiveFailedAdRequest(InneractiveAdSpot spot, InneractiveErrorCode errorCode);
    }

    private RequestListener requestListener;
    boolean loaded;

    InneractiveAdSpot() { }

    public void addUnitController(InneractiveUnitController controller) { controller.spot = this; }

    public void setRequestListener(RequestListener listener) { requestListener = listener; }

    public void requestAd(final InneractiveAdRequest request)
    {
        MainLooper.Post(() ->
        {
            loaded = MainLooper.Filled(request.spotId);
            if (loaded) { requestListener.onInneractiveSuccessfulAdRequest(this); }
            else { requestListener.onInneractiveFailedAdRequest(this, InneractiveErrorCode.NO_FILL); }
        });
    }
}
