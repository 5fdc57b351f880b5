// Stand-in for the Vungle (Liftoff Monetize) SDK, not the SDK: only what VungleNetwork calls, with no network.
package com.vungle.ads;

public class VunglePrivacySettings
{
    /**
     * Records nothing here, unlike Vungle, which stores the consent status.
     */
    public static void setGDPRStatus(boolean optedIn, String consentMessageVersion) { }
}
