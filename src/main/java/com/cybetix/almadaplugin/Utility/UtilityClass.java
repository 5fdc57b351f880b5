/*
 * Lazily created singleton holding process-wide settings that the request and adapter classes
 * read: the server base URL, the user id, the unit-test flags and test codes, and a
 * SharedPreferences handle for the A/B test ids. It also owns one TimeBasedProcessHandler, used by
 * everyone through StartTimeBasedProcess and StopTimeBasedProcess. It builds impression data from
 * a waterfall item as well.
 */
package com.cybetix.almadaplugin.Utility;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.cybetix.almadaplugin.Data.AdNetworkData;
import com.cybetix.almadaplugin.Data.AdResponseData;
import com.cybetix.almadaplugin.Data.AlmadaAdInfo;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Shared helpers and the settings the host gives the plugin: the server address, the user, the
 * stored A/B test ids and the unit-test mode with its test codes.
 */
public class UtilityClass
{
    private static UtilityClass s_instance;

    private static final String AB_TEST_GROUP_ID_KEY = "almada_ab_test_group_app_id";
    private static final String AB_TEST_ID_KEY = "almada_ab_test_id";

    /**
     * Written directly by AlmadaMediator.Init; nothing in this class reads it.
     */
    public String m_userId;

    private String m_serverUrl;
    /**
     * Stays null until SetContext runs, so the A/B test getters and setters need SetContext to
     * have run first.
     */
    private SharedPreferences m_preferences;
    private boolean m_unitTestModeActive;
    private boolean m_adjustBidAdsRevenueForUnitTests;
    private String m_appInitRequestHeader;
    private String m_waterfallReportRequestHeader;
    private String m_deliveryReportRequestHeader;
    /**
     * One handler serves all keys, so two callers using the same key replace each other's pending
     * run.
     */
    private final TimeBasedProcessHandler m_timeBasedProcessHandler = new TimeBasedProcessHandler();

    public static UtilityClass GetInstance()
    {
        if (s_instance == null) { s_instance = new UtilityClass(); }
        return s_instance;
    }

    /**
     * The mediation server's base address, ending in '/', e.g. "https://host/".
     */
    public void SetServerUrl(String serverUrl)
    {
        m_serverUrl = serverUrl;
    }

    /**
     * Gives the plugin the app's storage, where the A/B test ids are kept across sessions.
     */
    public void SetContext(Context context)
    {
        // Only the returned preferences are kept, not the context; the "PlayerPrefs" file is
        // private to the app.
        m_preferences = context.getApplicationContext().getSharedPreferences("PlayerPrefs", Context.MODE_PRIVATE);
    }

    public void SetUnitTestMode(boolean active, boolean adjustBidAdsRevenue)
    {
        m_unitTestModeActive = active;
        m_adjustBidAdsRevenueForUnitTests = adjustBidAdsRevenue;
    }

    /**
     * The x-test-code values sent in unit-test mode with each kind of request.
     */
    public void SetUnitTestCodes(String appInitRequestHeader, String waterfallReportRequestHeader, String deliveryReportRequestHeader)
    {
        m_appInitRequestHeader = appInitRequestHeader;
        m_waterfallReportRequestHeader = waterfallReportRequestHeader;
        m_deliveryReportRequestHeader = deliveryReportRequestHeader;
    }

    public String GetUrlBasedOnEnvironment(String path)
    {
        return m_serverUrl + path;
    }

    /**
     * A new map on every call, so callers can add their own headers to it.
     */
    public Map<String, String> GetCommonHeadersForHTTPRequests()
    {
        Map<String, String> headers = new HashMap<>();
        headers.put("Accept", "application/json");
        return headers;
    }

    public String GetThreeDigitCountryCode()
    {
        // Locale.getISO3Country gives an empty string when the locale has no country, and throws
        // MissingResourceException when no three-letter code exists.
        return Locale.getDefault().getISO3Country();
    }

    public String GetAbTestGroupId()
    {
        // null when nothing is stored under the key.
        return m_preferences.getString(AB_TEST_GROUP_ID_KEY, null);
    }

    /**
     * null removes the stored id.
     */
    public void SetAbTestGroupId(String abTestGroupId)
    {
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // a following GetAbTestGroupId already sees the new value.
        m_preferences.edit().putString(AB_TEST_GROUP_ID_KEY, abTestGroupId).apply();
    }

    public String GetAbTestId()
    {
        return m_preferences.getString(AB_TEST_ID_KEY, null);
    }

    public void SetAbTestId(String abTestId)
    {
        // Same storage rules as SetAbTestGroupId: apply writes in the background, and null removes
        // the key.
        m_preferences.edit().putString(AB_TEST_ID_KEY, abTestId).apply();
    }

    public boolean IsUnitTestModeActive()
    {
        return m_unitTestModeActive;
    }

    public boolean ShouldAdjustBidAdsRevenueForUnitTests()
    {
        return m_adjustBidAdsRevenueForUnitTests;
    }

    public String GetAppInitRequestHeader()
    {
        return m_appInitRequestHeader;
    }

    public String GetWaterfallReportRequestHeader()
    {
        return m_waterfallReportRequestHeader;
    }

    public String GetDeliveryReportRequestHeader()
    {
        return m_deliveryReportRequestHeader;
    }

    public void StartTimeBasedProcess(String key, float seconds, TimeBasedProcessHandler.ITimeOutComplete callback)
    {
        // The callback fires on the main looper after the delay, unless StopTimeBasedProcess is
        // called with the same key first.
        m_timeBasedProcessHandler.Start(key, seconds, callback);
    }

    public void StopTimeBasedProcess(String key)
    {
        m_timeBasedProcessHandler.Stop(key);
    }

    public static int SizeToDevicePixels(Activity activity, int sizeInDp)
    {
        // Math.round gives the nearest pixel: 50 dp at density 2.625 is 131.25 pixels, so 131.
        return Math.round(sizeInDp * activity.getResources().getDisplayMetrics().density);
    }

    /**
     * Impression data for the waterfall item at waterfallIndex of the data's ads response.
     */
    public AlmadaAdInfo BuildImpressionData(String revenue, String ecpm, String adNetworkName, String placementId, AdNetworkData data, int waterfallIndex)
    {
        // data.responseData must be non-null and waterfallIndex must be within the waterfall list,
        // or this lookup throws.
        AdResponseData.Waterfall item = data.responseData.waterfall.get(waterfallIndex);
        return BuildImpressionData(revenue, ecpm, adNetworkName, placementId, data, item.type, item.id, data.responseData.ads_request_id);
    }

    /**
     * type is the waterfall item's type ("bid" or "waterfall"), kept in adUnitName.
     */
    public AlmadaAdInfo BuildImpressionData(String revenue, String ecpm, String adNetworkName, String placementId, AdNetworkData data, String type, String waterfallId, String adsRequestId)
    {
        AlmadaAdInfo adInfo = new AlmadaAdInfo();
        adInfo.adUnit = data.adUnitId;
        adInfo.adFormat = data.adType;
        adInfo.adNetwork = adNetworkName;
        adInfo.placement = placementId;
        adInfo.adUnitName = type;
        adInfo.waterfallItemId = waterfallId;
        adInfo.adsRequestId = adsRequestId;
        // This overload accepts a null responseData and then leaves waterfallHash null.
        adInfo.waterfallHash = data.responseData != null ? data.responseData.waterfall_checksum : null;
        adInfo.ecpm = ecpm;
        adInfo.revenue = revenue;
        // The A/B ids are read from preferences on each call, so SetContext must have run.
        adInfo.abTestId = GetAbTestId();
        adInfo.abTestGroupAppId = GetAbTestGroupId();
        adInfo.country = GetThreeDigitCountryCode();
        return adInfo;
    }
}
