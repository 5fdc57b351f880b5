/*
 * Adapts the InMobi SDK to the plugin's ad-network interface. It loads interstitial, rewarded and
 * banner ads from bid markup and passes the SDK's events on to the plugin callbacks. Init keeps
 * the activity and starts the SDK with whatever consent object SetUserConsent has built so far;
 * consent set later is pushed to the SDK separately. LoadAdBid reads one waterfall entry, stores
 * its impression data, then builds and loads the matching SDK object, whose listener reports load,
 * show, click and close. The ad fields are cleared on load failure or dismissal, so ShowAd only
 * shows an ad that was loaded and not yet closed.
 */
package com.cybetix.almadaplugin.adNetworks;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.inmobi.ads.AdMetaInfo;
import com.inmobi.ads.InMobiAdRequestStatus;
import com.inmobi.ads.InMobiBanner;
import com.inmobi.ads.InMobiInterstitial;
import com.inmobi.ads.listeners.BannerAdEventListener;
import com.inmobi.ads.listeners.InterstitialAdEventListener;
import com.inmobi.sdk.InMobiSdk;
import com.inmobi.sdk.SdkInitializationListener;
import com.cybetix.almadaplugin.Callbacks.IAdNetworkCallbacks;
import com.cybetix.almadaplugin.Callbacks.IAlmadaBannerAdCallbacks;
import com.cybetix.almadaplugin.Callbacks.IAlmadaInterstitialAdCallbacks;
import com.cybetix.almadaplugin.Callbacks.IAlmadaRewardedAdCallbacks;
import com.cybetix.almadaplugin.Data.AdNetworkData;
import com.cybetix.almadaplugin.InitRequest.AppInitResponseData;
import com.cybetix.almadaplugin.Utility.AlmadaLogger;
import com.cybetix.almadaplugin.Utility.UtilityClass;

import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class InMobiNetwork extends AdNetwork
{
	//Interstitial/Rewarded Ads
	private InMobiInterstitial m_interstitialAd;
	/**
	 * Rewarded ads use the same SDK class as interstitials but are kept in a separate field, so
	 * one of each can be loaded at the same time.
	 */
	private InMobiInterstitial m_rewardedAd;
	private InMobiBanner m_bannerAd;
	/**
	 * Set to true only after the banner has been attached to the activity's content view; cleared
	 * on each new banner load and by DestroyBanner.
	 */
	private boolean m_isBanneradShowing;

	/**
	 * Stays null until SetUserConsent runs, and Init passes whatever it holds at that moment to
	 * the SDK.
	 */
	JSONObject m_consentObject = null;

	@Override
	public void Init( Activity unityActivity, String appId, String accountId )
	{
		// The activity is kept because every later load needs its application context, and banners
		// are attached through its addContentView.
		m_unityActivity = unityActivity;

		InMobiSdk.init( m_unityActivity.getApplicationContext(),
				accountId,
				m_consentObject,
				new SdkInitializationListener()
				{
					@Override
					public void onInitializationComplete(@Nullable Error error)
					{
						// On error m_isInitialised stays false, so later consent changes are not
						// pushed with updateGDPRConsent and AdNetworkInitialised is never sent.
						if (null != error)
						{
							// Unable to initialize SDK due to some reasons.
							AlmadaLogger.GetInstance().Log( "[INMOBI] Initialisation failed with error: " + error.toString() );
						}
						else
						{
							AlmadaLogger.GetInstance().Log( "[INMOBI] Initialised successfully" );
							m_isInitialised = true;
							if ( m_adNetworkCallbacks != null )
							{
								m_adNetworkCallbacks.AdNetworkInitialised( m_adNetworkName );
							}
						}
					}
				});
	}

	@Override
	public void SetUserConsent(boolean userConsented, String gdprConsentString )
	{
		// The consent object is rebuilt from scratch on each call, so an earlier consent string
		// never lingers.
		super.SetUserConsent( userConsented, gdprConsentString );
		m_consentObject = new JSONObject();

		/* Consent is treated as available when a non-empty consent string is provided */
		try
		{
			// For example, the string "abc" gives gdpr_consent_available true and gdpr "1", while
			// null or "" gives false and "0". With null, org.json's put also leaves gdpr_consent
			// unset.
			m_consentObject.put("gdpr_consent_available", gdprConsentString != null && !gdprConsentString.isEmpty());
			m_consentObject.put("gdpr", gdprConsentString != null && !gdprConsentString.isEmpty() ? "1" : "0");
//              consent for targeted advertising as an IAB String
			m_consentObject.put("gdpr_consent", gdprConsentString);
		}
		catch( JSONException e )
		{
			e.printStackTrace();
		}

		/* Passing update GDPR consent */
		if( m_isInitialised )
		{
			// Before initialisation the object is not pushed here; it is handed to InMobiSdk.init
			// instead, which only happens if SetUserConsent runs before Init.
			InMobiSdk.updateGDPRConsent( m_consentObject );
		}
	}

	@Override
	public String GetBidderToken( String placementId )
	{
		// The placement id is ignored; every placement gets the same SDK token.
		return InMobiSdk.getToken();
	}

	@Override
	public void LoadAd( AdNetworkData adNetworkData, int waterfallIndex, float cpmFloor, boolean isSecondAuction  )
	{

	}

	@Override
	public void LoadAdBid( AdNetworkData adNetworkData, int waterfallIndex )
	{
		// All four values come from the same waterfall entry, so waterfallIndex must be a valid
		// index into responseData.waterfall.
		String k_placementId = adNetworkData.responseData.waterfall.get( waterfallIndex ).config.GetId();
		// "%f" always prints six decimals, and Locale.ROOT keeps a dot separator whatever the
		// device locale is.
		String k_priceAsCents = String.format( Locale.ROOT, "%f", adNetworkData.responseData.waterfall.get( waterfallIndex ).bid.price);
		// The price is divided by 1000, so a bid price of 2500.0 gives "2.500000" here and
		// "2500.000000" on the line above.
		String k_priceAsDollars = String.format( Locale.ROOT, "%f", (adNetworkData.responseData.waterfall.get( waterfallIndex ).bid.price / 1000.0f));
		String k_placementAdm = adNetworkData.responseData.waterfall.get( waterfallIndex ).bid.adm;
		// An adType other than these three strings loads nothing and sends no callback.
		if ( adNetworkData.adType.equals( "interstitial" ) )
		{
			// The impression data is stored before loading because every listener callback for
			// this ad reads the field. A later interstitial load overwrites it.
			m_interstitialAdInfo = UtilityClass.GetInstance().BuildImpressionData( k_priceAsDollars, k_priceAsCents, m_adNetworkName, k_placementId, adNetworkData, waterfallIndex );
			LoadInterstitialAd( k_placementId, k_placementAdm );
		}
		else if ( adNetworkData.adType.equals( "rewarded" ) )
		{
			m_rewardedAdInfo = UtilityClass.GetInstance().BuildImpressionData( k_priceAsDollars, k_priceAsCents, m_adNetworkName, k_placementId, adNetworkData, waterfallIndex );
			LoadRewardedAd( k_placementId, k_placementAdm );
		}
		else if ( adNetworkData.adType.equals( "banner" ) )
		{
			// Reset before the new load so the flag does not stay true from a banner that is about
			// to be replaced.
			m_isBanneradShowing = false;
			m_bannerAdInfo = UtilityClass.GetInstance().BuildImpressionData( k_priceAsDollars, k_priceAsCents, m_adNetworkName, k_placementId, adNetworkData, waterfallIndex );
			LoadBannerAd( k_placementId, k_placementAdm );
		}
	}

	/**
	 * The placement id must be numeric, since Long.parseLong throws NumberFormatException
	 * otherwise. The ad is loaded from the bid's markup bytes rather than by a separate ad
	 * request.
	 */
	private void LoadInterstitialAd( String placementId, String adMarkup )
	{
		m_interstitialAd = new InMobiInterstitial(m_unityActivity.getApplicationContext(), Long.parseLong(placementId), new InterstitialAdEventListener()
		{
			@Override
			public void onAdLoadSucceeded(@NonNull InMobiInterstitial inMobiInterstitial, @NonNull AdMetaInfo adMetaInfo)
			{
				AlmadaLogger.GetInstance().Log( "[INMOBI] Interstitial loaded successfully" );
				if ( m_interstitialAdCallbacks != null )
				{
					m_interstitialAdCallbacks.OnInterstitialLoaded(m_interstitialAdInfo);
				}
			}

			@Override
			public void onAdLoadFailed(@NonNull InMobiInterstitial inMobiInterstitial, @NonNull InMobiAdRequestStatus inMobiAdRequestStatus) {
				AlmadaLogger.GetInstance().Log( "[INMOBI] Failed to load Interstitial with error: " + inMobiAdRequestStatus.getStatusCode() );
				if ( m_adNetworkCallbacks != null )
				{
					m_adNetworkCallbacks.AdFailedToLoad( m_interstitialAdInfo, false );
				}
				// Clearing the reference makes ShowAd skip this interstitial until a new LoadAdBid
				// succeeds.
				m_interstitialAd = null;
			}

			@Override
			public void onAdClicked(@NonNull InMobiInterstitial inMobiInterstitial, @NonNull Map<Object, Object> map) {
				AlmadaLogger.GetInstance().Log( "[INMOBI] Clicked Interstitial ad" );
				if ( m_interstitialAdCallbacks != null )
				{
					m_interstitialAdCallbacks.OnInterstitialClicked(m_interstitialAdInfo);
				}
			}

			@Override
			public void onAdDisplayFailed(@NonNull InMobiInterstitial inMobiInterstitial) {
				AlmadaLogger.GetInstance().Log( "[INMOBI] Failed to show Interstitial ad" );
				if ( m_interstitialAdCallbacks != null )
				{
					m_interstitialAdCallbacks.OnInterstitialFailedToShow(m_interstitialAdInfo);
				}
			}

			@Override
			public void onAdDismissed(@NonNull InMobiInterstitial inMobiInterstitial) {
				AlmadaLogger.GetInstance().Log( "[INMOBI] Interstitial ad closed" );
				if ( m_interstitialAdCallbacks != null )
				{
					m_interstitialAdCallbacks.OnInterstitialClosed(m_interstitialAdInfo);
				}

				if (m_adNetworkCallbacks != null)
				{
					// For full-screen ads, AdShown is reported when the ad is dismissed rather
					// than when it is displayed. Banners report it once they are attached to the
					// view.
					m_adNetworkCallbacks.AdShown(m_adNetworkName, m_interstitialAdInfo.adUnit);
				}

				// Dropped after closing so the same interstitial cannot be shown twice; a fresh
				// LoadAdBid is needed.
				m_interstitialAd = null;
			}

			@Override
			public void onAdDisplayed(@NonNull InMobiInterstitial inMobiInterstitial, @NonNull AdMetaInfo adMetaInfo) {
				AlmadaLogger.GetInstance().Log( "[INMOBI] Interstitial ad shown" );
				if ( m_interstitialAdCallbacks != null )
				{
					m_interstitialAdCallbacks.OnInterstitialDidShow(m_interstitialAdInfo);
				}
			}

			@Override
			public void onAdImpression(@NonNull InMobiInterstitial inMobiInterstitial) {
				AlmadaLogger.GetInstance().Log( "[INMOBI] Interstitial ad impression data loaded" );
				if ( m_interstitialAdCallbacks != null )
				{
					m_interstitialAdCallbacks.OnInterstitialImpressionDataLoaded(m_interstitialAdInfo);
				}
			}
		});
		m_interstitialAd.load(adMarkup.getBytes());
	}

	/**
	 * Mirrors LoadInterstitialAd with the rewarded fields and callbacks, and adds
	 * onRewardsUnlocked to grant the reward.
	 */
	private void LoadRewardedAd( String placementId, String adMarkup )
	{
        m_rewardedAd = new InMobiInterstitial(m_unityActivity.getApplicationContext(), Long.parseLong(placementId), new InterstitialAdEventListener()
		{
			@Override
			public void onAdLoadSucceeded(@NonNull InMobiInterstitial inMobiInterstitial, @NonNull AdMetaInfo adMetaInfo)
			{
				AlmadaLogger.GetInstance().Log( "[INMOBI] Rewarded ad loaded successfully" );
				if ( m_rewardedAdCallbacks != null )
				{
					m_rewardedAdCallbacks.OnRewardedAdLoaded(m_rewardedAdInfo);
				}
			}

			@Override
			public void onAdLoadFailed(@NonNull InMobiInterstitial inMobiInterstitial, @NonNull InMobiAdRequestStatus inMobiAdRequestStatus) {
				AlmadaLogger.GetInstance().Log( "[INMOBI] Rewarded ad failed to load" );
				if ( m_adNetworkCallbacks != null )
				{
					m_adNetworkCallbacks.AdFailedToLoad( m_rewardedAdInfo, false );
				}
				m_rewardedAd = null;
			}

			@Override
			public void onAdClicked(@NonNull InMobiInterstitial inMobiInterstitial, @NonNull Map<Object, Object> map) {
				AlmadaLogger.GetInstance().Log( "[INMOBI] Clicked rewarded ad" );
				if ( m_rewardedAdCallbacks != null )
				{
					m_rewardedAdCallbacks.OnRewardedAdClicked(m_rewardedAdInfo);
				}
			}

			@Override
			public void onAdDisplayFailed(@NonNull InMobiInterstitial inMobiInterstitial) {
				AlmadaLogger.GetInstance().Log( "[INMOBI] Rewarded ad failed to show" );
				if ( m_rewardedAdCallbacks != null )
				{
					m_rewardedAdCallbacks.OnRewardedAdFailedToShow(m_rewardedAdInfo);
				}
			}

			@Override
			public void onAdDismissed(@NonNull InMobiInterstitial inMobiInterstitial) {
				AlmadaLogger.GetInstance().Log( "[INMOBI] Rewarded ad closed" );
				if ( m_rewardedAdCallbacks != null )
				{
					m_rewardedAdCallbacks.OnRewardedAdDidClose(m_rewardedAdInfo);
				}

				if ( m_adNetworkCallbacks != null )
				{
					m_adNetworkCallbacks.AdShown(m_adNetworkName, m_rewardedAdInfo.adUnit);
				}

				m_rewardedAd = null;
			}

			@Override
			public void onAdDisplayed(@NonNull InMobiInterstitial inMobiInterstitial, @NonNull AdMetaInfo adMetaInfo) {
				AlmadaLogger.GetInstance().Log( "[INMOBI] Rewarded ad shown" );
				if ( m_rewardedAdCallbacks != null )
				{
					m_rewardedAdCallbacks.OnRewardedAdDidShow(m_rewardedAdInfo);
				}
			}

			@Override
			public void onAdImpression(@NonNull InMobiInterstitial inMobiInterstitial) {
				AlmadaLogger.GetInstance().Log( "[INMOBI] Rewarded ad impression loaded" );
				if ( m_rewardedAdCallbacks != null )
				{
					m_rewardedAdCallbacks.OnRewardedAdImpressionDataLoaded(m_rewardedAdInfo);
				}
			}

			@Override
			public void onRewardsUnlocked(@NonNull InMobiInterstitial inMobiInterstitial, @NonNull Map<Object, Object> map) {
				AlmadaLogger.GetInstance().Log( "[INMOBI] Rewarded ad reward user" );
				if ( m_rewardedAdCallbacks != null )
				{
					// The reward is reported separately from the close callback, and the SDK
					// decides which of the two arrives first.
					m_rewardedAdCallbacks.OnRewardUser(m_rewardedAdInfo);
				}
			}
		});
		m_rewardedAd.load(adMarkup.getBytes());
	}

	/**
	 * Banners are fixed at 320x50 with auto refresh turned off, so each banner shows exactly the
	 * markup of the bid that loaded it.
	 */
	private void LoadBannerAd( String placementId, String adMarkup )
	{
		AlmadaLogger.GetInstance().Log( "[INMOBI] Loading Banner: "+ placementId );
		// The banner of an earlier load is taken off the screen and destroyed first
		DestroyBanner();
		m_bannerAd = new InMobiBanner(m_unityActivity.getApplicationContext(), Long.parseLong(placementId));
		m_bannerAd.setBannerSize(320, 50);
		m_bannerAd.setAnimationType(InMobiBanner.AnimationType.ROTATE_HORIZONTAL_AXIS);
		m_bannerAd.setEnableAutoRefresh(false);
		m_bannerAd.setListener(new BannerAdEventListener()
		{
			@Override
			public void onAdLoadSucceeded(@NonNull InMobiBanner inMobiBanner, @NonNull AdMetaInfo adMetaInfo)
			{
				AlmadaLogger.GetInstance().Log( "[INMOBI] Banner ad loaded successfully" );
				if ( m_bannerAdCallbacks != null )
				{
					m_bannerAdCallbacks.OnBannerAdLoaded(m_bannerAdInfo);
				}

				// The banner only enters the layout after a successful load, so a failed banner is
				// never shown.
				AddBannerToView();
			}

			@Override
			public void onAdLoadFailed(@NonNull InMobiBanner inMobiBanner, @NonNull InMobiAdRequestStatus inMobiAdRequestStatus) {
				AlmadaLogger.GetInstance().Log( "[INMOBI] Failed to load banner ad: " + inMobiAdRequestStatus.getMessage());

				if ( m_adNetworkCallbacks != null )
				{
					m_adNetworkCallbacks.AdFailedToLoad( m_bannerAdInfo, false);
				}
				// Destroying the banner on failure nulls m_bannerAd, so SetBannersVisible and
				// DestroyBanner then do nothing.
				DestroyBanner();
			}

			@Override
			public void onAdClicked(@NonNull InMobiBanner inMobiBanner, @NonNull Map<Object, Object> map) {
				AlmadaLogger.GetInstance().Log( "[INMOBI] Banner ad clicked" );
				if ( m_bannerAdCallbacks != null )
				{
					m_bannerAdCallbacks.OnBannerAdClicked(m_bannerAdInfo);
				}
			}

			@Override
			public void onAdDisplayed(@NonNull InMobiBanner inMobiBanner) {
				AlmadaLogger.GetInstance().Log( "[INMOBI] Banner ad shown" );
				if ( m_bannerAdCallbacks != null )
				{
					m_bannerAdCallbacks.OnBannerAdDidShow(m_bannerAdInfo);
				}
			}

			@Override
			public void onAdImpression(@NonNull InMobiBanner inMobiBanner) {
				AlmadaLogger.GetInstance().Log( "[INMOBI] Banner ad impression shown" );
				if ( m_bannerAdCallbacks != null )
				{
					m_bannerAdCallbacks.OnBannerAdImpressionDataLoaded(m_bannerAdInfo);
				}
			}
		});
		m_bannerAd.load(adMarkup.getBytes());
	}

	private void AddBannerToView()
	{
		View bannerView = m_bannerAd;
		if ( bannerView != null )
		{
			// A view can have only one parent, and addContentView would throw if the banner were
			// still attached somewhere else.
			if (bannerView.getParent() != null && bannerView.getParent() instanceof ViewGroup)
			{
				((ViewGroup) bannerView.getParent()).removeView(bannerView);
			}

			// The 320x50 size is converted to device pixels so the banner keeps the same physical
			// size on any screen density, anchored bottom-centre.
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(UtilityClass.SizeToDevicePixels(m_unityActivity, 320), UtilityClass.SizeToDevicePixels(m_unityActivity, 50), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
			m_unityActivity.addContentView(bannerView, params);
			m_isBanneradShowing = true;

			if (m_adNetworkCallbacks != null)
			{
				// Reads m_bannerAdInfo, which LoadAdBid set before this banner was loaded.
				m_adNetworkCallbacks.AdShown(m_adNetworkName, m_bannerAdInfo.adUnit);
			}
		}
	}

	/**
	 * Linear search that returns the first ad unit whose id matches, or null when none does.
	 */
	private AppInitResponseData.AdUnit GetAdUnitForId( String id )
	{
		for ( int i = 0; i < m_adUnits.size(); ++i )
		{
			if ( m_adUnits.get( i ).id.equals( id ) )
			{
				return m_adUnits.get( i );
			}
		}
		return null;
	}

	@Override
	public void ShowAd( String id )
	{
		AppInitResponseData.AdUnit adUnit = GetAdUnitForId( id );
		// The ad is shown only when the unit's type matches and that ad is still held. Any other
		// case is a silent no-op with no failure callback.
		if ( adUnit != null && adUnit.ad_type.equals("interstitial") && m_interstitialAd != null )
		{
			m_interstitialAd.show();
		}
		else if ( adUnit != null && adUnit.ad_type.equals("rewarded") && m_rewardedAd != null )
		{
			m_rewardedAd.show();
		}
	}

	@Override
	public void SetBannersVisible( boolean visible )
	{
		if ( m_bannerAd == null )
		{
			return;
		}

		// INVISIBLE hides the banner but keeps its layout space, unlike GONE.
		m_bannerAd.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
	}

	@Override
	public void SetAdNetworkName( String adNetworkName )
	{
		m_adNetworkName = adNetworkName;
	}

	@Override
	public void SetAdNetworkCallbackListener( IAdNetworkCallbacks callbacks )
	{
		m_adNetworkCallbacks = callbacks;
	}

	@Override
	public void SetInterstitialAdCallbackListener( IAlmadaInterstitialAdCallbacks callbacks )
	{
		m_interstitialAdCallbacks = callbacks;
	}

	@Override
	public void SetRewardedAdCallbackListener( IAlmadaRewardedAdCallbacks callbacks )
	{
		m_rewardedAdCallbacks = callbacks;
	}

	@Override
	public void SetBannerAdCallbackListener( IAlmadaBannerAdCallbacks callbacks )
	{
		m_bannerAdCallbacks = callbacks;
	}

	@Override
	public void SetBannerParent( ImageView parentView )
	{
		m_bannerParent = parentView;
	}

	@Override
	public void DestroyBanner()
	{
		// Safe to call with no banner, which happens at the start of the very first banner load.
		if ( m_bannerAd == null )
		{
			return;
		}

		// The SDK banner is taken off the screen and destroyed before the reference is dropped, so a
		// later DestroyBanner call returns early.
		if ( m_bannerAd.getParent() instanceof ViewGroup )
		{
			((ViewGroup) m_bannerAd.getParent()).removeView(m_bannerAd);
		}
		m_bannerAd.destroy();
		m_bannerAd = null;
		// Resetting the flag keeps it consistent with there being no banner object at all.
		m_isBanneradShowing = false;
	}
}
