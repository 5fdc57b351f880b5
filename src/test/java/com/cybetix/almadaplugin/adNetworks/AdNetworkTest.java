/*
 * Checks the load timeout that an AdNetwork starts for each waterfall item, and checks the
 * AlmadaLogger delegate. Network() builds a TestNetwork whose listener records each AdFailedToLoad
 * as "waterfallItemId retry" in m_failures. The timeout tests advance the main looper clock with
 * Idle, so timing is exact and no real waiting happens.
 */
package com.cybetix.almadaplugin.adNetworks;

import static com.cybetix.almadaplugin.TestSupport.Idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cybetix.almadaplugin.Callbacks.IAdNetworkCallbacks;
import com.cybetix.almadaplugin.Data.AlmadaAdInfo;
import com.cybetix.almadaplugin.Utility.AlmadaLogger;
import com.cybetix.almadaplugin.Utility.UtilityClass;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AdNetworkTest
{
    private final List<String> m_failures = new ArrayList<>();

    private TestNetwork Network()
    {
        TestNetwork network = new TestNetwork("applovin");
        network.SetAdNetworkCallbackListener(new IAdNetworkCallbacks()
        {
            @Override public void AdNetworkInitialised(String adNetworkName) { }
            @Override public void AdPreloaded(String adType, String adUnit) { }
            @Override public void AdShown(String adType, String adUnit) { }
            @Override public void AdFailedToLoad(AlmadaAdInfo adInfo, boolean retry) { m_failures.add(adInfo.waterfallItemId + " " + retry); }
        });
        return network;
    }

    private static AlmadaAdInfo Info(String waterfallItemId)
    {
        AlmadaAdInfo info = new AlmadaAdInfo();
        info.waterfallItemId = waterfallItemId;
        return info;
    }

    @Test
    public void LoadTimeOutReportsATimedOutFailureOnceItsTimePasses()
    {
        // A 2f timeout fires at 2000 ms of looper time. After 1990 ms nothing has been reported,
        // and 20 more crosses the limit and reports the failure with retry true.
        Network().StartLoadTimeOut(2f, Info("wf-1"));

        Idle(1990);
        assertTrue(m_failures.isEmpty());
        Idle(20);
        assertEquals("[wf-1 true]", m_failures.toString());
    }

    @Test
    public void LoadTimeOutStoppedByItsWaterfallItemIdReportsNothing()
    {
        Network().StartLoadTimeOut(1f, Info("wf-2"));
        // StopTimeBasedProcess is keyed by the waterfall item id given to StartLoadTimeOut, so
        // stopping wf-2 cancels its timer before any looper time passes.
        UtilityClass.GetInstance().StopTimeBasedProcess("wf-2");

        Idle(5000);
        assertTrue(m_failures.isEmpty());
    }

    @Test
    public void TheLoggerDelegateReceivesEveryLine()
    {
        List<String> lines = new ArrayList<>();
        AlmadaLogger.GetInstance().SetLoggerDelegate(lines::add);

        AlmadaLogger.GetInstance().Log("first");
        AlmadaLogger.GetInstance().Log("second");
        // Clears the delegate so that later logging through the same GetInstance() object does not
        // keep adding to this list.
        AlmadaLogger.GetInstance().SetLoggerDelegate(null);

        assertEquals("[first, second]", lines.toString());
    }
}
