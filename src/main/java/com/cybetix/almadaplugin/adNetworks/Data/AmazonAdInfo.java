/*
 * Three public mutable fields with no constructor, checks or defaults, so a new instance starts
 * with every field null.
 */
package com.cybetix.almadaplugin.adNetworks.Data;

import java.util.Map;

/**
 * One preloaded Amazon bid: its slot, the mediation hints that fetch its creative, and the bid as
 * it is sent with the ads request.
 */
public class AmazonAdInfo
{
    public String slotUUID;
    public String mediationHints;
    public Map<String, Object> adResponse;
}
