// Stand-in for the Smaato SDK, not the SDK: only what SmaatoNetwork calls, with no network.
package com.smaato.sdk.iahb;

public class InAppBid
{
    final String json;

    private InAppBid(String json) { this.json = json; }

    public static InAppBid create(String json) { return new InAppBid(json); }
}
