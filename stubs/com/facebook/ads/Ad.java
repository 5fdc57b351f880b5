// Stand-in for the Meta Audience Network SDK, not the SDK: only what FacebookNetwork calls, with no network.
package com.facebook.ads;

public interface Ad
{
    String getPlacementId();
}
