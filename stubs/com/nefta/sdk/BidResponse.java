// Stand-in for the Nefta SDK, not the SDK: only what NeftaNetwork calls, with no network.
package com.nefta.sdk;

public class BidResponse
{
    BidResponse() { }
}
