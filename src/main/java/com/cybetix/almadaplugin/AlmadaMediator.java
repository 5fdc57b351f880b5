/*
 * Singleton entry point that chains the two startup requests and keeps two per-unit maps: each
 * unit's ad type from the ad-units answer, and whether a load is in progress. Init fills the type
 * map. LoadAd sets the loading flag, which stays set until ResetLoading clears it. While the flag
 * is true, further LoadAd calls for that unit only log.
 */
package com.cybetix.almadaplugin;

import android.app.Activity;

import com.cybetix.almadaplugin.AdUnitsInit.AlmadaAdUnitsInitRequest;
import com.cybetix.almadaplugin.AdUnitsInit.Data.AdUnitsInitData;
import com.cybetix.almadaplugin.InitRequest.AlmadaInitHTTPRequest;
import com.cybetix.almadaplugin.InitRequest.AppInitResponseData;
import com.cybetix.almadaplugin.Managers.AdNetworksManager;
import com.cybetix.almadaplugin.Utility.AlmadaLogger;
import com.cybetix.almadaplugin.Utility.UtilityClass;

import java.util.HashMap;
import java.util.Map;

/**
 * The plugin's start, which the game calls: Init fetches the app's config and its ad units, then
 * hands them to AdNetworksManager, which initialises the networks and makes the first ads
 * requests. The game loads ads here; it shows them and sets its listeners and consent on
 * AdNetworksManager.
 */
public class AlmadaMediator
{
    /**
     * Created lazily by GetInstance; one instance is shared by all callers.
     */
    private static AlmadaMediator s_instance;

    /**
     * Unit id to ad type; a later entry with the same id overwrites the earlier one, and entries
     * are never removed.
     */
    private final Map<String, String> m_adUnitTypes = new HashMap<>();
    /**
     * Unit id to load-in-progress flag; a unit with no entry counts as not loading.
     */
    private final Map<String, Boolean> m_adUnitLoading = new HashMap<>();

    public static AlmadaMediator GetInstance()
    {
        if (s_instance == null) { s_instance = new AlmadaMediator(); }
        return s_instance;
    }

    /**
     * Runs the app init request, then the ad-units request, then AdNetworksManager.Init. The
     * callbacks get OnSuccess once the networks are initialised and the first ads requests are
     * made, or OnFailure when a request fails.
     */
    public void Init(final Activity unityActivity, final String appId, String userId,
                     final AlmadaAdUnitsInitRequest.IAlmadaAdUnitsInitResponseCallbacks initCallbacks)
    {
        // Runs before any request so that UtilityClass has its preferences, which the A/B test id
        // getters and setters need.
        UtilityClass.GetInstance().SetContext(unityActivity);
        UtilityClass.GetInstance().m_userId = userId;

        AlmadaInitHTTPRequest.SendAppInitRequest(appId, new AlmadaInitHTTPRequest.IAppInitRequestCallback()
        {
            @Override
            public void OnSuccess(final AppInitResponseData appInitResponseData)
            {
                // Stored before the ad-units request, so the test mode is already set when
                // AdNetworksManager.Init runs.
                AdNetworksManager.GetInstance().IsTestMode = appInitResponseData.test_mode;

                AlmadaAdUnitsInitRequest.SendAdUnitsInitRequest(appId, new AlmadaAdUnitsInitRequest.IAlmadaAdUnitsInitResponseCallbacks()
                {
                    @Override
                    public void OnSuccess(AdUnitsInitData data)
                    {
                        // Every unit is recorded before the networks are initialised, so
                        // GetAdUnitType can answer for all of them as soon as loading starts.
                        for (AdUnitsInitData.AdUnit adUnit : data.ad_units)
                        {
                            m_adUnitTypes.put(adUnit.id, adUnit.ad_type);
                        }

                        // initCallbacks is handed on, so OnSuccess comes from AdNetworksManager,
                        // not from here.
                        AdNetworksManager.GetInstance().Init(unityActivity, appInitResponseData, null, initCallbacks);
                    }

                    @Override
                    public void OnFailure(String error)
                    {
                        // Both request failures go to the same OnFailure with the error text;
                        // AdNetworksManager.Init is then never called.
                        initCallbacks.OnFailure(error);
                    }
                });
            }

            @Override
            public void OnFailure(String errorMessage)
            {
                initCallbacks.OnFailure(errorMessage);
            }
        });
    }

    /**
     * Loads an ad for the unit, unless one is still loading for it.
     */
    public void LoadAd(String adUnitId)
    {
        // Boolean.TRUE.equals treats a missing entry (null) as not loading.
        if (Boolean.TRUE.equals(m_adUnitLoading.get(adUnitId)))
        {
            AlmadaLogger.GetInstance().Log("[ALMADA] Already loading an ad for: " + adUnitId);
            return;
        }

        // Set before the load starts, so a repeated call while the load runs is turned away.
        m_adUnitLoading.put(adUnitId, true);
        AdNetworksManager.GetInstance().LoadAd(adUnitId, null, false, false);
    }

    /**
     * "interstitial", "rewarded" or "banner", as the ad-units answer gives it.
     */
    public String GetAdUnitType(String adUnitId)
    {
        // null for a unit that was not in the ad-units answer, or before that answer has arrived.
        return m_adUnitTypes.get(adUnitId);
    }

    public void ResetLoading(String adUnitId)
    {
        // Stores false rather than removing the entry; to LoadAd, both mean not loading.
        m_adUnitLoading.put(adUnitId, false);
    }

    public void SetBannerLoading(String adUnitId)
    {
        // Marks the unit as loading without starting a load, so LoadAd refuses the unit until
        // ResetLoading runs.
        m_adUnitLoading.put(adUnitId, true);
    }
}
