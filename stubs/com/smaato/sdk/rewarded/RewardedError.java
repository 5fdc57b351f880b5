// Stand-in for the Smaato SDK, not the SDK: only what SmaatoNetwork calls, with no network.
package com.smaato.sdk.rewarded;

public enum RewardedError
{
    NO_AD_AVAILABLE,
    AD_UNLOADED
}
