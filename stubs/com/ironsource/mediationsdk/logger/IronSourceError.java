// Stand-in for the ironSource SDK, not the SDK: only what IronSourceNetwork calls, with no network.
package com.ironsource.mediationsdk.logger;

public class IronSourceError
{
    /** The SDK's code for an instance with no ad. */
    public static final int ERROR_CODE_NO_ADS_TO_SHOW = 509;

    private final int errorCode;
    private final String errorMessage;

    public IronSourceError(int errorCode, String errorMessage)
    {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public String getErrorMessage() { return errorMessage; }

    @Override
    public String toString() { return errorCode + ": " + errorMessage; }
}
