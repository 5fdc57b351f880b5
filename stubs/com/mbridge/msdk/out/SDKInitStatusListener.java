// Stand-in for the Mintegral (MBridge) SDK, not the SDK: only what MintegralNetwork calls, with no network.
package com.mbridge.msdk.out;

public interface SDKInitStatusListener
{
    void onInitSuccess();
    void onInitFail(String error);
}
