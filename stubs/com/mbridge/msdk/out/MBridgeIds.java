// Stand-in for the Mintegral (MBridge) SDK, not the SDK: only what MintegralNetwork calls, with no network.
package com.mbridge.msdk.out;

public class MBridgeIds
{
    private final String placementId;
    private final String unitId;

    public MBridgeIds(String placementId, String unitId)
    {
        this.placementId = placementId;
        this.unitId = unitId;
    }

    public String getUnitId() { return unitId; }
}
