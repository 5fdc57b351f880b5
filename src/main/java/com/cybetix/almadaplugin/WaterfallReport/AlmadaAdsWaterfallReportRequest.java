/*
 * Posts a caller-built waterfall report to ads/waterfall-report/ from an AsyncTask through
 * HTTPRequestsManager, adding the unit-test headers when they are configured. Server answers go to
 * the caller's callbacks on the main looper, while timeouts are retried without limit through
 * SendWaterfallReport. Its retryDelay belongs to this class alone, separate from the one used by
 * the ads request.
 */
package com.cybetix.almadaplugin.WaterfallReport;

import android.os.AsyncTask;
import android.os.Handler;

import com.cybetix.almadaplugin.Utility.AlmadaLogger;
import com.cybetix.almadaplugin.Utility.HTTPRequestsManager;
import com.cybetix.almadaplugin.Utility.UtilityClass;

import java.util.Map;

public class AlmadaAdsWaterfallReportRequest {

	public interface IAlmadaWaterfallReportResponseCallbacks {
		void OnSuccess();
		void OnFailure(String error);
	}

	/**
	 * Shared by every task and every retry. Each timeout adds 10 seconds up to 60, so repeated
	 * timeouts wait 10, 20, 30, 40, 50, then 60 seconds each time. Any success or failure resets
	 * it to 0.
	 */
	private static int retryDelay = 0;
	
	/**
	 * The body map is stored, not copied, so it is serialised at send time and again at each
	 * retry; changes the caller makes to it in between are sent.
	 */
	public static void SendWaterfallReport (Map<String, Object> body, IAlmadaWaterfallReportResponseCallbacks callbacks) {
		// doInBackground ignores the "" argument.
		new AlmadaAdsWaterfallReportRequestTask(body, callbacks).execute("");
	}
	
	public static class AlmadaAdsWaterfallReportRequestTask extends AsyncTask <String, Void, Void> {
		
		private IAlmadaWaterfallReportResponseCallbacks m_callbacks;
		private Map<String, Object> body;
		
		public AlmadaAdsWaterfallReportRequestTask (Map<String, Object> reportBody, IAlmadaWaterfallReportResponseCallbacks callbacks) {
			super();
			body = reportBody;
			m_callbacks = callbacks;
		}
		
		@Override
		protected Void doInBackground(String... params) {
			// The URL and the test headers are read on each run, so a retry follows the settings
			// current at that time.
			String url = UtilityClass.GetInstance().GetUrlBasedOnEnvironment("ads/waterfall-report/");
			Map<String, String> headers = UtilityClass.GetInstance().GetCommonHeadersForHTTPRequests();
			// Test headers are added only in unit test mode and only when a non-empty test code is
			// set.
			if (UtilityClass.GetInstance().IsUnitTestModeActive() && UtilityClass.GetInstance().GetWaterfallReportRequestHeader() != null && !UtilityClass.GetInstance().GetWaterfallReportRequestHeader().isEmpty()) {
				headers.put("x-test-fake", "true");
				headers.put("x-test-code", UtilityClass.GetInstance().GetWaterfallReportRequestHeader());
			}
			
			HTTPRequestsManager.SendHTTPRequest(url, "POST", headers, body,
				new HTTPRequestsManager.IRequestCallback() {
					
					@Override public void onSuccess(String iResponse) {
						m_callbacks.OnSuccess();
						retryDelay = 0;
					}
					
					@Override public void onFailure(int iErrorCode, String iMessage) {
						m_callbacks.OnFailure(iMessage);
						
						retryDelay = 0;
					}
					
					// A timeout does not call the caller's callbacks. It re-sends the same body
					// with the same callbacks after the delay.
					@Override public void OnTimeout() {
						// Increase retry delay, capped at 60 seconds
						retryDelay = Math.min(retryDelay + 10, 60);
						
						AlmadaLogger.GetInstance().Log("[ALMADA] WF report request timed out, retrying in " + retryDelay + " seconds");
						// The timeout callback runs on the main looper, so this Handler binds to
						// it and SendWaterfallReport executes the new task from the main thread.
						new Handler().postDelayed(new Runnable() {
							public void run() {
								AlmadaAdsWaterfallReportRequest.SendWaterfallReport(body, m_callbacks);
							}
						}, retryDelay * 1000);
					}
				});
			
			return null;
		}
		
	}
}
