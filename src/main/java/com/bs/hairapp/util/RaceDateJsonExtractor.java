package com.bs.hairapp.util;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

public class RaceDateJsonExtractor {

	/**
	 * Get race date String
	 * @param jcRaceDateData race date Json data
	 * @return date String, or null if absent
	 */
	public static String getDateStr(JsonObject jcRaceDateData) {
		
		return getRaceDayData(jcRaceDateData, "racedate");

	}

	/**
	 * Get Venue Str
	 * @param jcRaceDateData race date Json data
	 * @return venue code String, or null if absent
	 */
	public static String getVenueStr(JsonObject jcRaceDateData) {
		
		return getRaceDayData(jcRaceDateData, "raceloccode");
		
	}

	/**
	 * Get number of race in the race date
	 * @param jcRaceDateData race date Json data
	 * @return number of races, 0 if no race list
	 */
	public static int getNumOfRace(JsonObject jcRaceDateData) {
		
		// Get the race list json array first & then count # of element
		JsonArray raceList = null;
		
		// A missing "racelist" counts as zero races.
		if(jcRaceDateData.has("racelist")) {
			
			// Gson's getAsJsonArray throws if "racelist" is present but is not an array.
			raceList = jcRaceDateData.get("racelist").getAsJsonArray();
		}
		
		if(raceList != null) {
			
			return raceList.size();
		} else {
			
			return 0;
		}
	}
	
	/**
	 * Get Value of String element in the "raceday_data" node
	 * @param jcRaceDateData race date Json data
	 * @param elementName name of the element
	 * @return element value, or null if absent
	 */
	private static String getRaceDayData(JsonObject jcRaceDateData, String elementName) {
		
		JsonObject raceDayData = null;
		
		// A missing "raceday_data" node yields null for every element.
		if(jcRaceDateData.has("raceday_data")) {
			
			raceDayData = jcRaceDateData.get("raceday_data").getAsJsonObject();
		}
		
		if(raceDayData != null && raceDayData.has(elementName)) {
			
			// getAsString throws if the element is a nested object or array.
			return raceDayData.get(elementName).getAsString();
		}
		
		return null;
	}
}
