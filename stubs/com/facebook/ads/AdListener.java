// Stand-in for the Meta Audience Network SDK, not the SDK: only what FacebookNetwork calls, with no network.
package com.facebook.ads;

public interface AdListener
{
    void onError(Ad ad, AdError error);
    void onAdLoaded(Ad ad);
    void onAdClicked(Ad ad);
    void onLoggingImpression(Ad ad);
}
