// Stand-in for the Fyber Marketplace (DT Exchange) SDK, not the SDK: only what FyberNetwork calls, with no network.
package com.fyber.inneractive.sdk.external;

/** Shows the ad of the spot it was added to. */
public abstract class InneractiveUnitController
{
    public static class AdDisplayError
    {
        private final String message;

        AdDisplayError(String message) { this.message = message; }

        @Override
        public String toString() { return message; }
    }

    InneractiveAdSpot spot;
}
