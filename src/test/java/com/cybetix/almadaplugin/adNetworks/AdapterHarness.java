/*
 * Drives a single AdNetwork adapter through init, load, show and banner steps in the order the
 * manager calls them, and registers itself as every listener the adapter has. Each callback
 * therefore becomes one string in events. The load helpers build AdNetworkData from a one-item ads
 * response and call LoadAdBid or LoadAd. They then poll events by string prefix, so every
 * assertion depends on the exact format that Add writes. The constructor sets the context,
 * listeners, name, ad units and consent, and it must run before Init.
 */
package com.cybetix.almadaplugin.adNetworks;

import static com.cybetix.almadaplugin.TestSupport.WaitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.cybetix.almadaplugin.CallbackRecorder;
import com.cybetix.almadaplugin.Callbacks.IAdNetworkCallbacks;
import com.cybetix.almadaplugin.Data.AdNetworkData;
import com.cybetix.almadaplugin.Data.AdResponseData;
import com.cybetix.almadaplugin.Data.AlmadaAdInfo;
import com.cybetix.almadaplugin.InitRequest.AppInitResponseData;
import com.cybetix.almadaplugin.Utility.UtilityClass;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Drives one adapter the way AdNetworksManager does and records every callback it makes, as
 * "Callback waterfallItemId adsRequestId ecpm".
 */
public class AdapterHarness extends CallbackRecorder implements IAdNetworkCallbacks
{
    /** Ad units "int", "rew" and "ban", each with one bidding placement. */
    public static final String AD_UNITS = "[{\"id\": \"int\", \"ad_type\": \"interstitial\", \"bidding_placements_configs\": [{\"placement_id\": \"100\"}]},"
            + "{\"id\": \"rew\", \"ad_type\": \"rewarded\", \"bidding_placements_configs\": [{\"placement_id\": \"200\"}]},"
            + "{\"id\": \"ban\", \"ad_type\": \"banner\", \"bidding_placements_configs\": [{\"placement_id\": \"300\"}]}]";

    public final List<String> events = new ArrayList<>();
    /**
     * An Activity that has gone through setup, so its content view exists for banners to attach to
     * and for CheckBannerView to inspect.
     */
    public final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    public final AdNetwork network;
    private final String m_name;

    public AdapterHarness(AdNetwork network, String name, String adUnits)
    {
        this.network = network;
        m_name = name;
        UtilityClass.GetInstance().SetContext(activity);
        network.SetAdNetworkCallbackListener(this);
        network.SetInterstitialAdCallbackListener(this);
        network.SetRewardedAdCallbackListener(this);
        network.SetBannerAdCallbackListener(this);
        network.SetAdNetworkName(name);
        // With no banner parent given, the banner checks look for the banner view among the
        // Activity's content children.
        network.SetBannerParent(null);
        // Gson needs a TypeToken to parse the JSON array into a List of AdUnit, because the
        // element type is erased at runtime.
        network.SetAdUnits(new Gson().fromJson(adUnits, new TypeToken<List<AppInitResponseData.AdUnit>>() { }.getType()));
        network.SetUserConsent(true, "consent-string");
    }

    public AdapterHarness(AdNetwork network, String name)
    {
        this(network, name, AD_UNITS);
    }

    public void Init(String appId, String appKey)
    {
        network.Init(activity, appId, appKey);
        // Blocks until the adapter reports AdNetworkInitialised. An init that never reports it
        // leaves WaitFor to time out and fail.
        Await("AdNetworkInitialised");
    }

    /**
     * The ad unit's data with an ads response of one item, parsed as the ads response is: id
     * "wf-" + unit, price 2.5, and a bid with markup for a "bid" item.
     */
    public static AdNetworkData Data(String adUnit, String adType, String itemType, String config)
    {
        // For adUnit int this builds item id wf-int with markup markup-int. The config is spliced
        // in as raw text, so it must be a JSON object.
        return Data(adUnit, adType, "{\"id\": \"wf-" + adUnit + "\", \"ad_network_id\": \"network\", \"type\": \"" + itemType + "\", \"price\": 2.5,"
                + "\"bid\": {\"price\": 2.5, \"adm\": \"markup-" + adUnit + "\"}, \"config\": " + config + "}");
    }

    /** The ad unit's data with an ads response of this one item. */
    public static AdNetworkData Data(String adUnit, String adType, String item)
    {
        AdNetworkData data = new AdNetworkData();
        data.adUnitId = adUnit;
        data.adType = adType;
        // Every response carries ads_request_id req-1, which is why LoadAndExpect looks for req-1
        // in the loaded callback.
        data.responseData = new Gson().fromJson("{\"ads_request_id\": \"req-1\", \"waterfall_checksum\": \"sum-1\", \"waterfall\": [" + item + "]}", AdResponseData.class);
        return data;
    }

    /** The path the manager takes for the item: LoadAdBid for a bid, LoadAd for a waterfall item. */
    public void Load(AdNetworkData data)
    {
        // Only item 0 is inspected, which matches the one-item responses that Data builds.
        if (data.responseData.waterfall.get(0).type.equals("bid")) { network.LoadAdBid(data, 0); }
        else { network.LoadAd(data, 0, 0f, false); }
    }

    /** Loads the item and checks that the loaded callback carries its waterfall id, ads request id and price. */
    public void LoadAndExpect(String adUnit, String adType, String itemType, String config, String loadedCallback)
    {
        Load(Data(adUnit, adType, itemType, config));
        Await(loadedCallback);
        // For price 2.5 the expected ecpm text is 2.500000, so this compares the adapter's exact
        // ecpm text. The events list is the failure message.
        assertTrue(events.toString(), events.contains(loadedCallback + " wf-" + adUnit + " req-1 2.500000"));
    }

    /** Shows the full-screen ad and checks the callbacks it makes, in order. */
    public void ShowAndExpect(String adUnit, String... callbacks)
    {
        // Only events after this index count, so callbacks from earlier steps cannot satisfy the
        // wait. The equality check then also rejects extra or reordered callbacks that arrived by
        // that point.
        int before = events.size();
        network.ShowAd(adUnit);
        WaitFor(Arrays.toString(callbacks), () -> events.size() >= before + callbacks.length);
        assertEquals(Arrays.asList(callbacks), Names(before));
    }

    /** Checks the loaded banner's view is on the Activity, hides it and destroys the banner. */
    public void CheckBannerView()
    {
        ViewGroup content = activity.findViewById(android.R.id.content);
        assertTrue("banner view added", content.getChildCount() > 0);
        // The last child of the content view is the banner added most recently.
        View banner = content.getChildAt(content.getChildCount() - 1);
        network.SetBannersVisible(false);
        assertEquals(View.INVISIBLE, banner.getVisibility());
        network.SetBannersVisible(true);
        assertEquals(View.VISIBLE, banner.getVisibility());
        network.DestroyBanner();
    }

    /** Loads the banner item again and checks the new banner takes the place of the old one on the Activity. */
    public void ExpectBannerReplaced(String itemType, String config)
    {
        ViewGroup content = activity.findViewById(android.R.id.content);
        int children = content.getChildCount();
        View old = content.getChildAt(children - 1);
        // Counts earlier banner loads so the wait needs a new OnBannerAdLoaded, and also a new
        // last child, because the load callback alone does not show that the view was swapped.
        long loads = events.stream().filter(e -> e.startsWith("OnBannerAdLoaded")).count();
        Load(Data("ban", "banner", itemType, config));
        WaitFor("a second banner", () -> events.stream().filter(e -> e.startsWith("OnBannerAdLoaded")).count() > loads
                && content.getChildAt(content.getChildCount() - 1) != old);
        // An unchanged child count shows the old banner view was removed, not merely covered by
        // the new one.
        assertEquals(children, content.getChildCount());
    }

    /** An item with an empty placement reports a failed load that is not a timeout. */
    public void ExpectFailedLoad(String adUnit, String adType, String itemType, String config)
    {
        Load(Data(adUnit, adType, itemType, config));
        // retry false is what tells this failure apart from a load timeout, which AdNetworkTest
        // shows reporting true.
        Await("AdFailedToLoad wf-" + adUnit + " false");
    }

    public void Await(String event)
    {
        // Matches by prefix, so "OnBannerAdLoaded" accepts any banner load, while a longer string
        // pins the waterfall id. An event recorded before the call also satisfies it.
        WaitFor(event, () -> events.stream().anyMatch(e -> e.startsWith(event)));
    }

    public List<String> Names(int from)
    {
        List<String> names = new ArrayList<>();
        // Keeps the first word of each event, the callback name, from index from onwards. subList
        // throws if from is beyond the list size.
        for (String event : events.subList(from, events.size())) { names.add(event.split(" ")[0]); }
        return names;
    }

    @Override
    protected void Add(String callback, AlmadaAdInfo info)
    {
        // The fields are concatenated as they are, so a null field is recorded as the text "null".
        events.add(callback + " " + info.waterfallItemId + " " + info.adsRequestId + " " + info.ecpm);
    }

    @Override public void AdNetworkInitialised(String adNetworkName) { events.add("AdNetworkInitialised " + adNetworkName); }
    @Override public void AdPreloaded(String adNetworkName, String adUnit) { events.add("AdPreloaded " + adUnit); }
    @Override public void AdShown(String adNetworkName, String adUnit) { events.add("AdShown " + adNetworkName + " " + adUnit); }
    @Override public void AdFailedToLoad(AlmadaAdInfo adInfo, boolean retry) { events.add("AdFailedToLoad " + adInfo.waterfallItemId + " " + retry); }
}
