// Stand-in for the Vungle (Liftoff Monetize) SDK, not the SDK: only what VungleNetwork calls, with no network.
package com.vungle.ads;

public class AdConfig
{
}
