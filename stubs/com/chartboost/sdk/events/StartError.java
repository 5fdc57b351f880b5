// Stand-in for the Chartboost SDK, not the SDK: only what ChartBoostNetwork calls, with no network.
package com.chartboost.sdk.events;

public class StartError
{
    private final int code;

    public StartError(int code) { this.code = code; }

    public int getCode() { return code; }
}
