/*
 * Connects the Amazon ad SDK to the plugin's ad network layer: it preloads bids, then shows
 * interstitials and banners from them. Init registers the app with the SDK, reports that it is
 * ready, then starts one bid request per configured ad unit. Each successful bid stores an
 * AmazonAdInfo, keyed by ad unit id, in the preloaded map that callers read through PreloadedAds.
 * LoadAdBid later takes the stored mediation hints for the chosen waterfall entry, fetches an
 * interstitial or banner with them, and routes SDK events to the plugin callbacks. Closing an
 * interstitial, or a banner loading while banner callbacks are set, drops that unit's entry and
 * starts a fresh preload.
 */
package com.cybetix.almadaplugin.adNetworks;

import android.app.Activity;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.amazon.device.ads.AdError;
import com.amazon.device.ads.AdRegistration;
import com.amazon.device.ads.DTBAdBannerListener;
import com.amazon.device.ads.DTBAdCallback;
import com.amazon.device.ads.DTBAdInterstitial;
import com.amazon.device.ads.DTBAdInterstitialListener;
import com.amazon.device.ads.DTBAdNetwork;
import com.amazon.device.ads.DTBAdNetworkInfo;
import com.amazon.device.ads.DTBAdRequest;
import com.amazon.device.ads.DTBAdResponse;
import com.amazon.device.ads.DTBAdSize;
import com.amazon.device.ads.DTBAdUtil;
import com.amazon.device.ads.DTBAdView;
import com.amazon.device.ads.SDKUtilities;
import com.cybetix.almadaplugin.Callbacks.IAdNetworkCallbacks;
import com.cybetix.almadaplugin.Callbacks.IAlmadaBannerAdCallbacks;
import com.cybetix.almadaplugin.Callbacks.IAlmadaInterstitialAdCallbacks;
import com.cybetix.almadaplugin.Callbacks.IAlmadaRewardedAdCallbacks;
import com.cybetix.almadaplugin.Data.AdNetworkData;
import com.cybetix.almadaplugin.Managers.AdNetworksManager;
import com.cybetix.almadaplugin.Utility.AlmadaLogger;
import com.cybetix.almadaplugin.Utility.UtilityClass;
import com.cybetix.almadaplugin.adNetworks.Data.AmazonAdInfo;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class AmazonNetwork extends AdNetwork {
	
	private Map<String, AmazonAdInfo> m_slotUUIDToAdInfo;
	/**
	 * Keyed by ad unit id; each value is the latest AmazonAdInfo from a successful preload, and
	 * LoadAdBid reads its mediation hints from here.
	 */
	private Map<String, Object> m_preloadedAds;
	/**
	 * Holds only the most recently created interstitial, which is the one ShowAd shows.
	 */
	private DTBAdInterstitial m_interstitialAd;
	/**
	 * The current banner view, or null after DestroyBanner or before the first banner load.
	 */
	private DTBAdView m_bannerAd;
	private boolean m_isBannerAdShowing;
	
	/**
	 * The maps are created before PreloadAdsForAllAdUnits because the preload callbacks write into
	 * m_preloadedAds, so Init must run before LoadAdBid or PreloadedAds is used. Testing mode
	 * follows the manager's IsTestMode flag, and listeners hear AdNetworkInitialised before any
	 * bid has arrived.
	 */
	@Override public void Init(Activity ai_unityActivity, String appId, String appKey) {
		m_preloadedAds = new HashMap<>();
		m_unityActivity = ai_unityActivity;
		AlmadaLogger.GetInstance().Log("[AMAZON] Init amazon");
		m_slotUUIDToAdInfo = new HashMap<String, AmazonAdInfo>();
		
		AdRegistration.getInstance(appId, m_unityActivity);
		AdRegistration.setAdNetworkInfo(new DTBAdNetworkInfo(DTBAdNetwork.OTHER));
		AdRegistration.enableTesting(AdNetworksManager.GetInstance().IsTestMode);
		AdRegistration.useGeoLocation(true);
		AdRegistration.enableLogging(true);
		
		m_isInitialised = true;
		if (m_adNetworkCallbacks != null) {
			m_adNetworkCallbacks.AdNetworkInitialised(m_adNetworkName);
		}
		
		PreloadAdsForAllAdUnits();
	}
	
	/**
	 * Uses the placement id of each unit's first bidding placement config as the Amazon slot UUID,
	 * so every unit in m_adUnits needs at least one such config or get(0) throws.
	 */
	private void PreloadAdsForAllAdUnits() {
		for(int a = 0; a < m_adUnits.size(); a++) {
			PreloadAdForAdUnit(m_adUnits.get(a).bidding_placements_configs.get(0).GetPlacementId(), m_adUnits.get(a).id, m_adUnits.get(a).ad_type);
		}
	}
	
	/**
	 * The ad type picks the request size: "banner" asks for a 320 by 50 slot and any other type
	 * asks for an interstitial slot. A failure retries the identical request after 5000 ms with no
	 * cap on attempts, so a slot that never fills keeps being requested.
	 */
	private void PreloadAdForAdUnit(final String slotUUID, final String adUnitId, final String adType) {
		DTBAdRequest loader = new DTBAdRequest();
		AlmadaLogger.GetInstance().Log("[AMAZON] try loading ad for UUID: " + slotUUID);
		if(adType.equals("banner")) {
			loader.setSizes(new DTBAdSize(320, 50, slotUUID));
		} else {
			loader.setSizes(new DTBAdSize.DTBInterstitialAdSize((slotUUID)));
		}
		loader.loadAd(new DTBAdCallback() {
			@Override public void onFailure(AdError adError) {
				AlmadaLogger.GetInstance().Log("[AMAZON] Failed to load the ad " + adError.getAdLoader().getAdSizes().get(0).getSlotUUID() + ". Error:" + adError.getMessage());
				new Handler().postDelayed(new Runnable() {
					public void run() {
						PreloadAdForAdUnit(slotUUID, adUnitId, adType);
					}
				}, 5000);
			}
			
			@Override public void onSuccess(DTBAdResponse dtbAdResponse) {
				// The bid info string becomes the mediation hints that LoadAdBid later passes to
				// fetchAd.
				String mediationHints = SDKUtilities.getBidInfo(dtbAdResponse);
				AmazonAdInfo adInfo = new AmazonAdInfo();
				adInfo.slotUUID = slotUUID;
				adInfo.mediationHints = mediationHints;
				adInfo.adResponse = BuildAdResponseMap(dtbAdResponse);
				
				if (m_preloadedAds.containsKey(slotUUID)) {
					m_preloadedAds.remove(slotUUID);
				}
				//Add value over existing ones so we get the latest one on request
				m_preloadedAds.put(adUnitId, adInfo);
				// Tells the manager that a bid for this unit is ready to use.
				if(m_adNetworkCallbacks != null) {
					m_adNetworkCallbacks.AdPreloaded(m_adNetworkName, adUnitId);
				}
			}
		});
	}
	
	/**
	 * Builds a nested map in which "ads" is keyed by the SDK price point, and each entry holds the
	 * bid id ("b"), key-value pairs ("kvp"), size ("sz", for example "320x50" for a banner
	 * request) and impression URL ("i"). Fixed status fields beside it report success.
	 */
	private Map<String, Object> BuildAdResponseMap(DTBAdResponse dtbAdResponse) {
		String pricePoint = SDKUtilities.getPricePoint(dtbAdResponse);
		Map<String, Object> adResponse = new HashMap<>();
		Map<String, Object> ads = new HashMap<>();
		Map<String, Object> adData = new HashMap<>();
		adData.put("b", dtbAdResponse.getBidId());
		adData.put("kvp", GetKeyValuePairDictionaryFromAdResponse(dtbAdResponse));
		adData.put("sz", dtbAdResponse.getAdLoader().getAdSizes().get(0).getWidth() + "x" + dtbAdResponse.getAdLoader().getAdSizes().get(0).getHeight());
		adData.put("i", dtbAdResponse.getImpressionUrl());
		ads.put(pricePoint, adData);
		adResponse.put("ads", ads);
		adResponse.put("instrPixelURL", "https://aax-us.amazon-adsystem.com/...");
		adResponse.put("errorCode", "200");
		adResponse.put("status", "ok");
		return adResponse;
	}
	
	//Get k/v pair dictionary from the DTBAdResponse object using reflection
	private Map<?, ?> GetKeyValuePairDictionaryFromAdResponse(DTBAdResponse dtbAdResponse) {
		// Reads the private field by reflection from the response's own runtime class only,
		// because getDeclaredField does not search superclasses. A missing field or denied access
		// returns null, which BuildAdResponseMap stores as the "kvp" value; a field that is not a
		// Map would throw ClassCastException instead.
		Field kvpDictionaryField;
		Map<?, ?> kvpDictionary;
		
		try {
			Class innerObjectClass = dtbAdResponse.getClass();
			kvpDictionaryField = innerObjectClass.getDeclaredField("kvpDictionary");
		} catch (NoSuchFieldException e) {
			AlmadaLogger.GetInstance().Log("[AMAZON] couldn't find kvpDictionary field");
			return null;
		}
		
		kvpDictionaryField.setAccessible(true);
		
		try {
			kvpDictionary = (Map<?, ?>) kvpDictionaryField.get(dtbAdResponse);
		} catch (IllegalAccessException e) {
			AlmadaLogger.GetInstance().Log("[AMAZON] couldn't get kvpDictionary's value");
			return null;
		}
		
		return kvpDictionary;
	}
	
	/**
	 * Returns the live map rather than a copy, so readers see entries that later preloads and
	 * loads add or remove.
	 */
	@Override
	public Map<String, Object> PreloadedAds() { return m_preloadedAds; }
	
	@Override
	public void SetAdNetworkName(String ai_networkName) {
		m_adNetworkName = ai_networkName;
	}
	
	@Override public void SetAdNetworkCallbackListener(IAdNetworkCallbacks ai_adNetworkCallbackListener) {
		m_adNetworkCallbacks = ai_adNetworkCallbackListener;
	}
	
	@Override public void SetInterstitialAdCallbackListener(IAlmadaInterstitialAdCallbacks ai_interstitialAdCallbackListener) {
		m_interstitialAdCallbacks = ai_interstitialAdCallbackListener;
	}
	
	@Override public void SetRewardedAdCallbackListener(IAlmadaRewardedAdCallbacks ai_rewardedAdCallbackListener) {
		m_rewardedAdCallbacks = ai_rewardedAdCallbackListener;
	}
	
	@Override public void SetBannerAdCallbackListener(IAlmadaBannerAdCallbacks ai_bannerAdCallbackListener) {
		m_bannerAdCallbacks = ai_bannerAdCallbackListener;
	}
	
	@Override public void SetBannerParent(ImageView ai_bannerParent) {
		m_bannerParent = ai_bannerParent;
	}
	
	/**
	 * Only logs; Amazon ads are served through LoadAdBid instead.
	 */
	@Override public void LoadAd(AdNetworkData ai_networkAdData, int ai_waterfallIndex, float ai_cpmFloor, boolean ai_isSecondAuction) {
		AlmadaLogger.GetInstance().Log("[AMAZON] try to load amazon ad");
	}
	
	/**
	 * Price formatting uses Locale.ROOT so the decimal separator is always a dot. A bid price of
	 * 2.5 gives "2.500000", and the per-impression value 2.5 / 1000 gives "0.002500".
	 */
	@Override public void LoadAdBid(final AdNetworkData ai_networkAdData, final int ai_waterfallIndex) {
		final String placementId = ai_networkAdData.responseData.waterfall.get(ai_waterfallIndex).config.GetId();
		String pricePoint = String.format(Locale.ROOT, "%f", ai_networkAdData.responseData.waterfall.get(ai_waterfallIndex).bid.price);
		String pricePointEcpm = String.format(Locale.ROOT, "%f", ai_networkAdData.responseData.waterfall.get(ai_waterfallIndex).bid.price / 1000f);
		
		if(ai_networkAdData.adType.equals("interstitial")) {
			
			// Built before the listener is created because every listener event reports this
			// field.
			m_interstitialAdInfo = UtilityClass.GetInstance().BuildImpressionData(pricePointEcpm, pricePoint, m_adNetworkName, placementId, ai_networkAdData, ai_waterfallIndex);
			m_interstitialAd = new DTBAdInterstitial(m_unityActivity, new DTBAdInterstitialListener() {
				@Override public void onAdLoaded(View view) {
					AlmadaLogger.GetInstance().Log("[AMAZON] Interstitial ad loaded");
					if(m_interstitialAdCallbacks != null) {
						m_interstitialAdCallbacks.OnInterstitialLoaded(m_interstitialAdInfo);
					}
				}
				
				@Override public void onAdError(View view) {
					AlmadaLogger.GetInstance().Log("[AMAZON] Interstitial ad error");
					if(m_adNetworkCallbacks != null) {
						m_adNetworkCallbacks.AdFailedToLoad(m_interstitialAdInfo, false);
					}
				}
				
				@Override public void onAdFailed(View view) {
					AlmadaLogger.GetInstance().Log("[AMAZON] Interstitial ad failed to load");
					if(m_adNetworkCallbacks != null) {
						m_adNetworkCallbacks.AdFailedToLoad(m_interstitialAdInfo, false);
					}
				}
				
				@Override public void onAdClicked(View view) {
					AlmadaLogger.GetInstance().Log("[AMAZON] interstitial ad clicked");
					if(m_interstitialAdCallbacks != null) {
						m_interstitialAdCallbacks.OnInterstitialClicked(m_interstitialAdInfo);
					}
				}
				
				@Override public void onAdLeftApplication(View view) { }
				
				@Override public void onAdOpen(View view) {
					AlmadaLogger.GetInstance().Log("[AMAZON] interstitial ad opened");
					if(m_interstitialAdCallbacks != null) {
						m_interstitialAdCallbacks.OnInterstitialDidShow(m_interstitialAdInfo);
					}
				}
				
				@Override public void onAdClosed(View view) {
					AlmadaLogger.GetInstance().Log("[AMAZON] interstitial ad closed");
					if(m_interstitialAdCallbacks != null) {
						m_interstitialAdCallbacks.OnInterstitialClosed(m_interstitialAdInfo);
					}
					
					//Drop the used preloaded ad and go find a new one
					m_preloadedAds.remove(m_interstitialAdInfo.adUnit);
					// Passes the impression data's placement as the slot UUID for the replacement
					// preload.
					PreloadAdForAdUnit(m_interstitialAdInfo.placement, m_interstitialAdInfo.adUnit, "interstitial");
					
					if (m_adNetworkCallbacks != null) {
						m_adNetworkCallbacks.AdShown(m_adNetworkName, m_interstitialAdInfo.adUnit);
					}
				}
				
				@Override public void onImpressionFired(View view) {
					AlmadaLogger.GetInstance().Log("[AMAZON] impression for interstitial ad");
					if(m_interstitialAdCallbacks != null) {
						m_interstitialAdCallbacks.OnInterstitialImpressionDataLoaded(m_interstitialAdInfo);
					}
				}
			});
			
			// With no preloaded bid for this unit, the load fails at once and the new interstitial
			// is left unfetched; otherwise its mediation hints drive the fetch.
			AmazonAdInfo info = (AmazonAdInfo) m_preloadedAds.get(ai_networkAdData.adUnitId);
			if(info == null) {
				if (m_adNetworkCallbacks != null) {
					m_adNetworkCallbacks.AdFailedToLoad(m_interstitialAdInfo, false);
				}
				return;
			}
			
			m_interstitialAd.fetchAd(info.mediationHints);
			
		} else if(ai_networkAdData.adType.equals("banner")) {
			
			// Reset here, and set again only once AddBannerToView attaches the new banner.
			m_isBannerAdShowing = false;
			
			m_bannerAdInfo = UtilityClass.GetInstance().BuildImpressionData(pricePointEcpm, pricePoint, m_adNetworkName, placementId, ai_networkAdData, ai_waterfallIndex);
			// The banner of an earlier load is taken off the screen and destroyed first
			DestroyBanner();
			m_bannerAd = new DTBAdView(m_unityActivity, new DTBAdBannerListener() {
				@Override
				public void onAdLoaded(View view) {
					AlmadaLogger.GetInstance().Log("[AMAZON] Banner ad loaded");
					// Showing the banner and starting its replacement preload both run only when
					// banner callbacks are set.
					if(m_bannerAdCallbacks != null) {
						m_bannerAdCallbacks.OnBannerAdLoaded(m_bannerAdInfo);
						
						AddBannerToView();
						
						//Drop the used preloaded ad and go find a new one
						m_preloadedAds.remove(m_bannerAdInfo.adUnit);
						PreloadAdForAdUnit(m_bannerAdInfo.placement, m_bannerAdInfo.adUnit, "banner");
					}
				}
				
				@Override
				public void onAdError(View view) {
					AlmadaLogger.GetInstance().Log("[AMAZON] Banner ad error");
					if(m_adNetworkCallbacks != null) {
						m_adNetworkCallbacks.AdFailedToLoad(m_bannerAdInfo, false);
					}
					
					// A banner that failed is removed and destroyed, so m_bannerAd stays null
					// until the next load.
					DestroyBanner();
				}
				
				@Override
				public void onAdFailed(View view) {
					AlmadaLogger.GetInstance().Log("[AMAZON] Banner ad failed to load");
					if(m_adNetworkCallbacks != null) {
						m_adNetworkCallbacks.AdFailedToLoad(m_bannerAdInfo, false);
					}
					
					DestroyBanner();
				}
				
				@Override
				public void onAdClicked(View view) {
					AlmadaLogger.GetInstance().Log("[AMAZON] Banner ad clicked");
					if(m_bannerAdCallbacks != null) {
						m_bannerAdCallbacks.OnBannerAdClicked(m_bannerAdInfo);
					}
				}
				
				@Override public void onAdLeftApplication(View view) { }
				
				@Override
				public void onAdOpen(View view) {
					AlmadaLogger.GetInstance().Log("[AMAZON] Banner ad opened");
					if(m_bannerAdCallbacks != null) {
						m_bannerAdCallbacks.OnBannerAdDidShow(m_bannerAdInfo);
					}
				}
				
				@Override public void onAdClosed(View view) { }
				
				@Override
				public void onImpressionFired(View view) {
					AlmadaLogger.GetInstance().Log("[AMAZON] impression for banner ad");
					if(m_bannerAdCallbacks != null) {
						m_bannerAdCallbacks.OnBannerAdImpressionDataLoaded(m_bannerAdInfo);
					}
				}
			});
			
			// Same rule as for interstitials: a missing preload fails the load before any fetch is
			// made.
			AmazonAdInfo info = (AmazonAdInfo) m_preloadedAds.get(ai_networkAdData.adUnitId);
			if(info == null) {
				if (m_adNetworkCallbacks != null) {
					m_adNetworkCallbacks.AdFailedToLoad(m_bannerAdInfo, false);
				}
				return;
			}
			
			m_bannerAd.fetchAd(info.mediationHints);
		}
	}
	
	@Override public String GetBidderToken(String ai_placementId) {
		return null;
	}
	
	/**
	 * The ad unit argument is not used; whichever interstitial LoadAdBid created last is shown,
	 * and nothing happens before the first one exists.
	 */
	@Override public void ShowAd(String ai_adUnit) {
		if(m_interstitialAd != null) {
			m_interstitialAd.show();
		}
	}
	
	/**
	 * INVISIBLE hides the banner but keeps its layout space; nothing happens when no banner
	 * exists.
	 */
	@Override public void SetBannersVisible(boolean ai_shouldEnable) {
		if(m_bannerAd == null) return;
		
		m_bannerAd.setVisibility(ai_shouldEnable? View.VISIBLE : View.INVISIBLE);
	}
	
	/**
	 * Detaching the view from its parent takes it off the screen before the SDK destroys it, and
	 * nulling the field makes repeat calls no-ops.
	 */
	@Override public void DestroyBanner() {
		if(m_bannerAd == null) return;
		
		if(m_bannerAd.getParent() instanceof ViewGroup) ((ViewGroup)m_bannerAd.getParent()).removeView(m_bannerAd);
		m_bannerAd.destroy();
		m_bannerAd = null;
	}
	
	private void AddBannerToView() {
		if(m_bannerAd == null) return;
		
		m_isBannerAdShowing = true;
		// Converts 320 by 50 density-independent units to device pixels and anchors the banner at
		// the bottom centre of the activity content.
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(DTBAdUtil.sizeToDevicePixels(320), DTBAdUtil.sizeToDevicePixels(50), Gravity.BOTTOM | Gravity.CENTER);
		
		// addContentView throws if the view already has a parent, so any earlier parent is removed
		// first.
		if(m_bannerAd != null && m_bannerAd.getParent() != null) {
			if(m_bannerAd.getParent() instanceof ViewGroup) {
				((ViewGroup)m_bannerAd.getParent()).removeView(m_bannerAd);
			}
		}
		
		m_unityActivity.addContentView(m_bannerAd, params);
		
		// Reports AdShown as soon as the view is attached, separately from the SDK's later
		// impression event.
		if(m_adNetworkCallbacks != null) {
			m_adNetworkCallbacks.AdShown(m_adNetworkName, m_bannerAdInfo.adUnit);
		}
	}
}
