// Stand-in for the Mintegral (MBridge) SDK, not the SDK: only what MintegralNetwork calls, with no network.
package com.mbridge.msdk;

import android.content.Context;

import com.mbridge.msdk.out.SDKInitStatusListener;

import java.util.HashMap;
import java.util.Map;

import standin.MainLooper;

/** Initialising always succeeds. */
public class MBridgeSDK
{
    /**
     * Consent and privacy settings are dropped here; the SDK's versions record them.
     */
    public void setUserPrivateInfoType(Context context, String key, int value) { }

    public void setConsentStatus(Context context, int status) { }

    public Map<String, String> getMBConfigurationMap(String appId, String appKey)
    {
        Map<String, String> configuration = new HashMap<>();
        configuration.put("appId", appId);
        configuration.put("appKey", appKey);
        return configuration;
    }

    public void init(Map<String, String> configuration, Context context, final SDKInitStatusListener listener)
    {
        MainLooper.Post(listener::onInitSuccess);
    }
}
