/*
 * Fetches the app's init configuration. A background task POSTs the user's three-letter country
 * code and the stored A/B test ids to "ads/config/app/<appId>/init". It parses the JSON reply into
 * AppInitResponseData with Gson, stores any A/B ids the reply contains, and hands the data to the
 * callback. A 400 response clears the stored A/B ids and resends, up to MAX_RETRIES times. A
 * timeout resends after a delay that grows by 10 seconds, to at most 60. Both retry counters are
 * static, so all init requests share them.
 */
package com.cybetix.almadaplugin.InitRequest;

import android.os.AsyncTask;
import android.os.Handler;

import com.google.gson.Gson;
import com.cybetix.almadaplugin.Utility.AlmadaLogger;
import com.cybetix.almadaplugin.Utility.HTTPRequestsManager;
import com.cybetix.almadaplugin.Utility.UtilityClass;

import java.util.HashMap;
import java.util.Map;

/**
 * Class to handle App Init requests on Network.
 */
public class AlmadaInitHTTPRequest
{
    /**
     * Interface for networking callbacks.
     */
    public interface IAppInitRequestCallback
    {
        /**
         * Called when the request was successful.
         *
         * @param appInitResponseData The response data.
         */
        void OnSuccess(AppInitResponseData appInitResponseData);

        /**
         * Called when the request failed.
         *
         * @param errorMessage The error message.
         */
        void OnFailure(String errorMessage);
    }

    //region Async task to get the AlmadaAppInitResponseData from the Almada server
    public static void SendAppInitRequest(final String appId, final IAppInitRequestCallback callback)
    {
        // Every call, each retry included, builds a new task because an AsyncTask instance runs
        // only once.
        AppInitRequestTask task = new AppInitRequestTask(appId, callback);
        task.execute();
    }

    /**
     * Caps only the retries after 400 responses; timeouts are not counted against it.
     */
    private static final int MAX_RETRIES = 5;
    /**
     * Number of 400 retries made so far. It is set back to 0 only after a successful response.
     */
    private static int m_retryCount = 0;
    /**
     * Timeout backoff in seconds. It is reset to 0 after a success or any failure response.
     */
    private static int m_retryDelay = 0;
    private static class AppInitRequestTask extends AsyncTask<String, Void, Void>
    {
        private String appId;
        private IAppInitRequestCallback callback;

        public AppInitRequestTask(String _appId, IAppInitRequestCallback callback) {
            appId = _appId;
            this.callback = callback;
        }

        @Override
        protected Void doInBackground(String... args)
        {
            // appId is inserted into the path exactly as given.
            String url = UtilityClass.GetInstance().GetUrlBasedOnEnvironment("ads/config/app/" + appId + "/init");

            Map<String, String> headers = UtilityClass.GetInstance().GetCommonHeadersForHTTPRequests();
            // Test headers are added only in unit test mode and only when a non-empty init test
            // code is configured.
            if (UtilityClass.GetInstance().IsUnitTestModeActive() && UtilityClass.GetInstance().GetAppInitRequestHeader() != null && !UtilityClass.GetInstance().GetAppInitRequestHeader().isEmpty())
            {
                headers.put("x-test-fake", "true");
                headers.put("x-test-code", UtilityClass.GetInstance().GetAppInitRequestHeader());
            }

            AlmadaLogger.GetInstance().Log("[ALMADA] Init request url:" + url);

            // Missing or empty stored A/B ids are sent as "" rather than left out, so both keys
            // are always present in the user object.
            Map<String, String> user = new HashMap<>();
            user.put("country", UtilityClass.GetInstance().GetThreeDigitCountryCode());
            String abTestGroupIdFromPreferences = UtilityClass.GetInstance().GetAbTestGroupId();
            String abTestIdFromPreferences = UtilityClass.GetInstance().GetAbTestId();
            user.put("ab_test_group_app_id", (abTestGroupIdFromPreferences != null && !abTestGroupIdFromPreferences.isEmpty()) ? abTestGroupIdFromPreferences : "");
            user.put("ab_test_id", (abTestIdFromPreferences != null && !abTestIdFromPreferences.isEmpty()) ? abTestIdFromPreferences : "");

            Map<String, Object> body = new HashMap<>();
            body.put("user", user);

            HTTPRequestsManager.SendHTTPRequest(url, "POST", headers, body,  new HTTPRequestsManager.IRequestCallback() {
                @Override
                public void onSuccess(String jsonResponse)
                {
                    Gson gson = new Gson();
                    AlmadaLogger.GetInstance().Log("[ALMADA] Init response Json:" + jsonResponse);
                    // Gson fills AppInitResponseData by matching JSON keys to its snake_case field
                    // names; keys absent from the JSON leave their fields null, false or 0.
                    AppInitResponseData appInitResponseData = gson.fromJson(jsonResponse, AppInitResponseData.class);

                    // Stored ids are overwritten only when the reply carries them, so a reply
                    // without these keys keeps the previously stored values.
                    if (appInitResponseData.ab_test_group_app_id != null)
                    {
                        UtilityClass.GetInstance().SetAbTestGroupId(appInitResponseData.ab_test_group_app_id);
                    }

                    if (appInitResponseData.ab_test_id != null)
                    {
                        UtilityClass.GetInstance().SetAbTestId(appInitResponseData.ab_test_id);
                    }

                    // The callback runs before the counters are reset, so code inside it still
                    // sees the old counter values.
                    callback.OnSuccess(appInitResponseData);

                    // Resetting both counters means the next timeout waits 10 seconds again and
                    // the next run of 400s gets the full five retries.
                    m_retryDelay = 0;
                    m_retryCount = 0;
                }

                @Override
                public void onFailure(int responseCode, String errorMessage)
                {
                    AlmadaLogger.GetInstance().Log("[ALMADA] Init request failed: " + errorMessage);

                    // Trace: the first request returns 400 with the count at 0, so the count
                    // becomes 1 and the request is resent. This repeats until the sixth request,
                    // where the count is 5 and 5 < 5 fails, so OnFailure is called. That makes at
                    // most six requests in total.
                    if (responseCode == 400 && m_retryCount < MAX_RETRIES)
                    {
                        m_retryCount++;
                        // reset A/B test ids
                        UtilityClass.GetInstance().SetAbTestGroupId(null);
                        UtilityClass.GetInstance().SetAbTestId(null);

                        // try again without the stored A/B test ids
                        SendAppInitRequest(appId, callback);
                    }
                    else
                    {
                        // Reached for any non-400 code, or for a 400 once the retries are used up.
                        callback.OnFailure(errorMessage);
                    }

                    // Clearing the delay here means a later timeout starts its backoff from 10
                    // seconds again.
                    m_retryDelay = 0;
                }

                @Override
                public void OnTimeout()
                {
                    // Example: successive timeouts wait 10, 20, 30, 40, 50, then 60 seconds for
                    // every timeout after that.
                    m_retryDelay = Math.min(m_retryDelay + 10, 60);
                    AlmadaLogger.GetInstance().Log("[ALMADA] Init request failed, " + "retrying in " + m_retryDelay + " seconds");

                    // Retry the init request
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // The retry reuses the same appId and callback. The A/B ids are read
                            // again from storage when the new task runs.
                            SendAppInitRequest(appId, callback);
                        }
                    }, (long) m_retryDelay * 1000);
                }
            });

            // Returns null because results are delivered only through the callback.
            return null;
        }
    }
    //endregion
}
