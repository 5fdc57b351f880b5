/*
 * Plain data holder whose public fields describe one waterfall report entry; it has no methods,
 * defaults or validation.
 */
package com.cybetix.almadaplugin.Data.WaterfallReporting;

public class WaterfallReportRequestData
{
    public String type;
    public String result;
    public String adRequestId;
    public String adNetworkId;
    public String waterfallId;
    public int duration;

    public String noFillReason;
    public String originalAdRequestId;
}
