// Stand-in for the Nefta SDK, not the SDK: only what NeftaNetwork calls, with no network.
package com.nefta.sdk;

public class Placement
{
    public enum Types
    {
        Interstitial,
        RewardedVideo,
        Banner
    }

    public final String _id;
    public final Types _type;

    Placement(String id, Types type)
    {
        _id = id;
        _type = type;
    }
}
