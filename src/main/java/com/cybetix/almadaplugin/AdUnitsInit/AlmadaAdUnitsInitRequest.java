/*
 * Fetches an app's ad-unit configuration with a GET request run on an AsyncTask. A successful JSON
 * body is parsed into AdUnitsInitData with Gson and handed to the caller's callbacks, and a
 * failure body is passed on as is. A timeout schedules a fresh request after a delay that grows
 * with each timeout, using one static delay shared by every request in the process.
 */
package com.cybetix.almadaplugin.AdUnitsInit;

import android.os.AsyncTask;
import android.os.Handler;

import com.google.gson.Gson;
import com.cybetix.almadaplugin.AdUnitsInit.Data.AdUnitsInitData;
import com.cybetix.almadaplugin.Utility.AlmadaLogger;
import com.cybetix.almadaplugin.Utility.HTTPRequestsManager;
import com.cybetix.almadaplugin.Utility.UtilityClass;

public class AlmadaAdUnitsInitRequest
{
    /**
     * Seconds to wait before the next retry. It is static, so timeouts from any request add up:
     * 10, 20, 30, 40, 50, then 60 for the sixth and later ones.
     */
    private static int retryDelay = 0;
    
    public static void SendAdUnitsInitRequest(String appId, IAlmadaAdUnitsInitResponseCallbacks initAdUnitsCallbacks)
    {
        new AlmadaAdUnitsInitRequestTask(initAdUnitsCallbacks).execute(appId);
    }
    
    public static class AlmadaAdUnitsInitRequestTask extends AsyncTask<String, Void, Void>
    {
        private IAlmadaAdUnitsInitResponseCallbacks m_initAdUnitsCallbacks;

        public AlmadaAdUnitsInitRequestTask(IAlmadaAdUnitsInitResponseCallbacks initAdUnitsCallbacks)
        {
            m_initAdUnitsCallbacks = initAdUnitsCallbacks;
        }

        @Override
        protected Void doInBackground(String... strings)
        {
            // The app id is the single argument given to execute; it is final so the retry
            // Runnable can capture it.
            final String appId = strings[0];
            String endpoint = UtilityClass.GetInstance().GetUrlBasedOnEnvironment("ads/config/app/" + appId + "/ad-units");

            HTTPRequestsManager.SendHTTPRequest(endpoint,
                    "GET",
                    UtilityClass.GetInstance().GetCommonHeadersForHTTPRequests(),
                    null,
                    new HTTPRequestsManager.IRequestCallback()
            {
                @Override
                public void onSuccess(String data)
                {
                    AlmadaLogger.GetInstance().Log("[ALMADA] AdUnitsInit success: " + data);
                    
                    Gson gson = new Gson();
                    AdUnitsInitData adUnitsInitData = gson.fromJson(data, AdUnitsInitData.class);
                    m_initAdUnitsCallbacks.OnSuccess(adUnitsInitData);
                }
                
                @Override
                public void onFailure(int responseCode, String data)
                {
                    AlmadaLogger.GetInstance().Log("[ALMADA] AdUnitsInit failed: " + data);
                    // Only the body reaches the caller; responseCode is not passed on.
                    m_initAdUnitsCallbacks.OnFailure(data);
                }
                
                @Override
                public void OnTimeout()
                {
                    // Back off by 10 seconds per timeout, capped at 60 seconds
                    retryDelay = Math.min(retryDelay + 10, 60);
                    AlmadaLogger.GetInstance().Log("[ALMADA] AdUnitsInit request failed, retrying in " + retryDelay + " seconds");
                    // new Handler() binds to the Looper of the thread running OnTimeout. The retry
                    // goes through SendAdUnitsInitRequest with the same app id and callbacks, so a
                    // timeout itself never reaches the callbacks.
                    new Handler().postDelayed(
                            new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    SendAdUnitsInitRequest(appId, m_initAdUnitsCallbacks);
                                }
                            },
                            retryDelay * 1000);
                }
            });
            
            return null;
        }
    }

    /**
     * OnSuccess receives the parsed configuration and OnFailure the raw response body.
     */
    public interface IAlmadaAdUnitsInitResponseCallbacks
    {
        void OnSuccess(AdUnitsInitData data);
        void OnFailure(String data);
    }
}
