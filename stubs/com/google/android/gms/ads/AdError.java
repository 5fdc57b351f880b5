// Stand-in for the Google Mobile Ads SDK (AdMob and Ad Manager), not the SDK: only what the Google adapters call, with no network.
package com.google.android.gms.ads;

public class AdError
{
    /**
     * Stored but not readable here; the real class has getCode.
     */
    private final int code;
    private final String message;

    public AdError(int code, String message)
    {
        this.code = code;
        this.message = message;
    }

    public String getMessage() { return message; }
}
