// Stand-in for the Nefta SDK, not the SDK: only what NeftaNetwork calls, with no network.
package com.nefta.sdk;

import android.app.Activity;
import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

import standin.MainLooper;

/**
 * The plugin renders its ads itself. A bid response names its placement's type and price
 * ({"type": "Interstitial" | "RewardedVideo" | "Banner", "price": ..}); loading it for a
 * placement id fills, for an empty one fails. Showing reports shown, reward (rewarded video
 * only), then closed; a banner just shows.
 */
public class NeftaPlugin
{
    public interface LoadListener
    {
        void Invoke(Placement placement, int cost, int bid);
    }

    public Consumer<HashMap<String, Placement>> OnReady;
    public BiConsumer<Placement, BidResponse> OnBid;
    public Consumer<Placement> OnLoadStart;
    public BiConsumer<Placement, String> OnLoadFail;
    public LoadListener OnLoad;
    public Consumer<Placement> OnShow;
    public Consumer<Placement> OnClick;
    public Consumer<Placement> OnReward;
    public Consumer<Placement> OnClose;

    private final String appId;
    private final Map<String, Placement> loaded = new HashMap<>();

    private NeftaPlugin(String appId) { this.appId = appId; }

    public static NeftaPlugin Init(Context context, String appId)
    {
        final NeftaPlugin plugin = new NeftaPlugin(appId);
        // Reports ready with no placements, where the SDK reports the app's configured ones.
        MainLooper.Post(() -> plugin.OnReady.accept(new HashMap<>()));
        return plugin;
    }

    public void EnableAds(boolean enable) { }

    public void PrepareRenderer(Activity activity) { }

    /** The partial bid request for a placement, which carries the bidder's own token in ext.nefta. */
    public JSONObject GetPartialBidRequest(String placementId)
    {
        try
        {
            JSONObject nefta = new JSONObject().put("app_id", appId).put("placement_id", placementId);
            return new JSONObject().put("ext", new JSONObject().put("nefta", nefta));
        }
        catch (JSONException exception)
        {
            throw new IllegalStateException(exception);
        }
    }

    public void LoadWithBidResponse(final String placementId, String bidResponse)
    {
        final JSONObject response;
        try { response = new JSONObject(bidResponse); }
        catch (JSONException exception) { throw new IllegalArgumentException(exception); }

        final Placement placement = new Placement(placementId, Placement.Types.valueOf(response.optString("type")));
        MainLooper.Post(() ->
        {
            OnLoadStart.accept(placement);
            if (!MainLooper.Filled(placementId)) { OnLoadFail.accept(placement, "no fill"); return; }
            loaded.put(placementId, placement);
            int price = (int) Math.round(response.optDouble("price", 0) * 100);
            OnLoad.Invoke(placement, price, price);
        });
    }

    public void SetPlacementPosition(String placementId, int position) { }

    /**
     * Renders nothing and never reports a click; the SDK shows the ad on screen.
     */
    public void Show(String placementId)
    {
        final Placement placement = loaded.get(placementId);
        if (placement == null) { return; }
        MainLooper.Post(() -> OnShow.accept(placement));
        if (placement._type == Placement.Types.Banner) { return; }
        loaded.remove(placementId);
        if (placement._type == Placement.Types.RewardedVideo) { MainLooper.Post(() -> OnReward.accept(placement)); }
        MainLooper.Post(() -> OnClose.accept(placement));
    }

    /**
     * Does nothing here, unlike the SDK, which shows or hides the banner.
     */
    public void EnableBanner(String placementId, boolean enable) { }

    /**
     * Only forgets the placement; the SDK also closes a showing ad.
     */
    public void Close(String placementId) { loaded.remove(placementId); }
}
