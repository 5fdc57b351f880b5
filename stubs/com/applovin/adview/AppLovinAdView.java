// Stand-in for the AppLovin SDK, not the SDK: only what AppLovinNetwork calls, with no network.
package com.applovin.adview;

import android.content.Context;
import android.widget.FrameLayout;

import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdSize;
import com.applovin.sdk.AppLovinSdk;

import standin.MainLooper;

/** A banner: loads the zone's ad and, once loaded, displays it. */
public class AppLovinAdView extends FrameLayout
{
    private final AppLovinSdk sdk;
    private final String zoneId;
    private AppLovinAdLoadListener loadListener;
    private AppLovinAdDisplayListener displayListener;

    /**
     * The size is ignored here; the real view lays the banner out to it.
     */
    public AppLovinAdView(AppLovinSdk sdk, AppLovinAdSize size, String zoneId, Context context)
    {
        super(context);
        this.sdk = sdk;
        this.zoneId = zoneId;
    }

    public void setAdLoadListener(AppLovinAdLoadListener listener) { loadListener = listener; }
    public void setAdDisplayListener(AppLovinAdDisplayListener listener) { displayListener = listener; }
    public void setAdClickListener(AppLovinAdClickListener listener) { } // no user clicks here

    public void loadNextAd()
    {
        sdk.getAdService().loadNextAdForZoneId(zoneId, new AppLovinAdLoadListener()
        {
            @Override
            public void adReceived(final AppLovinAd ad)
            {
                if (loadListener != null) { loadListener.adReceived(ad); }
                MainLooper.Post(() -> { if (displayListener != null) { displayListener.adDisplayed(ad); } });
            }

            @Override
            public void failedToReceiveAd(int errorCode)
            {
                if (loadListener != null) { loadListener.failedToReceiveAd(errorCode); }
            }
        });
    }

    public void destroy()
    {
        loadListener = null;
        displayListener = null;
    }
}
