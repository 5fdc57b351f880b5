package com.cybetix.almadaplugin.Managers;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.cybetix.almadaplugin.Utility.AlmadaLogger;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HistoricalECPMsManager
{
	// this should contain ecpm eg: ["bannerZoneOne" : [ 25, 60, 68, 74 ], "interstitialZoneOne" : [10, 10, 10, 10, 10, 10, 10 ] ]
	private Map<String, ArrayList> m_historicalECPMs ; // the historical ecpms loaded from the stored preferences
	// ecpms recorded in the current session only
	private Map<String, ArrayList> m_currentSessionECPMs ;
	private Map<String, ArrayList> m_currentSessionPlusHistoricalECPMs ;

	private SharedPreferences m_userPrefs ;

	private Gson m_jsonConverter ;
		private final String HISTORICAL_ECPM_STORE_STRING = "historicalECMPs" ;


		public HistoricalECPMsManager (Activity activity)
		{
			m_userPrefs = activity.getSharedPreferences ( "PlayerPrefs", Context.MODE_PRIVATE ) ;
			m_currentSessionPlusHistoricalECPMs = new HashMap<String, ArrayList>() ;

			m_jsonConverter = new Gson() ;

			m_historicalECPMs = new HashMap<String, ArrayList>() ;

			// The history is loaded once, here. Later writes go only to storage and the in-memory
			// map, and are never re-read.
			GetHistoricalECPMs() ;
		}

		private void GetHistoricalECPMs()
		{
			String historicalECPMs = m_userPrefs.getString ( HISTORICAL_ECPM_STORE_STRING, null ) ;

			// A missing or empty stored string leaves both maps empty.
			if ( historicalECPMs != null && !historicalECPMs.isEmpty() )
			{
				// Values are read back as strings, matching how AddCurrentSessionECPM stores them.
				// Gson builds each List as an ArrayList, so it fits the raw ArrayList map.
				Type stringToStringListMap = new TypeToken<Map<String, List<String>>>(){}.getType();

				try
				{
					// convert the string from local storage into historical ECPM map
					m_historicalECPMs = m_jsonConverter.fromJson ( historicalECPMs, stringToStringListMap) ;


					AlmadaLogger.GetInstance().Log( "[ALMADA] historicalECMPs converted " + historicalECPMs ) ;

					// The combined map is a second copy, so values added in this session stay out
					// of GetHistoricalECPMs.
					m_currentSessionPlusHistoricalECPMs = m_jsonConverter.fromJson ( historicalECPMs, stringToStringListMap) ;
				}
				catch ( JsonSyntaxException exception )
				{
					// On bad JSON both maps stay empty. The next SetHistoricalECPMs then
					// overwrites the stored string with only the new values.
					AlmadaLogger.GetInstance().Log( "[ALMADA] JSON syntax error !!!! " + exception.getMessage() ) ;
				}
			}
			else
			{
				AlmadaLogger.GetInstance().Log( "[ALMADA] No Historical ECPMs to load!" ) ;
			}
		}


		/**
		 * Appends to the combined map and rewrites the whole map as JSON on every call. Lists keep
		 * every value ever added; nothing is trimmed.
		 */
		private void SetHistoricalECPMs ( String zoneID, String eCPM )
		{
			if ( m_currentSessionPlusHistoricalECPMs.get ( zoneID ) == null )
			{
				ArrayList eCPMList = new ArrayList() ;
				eCPMList.add ( eCPM ) ;

				m_currentSessionPlusHistoricalECPMs.put ( zoneID, eCPMList ) ;
			}
			else
			{
				m_currentSessionPlusHistoricalECPMs.get ( zoneID ).add ( eCPM ) ;
			}

			String jsonString = m_jsonConverter.toJson(m_currentSessionPlusHistoricalECPMs);

			SharedPreferences.Editor prefsEditor = m_userPrefs.edit() ;

			prefsEditor.putString ( HISTORICAL_ECPM_STORE_STRING, jsonString ) ;
			// apply() writes to disk asynchronously; the in-memory map is updated at once.
			prefsEditor.apply() ;
		}

		/**
		 * Records an ecpm for the placement in the current session and in the stored history
		 * @param placementId, the placementID which it is called with
		 * @param eCPM, the ecpm value
		 */
		public void AddCurrentSessionECPM ( String placementId, String eCPM )
		{
			// Created on the first add, so GetCurrentSessionECPMs returns null until then.
			if ( m_currentSessionECPMs == null )
				m_currentSessionECPMs = new HashMap<String, ArrayList>() ;

			if ( m_currentSessionECPMs.get ( placementId ) == null )
			{
				ArrayList eCPMList = new ArrayList() ;
				eCPMList.add ( eCPM ) ;

				m_currentSessionECPMs.put ( placementId, eCPMList ) ;
			}
			else
			{
				m_currentSessionECPMs.get ( placementId ).add ( eCPM ) ;
			}

			SetHistoricalECPMs ( placementId, eCPM ) ;
		}

		/**
		 * @param placementId, the requested placementID
		 * @return the list of ecpms recorded for the placementID in the current session, or null if there are none
		 */
		public ArrayList GetCurrentSessionECPMs ( String placementId )
		{
			// Returns the internal list itself, not a copy.
			if ( m_currentSessionECPMs != null && m_currentSessionECPMs.get ( placementId ) != null )
			{
				return m_currentSessionECPMs.get ( placementId ) ;
			}
			else
			{
				return null ;
			}
		}

		/**
		 * @param placementId, requested placementID
		 * @return the list of historical ecpms for the placementID, or null if there are none
		 */
		public ArrayList GetHistoricalECPMs ( String placementId )
		{
			if ( m_historicalECPMs != null && m_historicalECPMs.get ( placementId ) != null )
			{
				return m_historicalECPMs.get ( placementId ) ;
			}
			else
			{
				return null ;
			}
		}
}
