// Stand-in for the Chartboost SDK, not the SDK: only what ChartBoostNetwork calls, with no network.
package com.chartboost.sdk.callbacks;

import com.chartboost.sdk.events.DismissEvent;

public interface InterstitialCallback extends AdCallback
{
    void onAdDismiss(DismissEvent event);
}
