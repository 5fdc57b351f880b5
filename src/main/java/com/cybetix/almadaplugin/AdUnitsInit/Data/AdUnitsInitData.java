/*
 * Gson target for the ad-units answer; AlmadaMediator.Init copies each unit's id and ad_type into
 * its type map.
 */
package com.cybetix.almadaplugin.AdUnitsInit.Data;

import java.util.List;

/**
 * The ad-units answer. Field names match the JSON keys.
 */
public class AdUnitsInitData
{
    public List<AdUnit> ad_units;

    public class AdUnit
    {
        public String id;
        public String ad_type;
    }
}
