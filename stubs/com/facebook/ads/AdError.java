// Stand-in for the Meta Audience Network SDK, not the SDK: only what FacebookNetwork calls, with no network.
package com.facebook.ads;

public class AdError
{
    public static final AdError NO_FILL = new AdError("No fill");

    /**
     * This stub has no error code; the Audience Network AdError also has getErrorCode.
     */
    private final String errorMessage;

    private AdError(String errorMessage) { this.errorMessage = errorMessage; }

    public String getErrorMessage() { return errorMessage; }
}
