// Stand-in for the Chartboost SDK, not the SDK: only what ChartBoostNetwork calls, with no network.
package com.chartboost.sdk.privacy.model;

public class GDPR
{
    public enum GDPR_CONSENT
    {
        BEHAVIORAL,
        NON_BEHAVIORAL
    }

    /**
     * The consent is ignored here, unlike the Chartboost class, which keeps it.
     */
    public GDPR(GDPR_CONSENT consent) { }
}
