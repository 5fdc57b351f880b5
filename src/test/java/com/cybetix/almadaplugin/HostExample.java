/*
 * Runs the whole game flow once against the sample config and prints each event, asserting
 * nothing; it passes as long as every awaited callback arrives.
 */
package com.cybetix.almadaplugin;

import com.cybetix.almadaplugin.Managers.AdNetworksManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * The game's part, as a Unity game plays it through the plugin, under Robolectric: serve the
 * sample config, start the plugin, then load and show an interstitial, a rewarded ad and a banner,
 * printing each callback. Run it with: mvn -q test -Dtest=HostExample
 */
@RunWith(RobolectricTestRunner.class)
public class HostExample
{
    @Test
    public void Run() throws Exception
    {
        Host game = new Host(new String(Files.readAllBytes(Paths.get("stubs/mediationserver/sample-config.json")), StandardCharsets.UTF_8));
        game.print = true;

        System.out.println("Init:");
        // The 3 must equal the number of ad units the sample config gives sample-app, since Init
        // waits for that many ads responses.
        game.Init("sample-app", 3);

        System.out.println("Interstitial:");
        AlmadaMediator.GetInstance().LoadAd("sample-interstitial");
        game.Await("OnInterstitialLoaded");
        AdNetworksManager.GetInstance().ShowAd("sample-interstitial");
        game.Await("OnInterstitialClosed");

        System.out.println("Rewarded:");
        AlmadaMediator.GetInstance().LoadAd("sample-rewarded");
        game.Await("OnRewardedAdLoaded");
        AdNetworksManager.GetInstance().ShowAd("sample-rewarded");
        game.Await("OnRewardedAdDidClose");

        System.out.println("Banner:");
        AlmadaMediator.GetInstance().LoadAd("sample-banner");
        // A banner shows by itself once loaded, so no ShowAd call comes before waiting for it.
        game.Await("OnBannerAdDidShow");
        AdNetworksManager.GetInstance().DestroyBanner();

        System.out.println("The logger delegate received " + game.logs.size() + " lines.");
        // Stops the server and detaches the logger so nothing later writes to this Host.
        game.Stop();
    }
}
