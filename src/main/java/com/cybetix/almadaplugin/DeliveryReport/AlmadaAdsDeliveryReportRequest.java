/*
 * Posts a delivery-report body to the environment's "ads/delivery-report/" endpoint from a
 * background AsyncTask and passes success or failure to the caller's callbacks. A timeout does not
 * reach the caller. Instead, a Handler resends the same body and callbacks after a delay that
 * grows by 10 seconds per timeout, up to 60. That delay is a static field, so every report shares
 * it. When unit test mode is on and a test code is configured, two test headers are added to the
 * request.
 */
package com.cybetix.almadaplugin.DeliveryReport;

import android.os.AsyncTask;
import android.os.Handler;

import com.cybetix.almadaplugin.Utility.AlmadaLogger;
import com.cybetix.almadaplugin.Utility.HTTPRequestsManager;
import com.cybetix.almadaplugin.Utility.UtilityClass;

import java.util.Map;

public class AlmadaAdsDeliveryReportRequest
{
    /**
     * Interface for networking callbacks.
     */
    public interface IAlmadaDeliveryReportResponseCallbacks
    {
        /**
         * Called when the request was successful.
         */
        void OnSuccess();

        /**
         * Called when the request failed.
         *
         * @param errorMessage The error message.
         */
        void OnFailure(String errorMessage);
    }

    //region Async task to send the delivery report to the Almada server
    public static void SendDeliveryReport(final Map<String, Object> body, final IAlmadaDeliveryReportResponseCallbacks callbacks)
    {
        // A fresh task is built on every call, retries included, because an AsyncTask instance can
        // be executed only once.
        AlmadaAdsDeliveryReportRequestTask task = new AlmadaAdsDeliveryReportRequestTask(body, callbacks);
        task.execute();
    }

    /**
     * Retry delay in seconds, shared by all delivery reports. Successive timeouts give 10, 20, 30,
     * 40, 50, then 60 for every later one.
     */
    private static int retryDelay = 0;
    public static class AlmadaAdsDeliveryReportRequestTask extends AsyncTask<Void, Void, Void>
    {
        private Map<String, Object> body;
        private IAlmadaDeliveryReportResponseCallbacks callbacks;

        public AlmadaAdsDeliveryReportRequestTask(Map<String, Object> _body, IAlmadaDeliveryReportResponseCallbacks callbacks)
        {
            body = _body;
            this.callbacks = callbacks;
        }

        @Override
        protected Void doInBackground(Void... voids)
        {
            String url = UtilityClass.GetInstance().GetUrlBasedOnEnvironment("ads/delivery-report/");

            Map<String, String> headers = UtilityClass.GetInstance().GetCommonHeadersForHTTPRequests();
            // Both test headers are sent only when test mode is active and the configured code is
            // non-null and non-empty. The code itself goes in x-test-code.
            if (UtilityClass.GetInstance().IsUnitTestModeActive() && UtilityClass.GetInstance().GetDeliveryReportRequestHeader() != null && !UtilityClass.GetInstance().GetDeliveryReportRequestHeader().isEmpty())
            {
                headers.put("x-test-fake", "true");
                headers.put("x-test-code", UtilityClass.GetInstance().GetDeliveryReportRequestHeader());
            }

            // Success and failure go straight to the caller's callbacks. A timeout schedules a
            // resend instead, so the caller hears nothing until a non-timeout result arrives.
            HTTPRequestsManager.SendHTTPRequest(url, "POST", headers, body, new HTTPRequestsManager.IRequestCallback() {
                @Override
                public void onSuccess(String responseJSON)
                {
                    callbacks.OnSuccess();
                }

                @Override
                public void onFailure(int responseCode, String errorMessage)
                {
                    callbacks.OnFailure(errorMessage);
                }

                @Override
                public void OnTimeout()
                {
                    // The delay grows before it is used, so the first resend waits 10 seconds, not
                    // 0. For example, with retryDelay at 50 it becomes min(60, 60) = 60.
                    retryDelay = Math.min(retryDelay + 10, 60);
                    AlmadaLogger.GetInstance().Log("[ALMADA] Delivery report request timed out, retrying in " + retryDelay + " seconds");

                    // Retry the delivery report request
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // The resend goes back through SendDeliveryReport with the same body
                            // map and callbacks, which builds and runs a new task.
                            SendDeliveryReport(body, callbacks);
                        }
                    }, (long) retryDelay * 1000);
                }
            });

            // Nothing is returned because results are delivered only through the callbacks, not
            // through onPostExecute.
            return null;
        }
    }
    //endregion
}
