/*
 * Plain holder whose fields the ads request builder writes as placement_id, unit_id and bid_token.
 */
package com.cybetix.almadaplugin.Data;

/**
 * One bidding placement of an ad network, sent with the ads request together with its bidder
 * token.
 */
public class AdPlacementData
{
    public String unitId;
    public String placementId;
    public String bidToken;
}
