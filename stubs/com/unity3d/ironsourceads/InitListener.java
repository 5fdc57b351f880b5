// Stand-in for the ironSource SDK, not the SDK: only what IronSourceNetwork calls, with no network.
package com.unity3d.ironsourceads;

import com.ironsource.mediationsdk.logger.IronSourceError;

public interface InitListener
{
    void onInitSuccess();
    void onInitFailed(IronSourceError error);
}
