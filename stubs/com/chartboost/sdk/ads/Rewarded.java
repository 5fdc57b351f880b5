// Stand-in for the Chartboost SDK, not the SDK: only what ChartBoostNetwork calls, with no network.
package com.chartboost.sdk.ads;

import com.chartboost.sdk.callbacks.RewardedCallback;
import com.chartboost.sdk.events.DismissEvent;
import com.chartboost.sdk.events.ImpressionEvent;
import com.chartboost.sdk.events.RewardEvent;
import com.chartboost.sdk.events.ShowError;
import com.chartboost.sdk.events.ShowEvent;

import standin.MainLooper;

/** Showing a cached rewarded ad reports requested, shown, impression, reward, then dismiss; one that is not cached reports a show error. */
public class Rewarded implements Ad
{
    private final String location;
    private final RewardedCallback callback;
    private boolean cached;

    public Rewarded(String location, RewardedCallback callback, Object mediation)
    {
        this.location = location;
        this.callback = callback;
    }

    public void cache() { cached = Ad.Cache(this, location, null, callback); }

    public void cache(String adMarkup) { cached = Ad.Cache(this, location, adMarkup, callback); }

    /**
     * Nothing is displayed in this stub; the Chartboost SDK shows the rewarded ad full screen.
     */
    public void show()
    {
        if (!cached) { MainLooper.Post(() -> callback.onAdShown(new ShowEvent(this), new ShowError())); return; }
        cached = false;
        MainLooper.Post(() -> callback.onAdRequestedToShow(new ShowEvent(this)),
                () -> callback.onAdShown(new ShowEvent(this), null),
                () -> callback.onImpressionRecorded(new ImpressionEvent(this)),
                () -> callback.onRewardEarned(new RewardEvent(this)),
                () -> callback.onAdDismiss(new DismissEvent(this)));
    }
}
