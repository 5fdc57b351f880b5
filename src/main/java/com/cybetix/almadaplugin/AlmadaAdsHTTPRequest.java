/*
 * Builds the JSON body of one ads request on the caller's thread, then posts it from an AsyncTask
 * through HTTPRequestsManager, which delivers the outcome on the main looper. A server answer,
 * good or bad, reaches the caller's callbacks once and resets the shared retryDelay. A timeout
 * reaches neither callback; instead a fresh task re-sends the very same body after the grown
 * delay. Because the body is built only once, a retry still carries the caches and ECPM lists as
 * they were at the first send.
 */
package com.cybetix.almadaplugin;

import android.os.AsyncTask;
import android.os.Handler;

import com.google.gson.Gson;
import com.cybetix.almadaplugin.Data.AdNetworkData;
import com.cybetix.almadaplugin.Data.AdPlacementData;
import com.cybetix.almadaplugin.Data.AdResponseData;
import com.cybetix.almadaplugin.Data.AdsRequestData;
import com.cybetix.almadaplugin.Managers.CacheManager;
import com.cybetix.almadaplugin.Managers.HistoricalECPMsManager;
import com.cybetix.almadaplugin.Utility.AlmadaLogger;
import com.cybetix.almadaplugin.Utility.HTTPRequestsManager;
import com.cybetix.almadaplugin.Utility.UtilityClass;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Asks the server for the waterfall of one ad unit. The request carries the unit, the app, the
 * user, each network's bidding placements with their bidder tokens, the preloaded and cached ads
 * and the unit's ECPM history. Timeouts retry on their own.
 */
public class AlmadaAdsHTTPRequest
{
    /**
     * For a request that gets a server answer, exactly one of these runs, always on the main
     * looper; a request that keeps timing out calls neither.
     */
    public interface IAdsResponseCallbacks
    {
        void onSuccess(AdResponseData adResponse);
        void onFailure(String errorMessage);
    }

    /**
     * Seconds to wait before the next retry, shared by every ads request: 10, 20, 30 and so on,
     * capped at 60. Any server response resets it to 0.
     */
    private static int retryDelay = 0;

    /**
     * cacheManager and historicalECPMsManager are dereferenced unconditionally, while placements
     * may be null; AsyncTask.execute is meant to be called on the main thread.
     */
    public static void SendAdRequest(AdsRequestData adsRequestData, ArrayList<AdNetworkData> placements, IAdsResponseCallbacks callbacks,
                                     CacheManager cacheManager, HistoricalECPMsManager historicalECPMsManager)
    {
        // The body is built here, on the calling thread, where the caches and the ECPM history are
        // changed.
        new AlmadaAdsRequestTask(BuildRequestBody(adsRequestData, placements, cacheManager, historicalECPMsManager), callbacks).execute();
    }

    /**
     * Nests the data as maps and lists so that Gson writes them as JSON objects and arrays. A null
     * placements list gives an empty ad_networks array, and a network with null placements still
     * appears, with an empty placements array: two networks holding 3 and 0 placements give two
     * entries with 3 and 0 items.
     */
    private static Map<String, Object> BuildRequestBody(AdsRequestData adsRequestData, ArrayList<AdNetworkData> placements,
                                                        CacheManager cacheManager, HistoricalECPMsManager historicalECPMsManager)
    {
        Map<String, Object> user = new HashMap<>();
        user.put("id", adsRequestData.UserID);
        // Three-letter ISO country code of the device's default locale, for example "DEU" for
        // Germany.
        user.put("country", UtilityClass.GetInstance().GetThreeDigitCountryCode());

        List<Map<String, Object>> adNetworks = new ArrayList<>();
        if (placements != null)
        {
            for (AdNetworkData adNetworkData : placements)
            {
                List<Map<String, Object>> networkPlacements = new ArrayList<>();
                if (adNetworkData.placements != null)
                {
                    for (AdPlacementData placement : adNetworkData.placements)
                    {
                        Map<String, Object> networkPlacement = new HashMap<>();
                        networkPlacement.put("placement_id", placement.placementId);
                        networkPlacement.put("unit_id", placement.unitId);
                        networkPlacement.put("bid_token", placement.bidToken);
                        networkPlacements.add(networkPlacement);
                    }
                }

                Map<String, Object> adNetwork = new HashMap<>();
                adNetwork.put("ad_network_id", adNetworkData.adNetworkId);
                adNetwork.put("placements", networkPlacements);
                adNetworks.add(adNetwork);
            }
        }

        Map<String, Object> body = new HashMap<>();
        body.put("ad_unit_id", adsRequestData.AdUnitID);
        body.put("ad_type", adsRequestData.AdType);
        body.put("app_id", adsRequestData.AppID);
        body.put("user", user);
        body.put("preloaded_ads", adsRequestData.PreloadedAds);
        body.put("ad_networks", adNetworks);
        body.put("cached_ads", cacheManager.GetAllCachedAdsRaw(adsRequestData.AdUnitID));
        // Copies, as the lists go on growing on this thread while the request is sent
        ArrayList sessionECPMs = historicalECPMsManager.GetCurrentSessionECPMs(adsRequestData.AdUnitID);
        ArrayList historicalECPMs = historicalECPMsManager.GetHistoricalECPMs(adsRequestData.AdUnitID);
        // A null list from the manager is passed on as null, not as an empty copy.
        body.put("session_ecpms", sessionECPMs == null ? null : new ArrayList<Object>(sessionECPMs));
        body.put("historical_ecpms", historicalECPMs == null ? null : new ArrayList<Object>(historicalECPMs));
        return body;
    }

    /**
     * Holds the finished body so a retry can re-send it unchanged; the task returns nothing and
     * does all its work in doInBackground.
     */
    private static class AlmadaAdsRequestTask extends AsyncTask<Void, Void, Void>
    {
        private final Map<String, Object> body;
        private final IAdsResponseCallbacks callbacks;

        AlmadaAdsRequestTask(Map<String, Object> body, IAdsResponseCallbacks callbacks)
        {
            this.body = body;
            this.callbacks = callbacks;
        }

        @Override
        protected Void doInBackground(Void... voids)
        {
            // The URL is looked up on every run, so a retry uses the server address that is
            // current at that moment.
            String url = UtilityClass.GetInstance().GetUrlBasedOnEnvironment("ads/ads-request/");

            // SendHTTPRequest blocks this background thread until the exchange ends, then posts
            // the chosen callback to the main looper, so the three methods below run on the main
            // thread.
            HTTPRequestsManager.SendHTTPRequest(url, "POST", UtilityClass.GetInstance().GetCommonHeadersForHTTPRequests(), body, new HTTPRequestsManager.IRequestCallback()
            {
                @Override
                public void onSuccess(String response)
                {
                    AlmadaLogger.GetInstance().Log("[ALMADA] Ads response: " + response);
                    // A server answer ends a run of timeouts, so the next timeout waits 10 seconds
                    // again.
                    retryDelay = 0;

                    Gson gson = new Gson();
                    // The typed parse and the untyped one below read the same string; a body
                    // without a waterfall key leaves rawWaterfall null.
                    AdResponseData adResponse = gson.fromJson(response, AdResponseData.class);
                    // The same waterfall, untyped: its items are maps and their prices Doubles.
                    adResponse.rawWaterfall = (List<Object>) gson.fromJson(response, Map.class).get("waterfall");
                    callbacks.onSuccess(adResponse);
                }

                @Override
                public void onFailure(int responseCode, String errorMessage)
                {
                    AlmadaLogger.GetInstance().Log("[ALMADA] Ads request failed: " + responseCode + " " + errorMessage);
                    retryDelay = 0;
                    callbacks.onFailure(errorMessage);
                }

                @Override
                public void OnTimeout()
                {
                    // Grows by 10 per timeout, 0 to 10, 10 to 20 and so on up to 60, then stays at
                    // 60. The counter is shared, so a timeout in another ads request also
                    // lengthens this wait.
                    retryDelay = Math.min(retryDelay + 10, 60);
                    AlmadaLogger.GetInstance().Log("[ALMADA] Ads request timed out, retrying in " + retryDelay + " seconds");

                    // This runs on the main looper, so the no-argument Handler binds to it and the
                    // new task is executed from the main thread.
                    new Handler().postDelayed(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            // A new task is needed because an AsyncTask can be executed only once;
                            // it carries the same body and callbacks.
                            new AlmadaAdsRequestTask(body, callbacks).execute();
                        }
                    }, (long) retryDelay * 1000);
                }
            });

            return null;
        }
    }
}
