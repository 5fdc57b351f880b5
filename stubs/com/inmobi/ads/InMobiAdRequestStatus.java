// Stand-in for the InMobi SDK, not the SDK: only what InMobiNetwork calls, with no network.
package com.inmobi.ads;

public class InMobiAdRequestStatus
{
    public enum StatusCode
    {
        /**
         * The real enum has many more status codes.
         */
        NO_FILL
    }

    private final StatusCode statusCode;
    private final String message;

    InMobiAdRequestStatus(StatusCode statusCode, String message)
    {
        this.statusCode = statusCode;
        this.message = message;
    }

    public StatusCode getStatusCode() { return statusCode; }
    public String getMessage() { return message; }
}
