/*
 * Gson-shaped model of an ad server response: a request id, a waterfall checksum and a list of
 * waterfall items. Each item holds a price, a type, an optional bid and a network config whose
 * identifier may sit in any of several fields, either at the top level or in a nested placement.
 * rawWaterfall keeps items as untyped maps, so a caller can look one up by id and read keys that
 * the typed classes do not model.
 */
package com.cybetix.almadaplugin.Data;

import com.google.gson.JsonObject;
import com.google.gson.internal.LinkedTreeMap;

import java.util.List;
import java.util.Map;

public class AdResponseData
{
    public class Config
    {
        public String placement_reference_id;
        public String ad_space_id;
        public String ad_unit_id;
        public String placement_id;
        public float cpm_price;
        public Placement placement;
        public boolean is_active;
        public float timeout;
        public String ad_location;
        public String zone_id;
        public String slot_id;
        public String instance_id;
        public String unit_id;
        
        // Returns the first non-empty identifier, in order of priority
        public String GetId()
        {
            // Each step assigns only while id is still null or empty. For example, with
            // placement_reference_id empty and ad_space_id set to "X", the result is "X" and later
            // fields are ignored. If no field holds a value, the result is null or the last empty
            // string assigned.
            String id = null;
            if (id == null || id.isEmpty()) id = placement_reference_id;
            if (id == null || id.isEmpty()) id = ad_space_id;
            if (id == null || id.isEmpty()) id = ad_unit_id;
            if (id == null || id.isEmpty()) id = placement_id;
            // Nested placement fields are read only when placement exists, and they are
            // interleaved with the top-level fields in the priority order.
            if (id == null || id.isEmpty()) if (placement != null) { id = placement.slot_uuid; }
            if (id == null || id.isEmpty()) if (placement != null) { id = placement.placement_reference_id; }
            if (id == null || id.isEmpty()) if (placement != null) { id = placement.ad_space_id; }
            if (id == null || id.isEmpty()) id = ad_location;
            if (id == null || id.isEmpty()) if (placement != null) { id = placement.ad_location; }
            if (id == null || id.isEmpty()) id = zone_id;
            if (id == null || id.isEmpty()) id = slot_id;
            if (id == null || id.isEmpty()) id = instance_id;
            if (id == null || id.isEmpty()) if (placement != null) { id = placement.placement_id; }
            if (id == null || id.isEmpty()) if (placement != null) { id = placement.ad_unit_id; }
    
            return id;
        }
        
        /**
         * Falls back to placement.unit_id only when unit_id is null or empty and there is a placement.
         */
        public String GetUnitId()
        {
            // Unlike GetId, there is only one fallback, so the result can still be null or empty.
            String unitId = unit_id;
            if ((unitId == null || unitId.isEmpty()) && placement != null)
            {
                unitId = placement.unit_id;
            }
    
            return unitId;
        }
    }
    
    public class Placement
    {
        public String unit_id;
        public String placement_id;
        public String ad_space_id;
        public String ad_unit_id;
        public String ad_location;
        public String slot_uuid;
        public String placement_reference_id;
    }
    
    public class Bid
    {
        public String id;
        public float price;
        public String burl;
        public String lurl;
        public String nurl;
        public String adm; // ad markup
        public String impid;
    }
    
    public class Waterfall
    {
        public String id;
        public float price;
        public String type;
        public Bid bid;
        public String ad_network_id;
        public boolean banner_auto_refresh;
        public boolean must_show;
        public boolean waterfall_second_auction;
        public boolean cached_ad;
        public String original_ads_request_id;
        public int auction_loop_index;
        /**
         * Kept as a raw Gson JsonObject tree, so its structure is not checked by any typed class.
         */
        public JsonObject bid_response;
        public Config  config;
    }
    
    public String ads_request_id;
    public String waterfall_checksum;
    public List<Waterfall> waterfall;
    /**
     * When Gson fills a List<Object> from JSON objects, each element is a LinkedTreeMap, which the
     * lookup below depends on.
     */
    public List<Object> rawWaterfall;

    /**
     * Scans the list in order and returns the first item whose "id" equals waterfallId. Returns
     * null if the list is null or nothing matches.
     */
    public Map<String, Object> GetRawWaterfallWithWaterfallId(String waterfallId)
    {
        if (rawWaterfall == null) return null;
        // The double cast gets past the generic types; an element that is not a LinkedTreeMap
        // throws ClassCastException here.
        for (LinkedTreeMap item : (List<LinkedTreeMap>)(List)rawWaterfall)
        {
            // Each item must carry an id: a missing one makes get return null, and the equals call
            // then throws. Because Gson reads JSON numbers as Double, a numeric id never equals
            // the String argument.
            if (item.get("id").equals(waterfallId))
            {
                return item;
            }
        }

        return null;
    }
}
