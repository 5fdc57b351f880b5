// Stand-in for the Meta Audience Network SDK, not the SDK: only what FacebookNetwork calls, with no network.
package com.facebook.ads;

import android.content.Context;

import standin.MainLooper;

/** Initialising always succeeds. */
public class AudienceNetworkAds
{
    public interface InitListener
    {
        void onInitialized(InitResult result);
    }

    /**
     * The result here is always a fixed success; the SDK's result can report failure through
     * isSuccess.
     */
    public static class InitResult
    {
        public String getMessage() { return "initialized"; }
    }

    public static class InitSettingsBuilder
    {
        private InitListener listener;

        public InitSettingsBuilder withInitListener(InitListener listener)
        {
            this.listener = listener;
            return this;
        }

        public InitSettingsBuilder withMediationService(String mediationService) { return this; }

        public void initialize()
        {
            MainLooper.Post(() -> listener.onInitialized(new InitResult()));
        }
    }

    public static InitSettingsBuilder buildInitSettings(Context context) { return new InitSettingsBuilder(); }
}
