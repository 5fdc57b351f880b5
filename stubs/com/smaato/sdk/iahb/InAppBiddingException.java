// Stand-in for the Smaato SDK, not the SDK: only what SmaatoNetwork calls, with no network.
package com.smaato.sdk.iahb;

public class InAppBiddingException extends Exception
{
    public InAppBiddingException(String message) { super(message); }
}
