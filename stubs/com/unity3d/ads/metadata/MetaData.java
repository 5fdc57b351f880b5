// Stand-in for the Unity Ads SDK, not the SDK: only what UnityAdsNetwork calls, with no network.
package com.unity3d.ads.metadata;

import android.content.Context;

public class MetaData
{
    public MetaData(Context context) { }

    /**
     * Stores nothing here, unlike Unity Ads, which keeps the value for commit.
     */
    public void set(String key, Object value) { }

    public void commit() { }
}
