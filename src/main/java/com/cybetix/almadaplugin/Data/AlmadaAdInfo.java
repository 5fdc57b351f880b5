package com.cybetix.almadaplugin.Data;

/**
 * Flat record of one ad's details, passed to the ad callbacks. Every value, including ecpm and
 * revenue, is stored as a String.
 */
public class AlmadaAdInfo
{
    public String adUnit;
    public String adUnitName;
    public String adsRequestId;
    public String abTestId;
    public String abTestGroupAppId;
    public String ecpm;
    public String revenue;
    public String adFormat;
    public String adNetwork;
    public String waterfallHash;
    public String waterfallItemId;
    public String placement;
    public String country;
}
