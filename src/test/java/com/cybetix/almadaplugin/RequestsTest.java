/*
 * Exercises the init, ad-units and report requests against a local MediationServer built from
 * CONFIG for each test. SetUp points UtilityClass at the server's URL and the Robolectric
 * application before any request is sent. TearDown stops the server, so every test starts with a
 * fresh server and no recorded requests. Callbacks are delivered through the main looper, so each
 * test records its outcomes in m_outcomes and polls them with WaitFor before asserting. The
 * server's Received lists then show what the plugin actually sent.
 */
package com.cybetix.almadaplugin;

import static com.cybetix.almadaplugin.TestSupport.WaitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cybetix.almadaplugin.AdUnitsInit.AlmadaAdUnitsInitRequest;
import com.cybetix.almadaplugin.AdUnitsInit.Data.AdUnitsInitData;
import com.cybetix.almadaplugin.DeliveryReport.AlmadaAdsDeliveryReportRequest;
import com.cybetix.almadaplugin.InitRequest.AlmadaInitHTTPRequest;
import com.cybetix.almadaplugin.InitRequest.AppInitResponseData;
import com.cybetix.almadaplugin.Utility.UtilityClass;
import com.cybetix.almadaplugin.WaterfallReport.AlmadaAdsWaterfallReportRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import mediationserver.MediationServer;

@RunWith(RobolectricTestRunner.class)
public class RequestsTest
{
    /**
     * One app, app-1, whose init answer holds one A/B test (ab-1 in group-1) and two ad units, the
     * interstitial first and the banner second. The tests assert on these exact ids and on the
     * banner being at index 1.
     */
    private static final String CONFIG = "{\"apps\": {\"app-1\": {"
            + "\"init\": {\"id\": \"app-1\", \"ad_networks\": []},"
            + "\"ab_tests\": [{\"ab_test_id\": \"ab-1\", \"ab_test_group_app_id\": \"group-1\"}],"
            + "\"ad_units\": [{\"id\": \"unit-int\", \"ad_type\": \"interstitial\"}, {\"id\": \"unit-ban\", \"ad_type\": \"banner\"}]}}}";

    private MediationServer m_server;
    /**
     * Callback outcomes in arrival order. The tests wait on its size, so each callback must add
     * exactly one entry.
     */
    private final List<String> m_outcomes = new ArrayList<>();

    @Before
    public void SetUp() throws Exception
    {
        // The server is built before UtilityClass is configured because SetServerUrl needs its
        // Url().
        m_server = new MediationServer(CONFIG, 0);
        UtilityClass.GetInstance().SetServerUrl(m_server.Url());
        UtilityClass.GetInstance().SetContext(RuntimeEnvironment.getApplication());
        // Resets unit-test mode on every run, since the report test turns it on through the same
        // GetInstance() object.
        UtilityClass.GetInstance().SetUnitTestMode(false, false);
    }

    @After
    public void TearDown()
    {
        m_server.Stop();
    }

    private void SendInit()
    {
        AlmadaInitHTTPRequest.SendAppInitRequest("app-1", new AlmadaInitHTTPRequest.IAppInitRequestCallback()
        {
            @Override public void OnSuccess(AppInitResponseData data) { m_outcomes.add("init " + data.id); }
            @Override public void OnFailure(String errorMessage) { m_outcomes.add("init failed"); }
        });
    }

    /**
     * Reads user.ab_test_id from the body of the init call at this index, counting from 0 in the
     * order the server received them; it throws if fewer calls arrived.
     */
    private String SentAbTestId(int request)
    {
        return m_server.Received("ads/config/app/app-1/init").get(request).body.getAsJsonObject("user").get("ab_test_id").getAsString();
    }

    @Test
    public void InitStoresTheAbTestIdsAndSendsThemNextTime()
    {
        // The second init is sent only after the first has finished, because the id it sends is
        // the one stored from the first answer.
        SendInit();
        WaitFor("first init", () -> m_outcomes.size() == 1);
        SendInit();
        WaitFor("second init", () -> m_outcomes.size() == 2);

        assertEquals("init app-1", m_outcomes.get(1));
        assertEquals("ab-1", UtilityClass.GetInstance().GetAbTestId());
        assertEquals("group-1", UtilityClass.GetInstance().GetAbTestGroupId());
        // The first init went out with an empty ab_test_id, and the second with the id stored from
        // the first reply.
        assertEquals("", SentAbTestId(0));
        assertEquals("ab-1", SentAbTestId(1));
    }

    @Test
    public void InitWithAnAbTestIdTheServerDoesNotHoldClearsItAndRetries()
    {
        UtilityClass.GetInstance().SetAbTestId("ab-gone");
        UtilityClass.GetInstance().SetAbTestGroupId("group-gone");

        // The server does not hold ab-gone, so the plugin clears it and retries with an empty id.
        // Only the retry's success reaches the callback, which is why the outcome list has a
        // single entry even though two requests were made.
        SendInit();
        WaitFor("init", () -> !m_outcomes.isEmpty());

        assertEquals("[init app-1]", m_outcomes.toString());
        assertEquals("ab-gone", SentAbTestId(0));
        assertEquals("", SentAbTestId(1));
        assertEquals("ab-1", UtilityClass.GetInstance().GetAbTestId());
    }

    @Test
    public void AdUnitsRequestParsesTheAdUnits()
    {
        // A one-slot array lets the anonymous callback hand back the answer. A failure adds to
        // m_outcomes instead, which leaves the wait to time out.
        final AdUnitsInitData[] answer = new AdUnitsInitData[1];
        AlmadaAdUnitsInitRequest.SendAdUnitsInitRequest("app-1", new AlmadaAdUnitsInitRequest.IAlmadaAdUnitsInitResponseCallbacks()
        {
            @Override public void OnSuccess(AdUnitsInitData data) { answer[0] = data; }
            @Override public void OnFailure(String data) { m_outcomes.add("failed"); }
        });
        WaitFor("ad units", () -> answer[0] != null);

        assertEquals(2, answer[0].ad_units.size());
        assertEquals("unit-ban", answer[0].ad_units.get(1).id);
        assertEquals("banner", answer[0].ad_units.get(1).ad_type);
    }

    @Test
    public void ReportsCarryTheTestHeadersAndARefusedReportReachesOnFailure()
    {
        // Turns on test-header mode for reports. SetUnitTestCodes gives one code per request kind,
        // and the asserts below check that each report carries its own code.
        UtilityClass.GetInstance().SetUnitTestMode(true, false);
        UtilityClass.GetInstance().SetUnitTestCodes("code-init", "code-wf", "code-delivery");
        Map<String, Object> body = new HashMap<>();
        // The server never issued this ads_request_id, so it refuses both reports and each one
        // reaches OnFailure.
        body.put("ads_request_id", "never-issued");

        AlmadaAdsWaterfallReportRequest.SendWaterfallReport(body, new AlmadaAdsWaterfallReportRequest.IAlmadaWaterfallReportResponseCallbacks()
        {
            @Override public void OnSuccess() { m_outcomes.add("wf sent"); }
            @Override public void OnFailure(String error) { m_outcomes.add("wf refused"); }
        });
        AlmadaAdsDeliveryReportRequest.SendDeliveryReport(body, new AlmadaAdsDeliveryReportRequest.IAlmadaDeliveryReportResponseCallbacks()
        {
            @Override public void OnSuccess() { m_outcomes.add("delivery sent"); }
            @Override public void OnFailure(String errorMessage) { m_outcomes.add("delivery refused"); }
        });
        // Both reports are in flight together and may finish in either order, so the check uses
        // contains rather than position.
        WaitFor("both reports", () -> m_outcomes.size() == 2);

        assertTrue(m_outcomes.contains("wf refused") && m_outcomes.contains("delivery refused"));
        MediationServer.Received waterfallReport = m_server.Received("ads/waterfall-report/").get(0);
        assertEquals("true", waterfallReport.headers.get("x-test-fake"));
        assertEquals("code-wf", waterfallReport.headers.get("x-test-code"));
        assertEquals("code-delivery", m_server.Received("ads/delivery-report/").get(0).headers.get("x-test-code"));
    }
}
