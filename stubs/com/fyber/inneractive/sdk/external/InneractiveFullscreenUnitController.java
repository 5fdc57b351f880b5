// Stand-in for the Fyber Marketplace (DT Exchange) SDK, not the SDK: only what FyberNetwork calls, with no network.
package com.fyber.inneractive.sdk.external;

import android.app.Activity;

import standin.MainLooper;

/** Showing a loaded spot reports impression, reward (with a rewarded listener), then dismissed. */
public class InneractiveFullscreenUnitController extends InneractiveUnitController
{
    private InneractiveFullscreenAdEventsListenerAdapter eventsListener;
    private InneractiveFullScreenAdRewardedListener rewardedListener;

    public void setEventsListener(InneractiveFullscreenAdEventsListenerAdapter listener) { eventsListener = listener; }

    public void setRewardedListener(InneractiveFullScreenAdRewardedListener listener) { rewardedListener = listener; }

    /**
     * Ignores the controller here; the real SDK uses it to run the ad's video.
     */
    public void addContentController(InneractiveFullscreenVideoContentController controller) { }

    public void show(Activity activity)
    {
        final InneractiveAdSpot shown = spot;
        if (shown == null || !shown.loaded)
        {
            MainLooper.Post(() -> eventsListener.onAdEnteredErrorState(shown, new AdDisplayError("ad not ready")));
            return;
        }
        shown.loaded = false;
        // All events fire back to back, without waiting for the user to close.
        MainLooper.Post(() -> eventsListener.onAdImpression(shown));
        if (rewardedListener != null) { MainLooper.Post(() -> rewardedListener.onAdRewarded(shown)); }
        MainLooper.Post(() -> eventsListener.onAdDismissed(shown));
    }
}
