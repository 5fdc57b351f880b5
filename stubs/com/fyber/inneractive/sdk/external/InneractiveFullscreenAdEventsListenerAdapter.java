// Stand-in for the Fyber Marketplace (DT Exchange) SDK, not the SDK: only what FyberNetwork calls, with no network.
package com.fyber.inneractive.sdk.external;

public class InneractiveFullscreenAdEventsListenerAdapter
{
    public void onAdImpression(InneractiveAdSpot spot) { }
    public void onAdClicked(InneractiveAdSpot spot) { }
    public void onAdEnteredErrorState(InneractiveAdSpot spot, InneractiveUnitController.AdDisplayError error) { }
    public void onAdDismissed(InneractiveAdSpot spot) { }
}
