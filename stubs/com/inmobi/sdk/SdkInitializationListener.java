// Stand-in for the InMobi SDK, not the SDK: only what InMobiNetwork calls, with no network.
package com.inmobi.sdk;

public interface SdkInitializationListener
{
    /** error is null on success. */
    void onInitializationComplete(Error error);
}
