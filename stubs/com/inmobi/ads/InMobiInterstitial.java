// Stand-in for the InMobi SDK, not the SDK: only what InMobiNetwork calls, with no network.
package com.inmobi.ads;

import android.content.Context;

import com.inmobi.ads.listeners.InterstitialAdEventListener;

import java.util.HashMap;

import standin.MainLooper;

/**
 * Loads a bid's markup for a placement (placement ids are positive numbers): both there fill,
 * else NO_FILL. Showing reports displayed, impression, rewards unlocked (which only a rewarded
 * placement's listener acts on), then dismissed.
 */
public class InMobiInterstitial
{
    private final long placementId;
    private final InterstitialAdEventListener listener;
    private boolean loaded;

    public InMobiInterstitial(Context context, long placementId, InterstitialAdEventListener listener)
    {
        this.placementId = placementId;
        this.listener = listener;
    }

    public void load(byte[] adMarkup)
    {
        loaded = placementId > 0 && adMarkup.length > 0;
        MainLooper.Post(() ->
        {
            if (loaded) { listener.onAdLoadSucceeded(this, new AdMetaInfo()); }
            else { listener.onAdLoadFailed(this, new InMobiAdRequestStatus(InMobiAdRequestStatus.StatusCode.NO_FILL, "No fill")); }
        });
    }

    public void show()
    {
        if (!loaded) { MainLooper.Post(() -> listener.onAdDisplayFailed(this)); return; }
        loaded = false;
        // All events fire back to back; the real ad stays up until the user closes it.
        MainLooper.Post(() -> listener.onAdDisplayed(this, new AdMetaInfo()),
                () -> listener.onAdImpression(this),
                () -> listener.onRewardsUnlocked(this, new HashMap<>()),
                () -> listener.onAdDismissed(this));
    }
}
