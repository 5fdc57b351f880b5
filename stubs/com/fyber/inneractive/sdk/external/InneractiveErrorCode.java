// Stand-in for the Fyber Marketplace (DT Exchange) SDK, not the SDK: only what FyberNetwork calls, with no network.
package com.fyber.inneractive.sdk.external;

public enum InneractiveErrorCode
{
    /**
     * Only NO_FILL here; the real enum has more codes.
     */
    NO_FILL
}
