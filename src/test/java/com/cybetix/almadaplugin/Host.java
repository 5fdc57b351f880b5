package com.cybetix.almadaplugin;

import static com.cybetix.almadaplugin.TestSupport.WaitFor;

import android.app.Activity;

import com.cybetix.almadaplugin.AdUnitsInit.AlmadaAdUnitsInitRequest;
import com.cybetix.almadaplugin.AdUnitsInit.Data.AdUnitsInitData;
import com.cybetix.almadaplugin.Data.AlmadaAdInfo;
import com.cybetix.almadaplugin.Managers.AdNetworksManager;
import com.cybetix.almadaplugin.Utility.AlmadaLogger;
import com.cybetix.almadaplugin.Utility.UtilityClass;
import com.cybetix.almadaplugin.adNetworks.AdNetwork;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import mediationserver.MediationServer;

/**
 * Stands in for the Unity game, for the job tests and the example: starts the server stand-in
 * with a config, points the plugin at it, sets the listeners and the logger delegate, and records
 * every callback as "Callback adUnit adNetwork ecpm".
 */
public class Host extends CallbackRecorder implements AlmadaAdUnitsInitRequest.IAlmadaAdUnitsInitResponseCallbacks
{
    /**
     * Synchronized lists, since a test thread reads them while callbacks and log lines are added;
     * streams over them still need the explicit lock that Count and AwaitLog take.
     */
    public final List<String> events = Collections.synchronizedList(new ArrayList<>());
    public final List<String> logs = Collections.synchronizedList(new ArrayList<>());
    public final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    public final MediationServer server;

    /** Prints each callback as it comes, for the example. */
    public boolean print;

    public Host(String config) throws Exception
    {
        // Port 0 is passed and the real address is read back from server.Url(), never assumed.
        server = new MediationServer(config, 0);
        UtilityClass.GetInstance().SetServerUrl(server.Url());
        // Resets unit test mode on every new Host; a test that needs it must switch it on after
        // construction.
        UtilityClass.GetInstance().SetUnitTestMode(false, false);
        AlmadaLogger.GetInstance().SetLoggerDelegate(logs::add);
        AdNetworksManager.GetInstance().SetInterstitialCallbacksListenerExternal(this);
        AdNetworksManager.GetInstance().SetRewardedCallbacksListenerExternal(this);
        AdNetworksManager.GetInstance().SetBannerCallbacksListenerExternal(this);
    }

    public void Stop()
    {
        // Detaches the delegate before stopping, so lines from a later Host do not land in this
        // one's list.
        AlmadaLogger.GetInstance().SetLoggerDelegate(null);
        server.Stop();
    }

    public void Init(int adUnits)
    {
        Init("app-1", adUnits);
    }

    /** Starts the plugin and waits for the init callback and the answers to the first ads requests. */
    public void Init(String appId, int adUnits)
    {
        AlmadaMediator.GetInstance().Init(activity, appId, "user-1", this);
        Await("InitSuccess");
        // One success line per ad unit's first ads request: Init(3) returns after the third such
        // line.
        AwaitLog("[ALMADA] adResponse success", adUnits);
    }

    public void Await(String event)
    {
        WaitFor(event, () -> Count(event) > 0);
    }

    public int Count(String event)
    {
        // Prefix match: Count("OnInterstitialLoaded int") counts loads from every network for that
        // unit.
        synchronized (events) { return (int) events.stream().filter(e -> e.startsWith(event)).count(); }
    }

    public void AwaitLog(String line, int count)
    {
        WaitFor(count + " x " + line, () -> { synchronized (logs) { return logs.stream().filter(l -> l.startsWith(line)).count() >= count; } });
    }

    /** The requests the server received on this path, waiting for at least count of them. */
    public List<MediationServer.Received> Received(String path, int count)
    {
        // Polls until enough have arrived, then reads the list again, which may by then hold more
        // than count.
        WaitFor(count + " x " + path, () -> server.Received(path).size() >= count);
        return server.Received(path);
    }

    /** Each registered network's consent, as "name consented consentString". */
    public List<String> NetworkConsents() throws Exception
    {
        // Reads private fields by name, so renaming m_adNetworks, m_userConsented or
        // m_consentString breaks this at run time.
        java.lang.reflect.Field networks = AdNetworksManager.class.getDeclaredField("m_adNetworks");
        java.lang.reflect.Field consented = AdNetwork.class.getDeclaredField("m_userConsented");
        java.lang.reflect.Field consentString = AdNetwork.class.getDeclaredField("m_consentString");
        networks.setAccessible(true);
        consented.setAccessible(true);
        consentString.setAccessible(true);

        List<String> consents = new ArrayList<>();
        for (Object network : ((java.util.Map<?, ?>) networks.get(AdNetworksManager.GetInstance())).values())
        {
            consents.add(((AdNetwork) network).AdNetworkName() + " " + consented.get(network) + " " + consentString.get(network));
        }
        // Sorted because the map's order is not fixed, letting tests compare the whole list as one
        // string.
        Collections.sort(consents);
        return consents;
    }

    @Override
    protected void Add(String callback, AlmadaAdInfo info)
    {
        // Yields lines like "OnInterstitialLoaded int applovin 3.000000", with ecpm as the info
        // object prints it.
        Add(callback + " " + info.adUnit + " " + info.adNetwork + " " + info.ecpm);
    }

    private void Add(String event)
    {
        events.add(event);
        if (print) { System.out.println("  " + event); }
    }

    @Override public void OnSuccess(AdUnitsInitData data) { Add("InitSuccess"); }
    @Override public void OnFailure(String data) { Add("InitFailure " + data); }
}
