/*
 * Gson target for the init reply, with field names matching the JSON keys. Nested classes describe
 * each ad network, its ad units, the per-unit placement configs, and the network's bidding
 * credentials. Two helpers each pick one identifier from several optional fields, each with its
 * own fallback order. Any field missing from the JSON stays null, false or 0.
 */
package com.cybetix.almadaplugin.InitRequest;

import java.util.List;

/**
 * The response data from the app init request.
 */
public class AppInitResponseData
{
    public String id;
    public String name;
    public String bundle_id;

    public int ad_networks_init_timeout;
    public boolean test_mode;

    public String ab_test_group_app_id;
    public String ab_test_id;

    public List<AdNetwork> ad_networks;

    //region AdNetwork Data
    public class AdNetwork
    {
        public String ad_network_id;
        public List<AdUnit> ad_units;

        public BiddingAppConfig bidding_app_config;
    }

    public class BiddingAppConfig
    {
        public String account_id;
        public String app_key;
        public String publisher_id;
        public String sdk_key;
        public String game_id;
        public String app_id;
        public String app_signature;

        public boolean enable_bid_caching;
        public boolean zero_impact_preload;

        /**
         * Returns the first non-null, non-empty value in this order: publisher_id, app_key,
         * app_signature, sdk_key, game_id, account_id. It returns null if all of them are missing.
         * adNetworkName must be non-null whenever publisher_id or app_key is set, because it is
         * then dereferenced.
         */
        public String GetAppKey(String adNetworkName)
        {
            String appKey = publisher_id;
            if (appKey == null || appKey.isEmpty())
            {
                appKey = app_key;
            }
            // For "chartboost" the earlier choice is replaced by app_signature. For example,
            // app_key "K" with app_signature "S" yields "S". If app_signature is empty, the search
            // continues with sdk_key.
            if ((appKey == null || appKey.isEmpty()) || (adNetworkName.equals("chartboost")))
            {
                appKey = app_signature;
            }
            if (appKey == null || appKey.isEmpty())
            {
                appKey = sdk_key;
            }
            if (appKey == null || appKey.isEmpty())
            {
                appKey = game_id;
            }
            if (appKey == null || appKey.isEmpty())
            {
                appKey = account_id;
            }
            return appKey;
        }
    }

    public class AdUnit
    {
        public String id;
        public String ad_type;
        public List<BiddingPlacementsConfigs> bidding_placements_configs;
        public BannerConfig banner_config;

        public float percentage_uplift;
        public float waterfall_placement_threshold;

        public int max_cached_items;
    }

    public class BiddingPlacementsConfigs
    {
        public String placement_id;
        public String unit_id;
        public String ad_unit_id;
        public String ad_space_id;
        public String slot_uuid;
        public String ad_location;
        public String placement_reference_id;

        /**
         * Returns the first non-null value in this order: placement_reference_id, ad_space_id,
         * slot_uuid, ad_location, placement_id, ad_unit_id. Unlike GetAppKey, an empty string
         * counts as present. unit_id is never considered here, and the result is null when all are
         * null.
         */
        public String GetPlacementId()
        {
            String placementId = placement_reference_id;
            if (placementId == null)
            {
                placementId = ad_space_id;
            }
            if (placementId == null)
            {
                placementId = slot_uuid;
            }
            if (placementId == null)
            {
                placementId = ad_location;
            }
            if (placementId == null)
            {
                placementId = placement_id;
            }
            if (placementId == null)
            {
                placementId = ad_unit_id;
            }

            return placementId;
        }

        public String GetUnitId()
        {
            return unit_id;
        }
    }

    public class BannerConfig
    {
        public int refresh_interval;
    }

    //endregion
}
