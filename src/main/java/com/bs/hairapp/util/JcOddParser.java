package com.bs.hairapp.util;

import android.util.Log;

import com.bs.hairapp.service.DateHelper;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Converts the raw odds response into a JsonObject holding raceDate, lastUpdTime and a raceList of
 * per-horse WIN/PLA odds.
 */
public class JcOddParser {

	private static final String LOG_TAG = "jcOddParser";
	
	/**
	 * Parse raw jcOdd Json String (JC web API) to a detailed Json Object with required specifications.
	 * 
	 * The odd data is read from the "OUT" element of the raw Json, in the form
	 * 
	 * @@@WIN;...#PLA;...
	 * 
	 * @param raceDate race date to be stored in the result
	 * @param jcOddJsonStr raw Json String
	 * @return parsed Json Object, or null if parsing fails
	 */
	public static JsonObject parseRaceDateJcOdd(String raceDate, String jcOddJsonStr) {
		
		// Any failure, such as malformed JSON, a missing "OUT" element or a null input, is logged
		// and turned into a null return.
		try {
			
			JsonObject rslt = new JsonObject();
			
			Gson gson = new Gson();
			JsonObject rawJcOdd = gson.fromJson(jcOddJsonStr, JsonObject.class);
			// If "OUT" is absent, get() returns null and the call throws, which the catch below
			// handles.
			String oddStr = rawJcOdd.get("OUT").getAsString();
			
			// Get current Last Update date + time string
			String lastUpdTime = DateHelper.dateToStrLastUpdate(new Date());
			
			rslt.addProperty("raceDate", raceDate);
			rslt.addProperty("lastUpdTime", lastUpdTime);
			// If no race block matches, raceList is an empty array, not null.
			rslt.add("raceList", parseRaceItemJcOdd(oddStr));
			
			Log.i(LOG_TAG, "rslt: " + rslt.toString());

			return rslt;
			
		} catch (Exception e) {
			
			Log.e(LOG_TAG, "Cannot parse jcOdd String to object");
		}
		
		return null;
	}
	

	/**
	 * Parse jcOdd String & generate JsonArray element
	 * @param oddStr odd data String
	 * @return array of race items
	 */
	private static JsonArray parseRaceItemJcOdd(String oddStr) {
		
		// Each race block starts with "@@@WIN;". Group 1 lazily takes everything up to the first
		// "#PLA;", and group 2 runs until the next '@' or the end. For example,
		// "@@@WIN;1=3.5=0;2=10=1#PLA;1=1.4=0;2=2.8=1" gives one race with two horses.
		String regexStr = "@@@WIN;(.*?)#PLA;([^@]*)";
		
		Pattern p = Pattern.compile(regexStr);
		Matcher m = p.matcher(oddStr);

		JsonArray rslt = new JsonArray();
		
		// Race numbers follow match order, not any number in the data, so a block that fails to
		// match shifts every later race number.
		int count = 1;
		
	    while(m.find()){
	    	
	    	JsonObject raceItem = new JsonObject();
	    	
	    	String winOddStr = m.group(1);
	    	String plaOddStr = m.group(2);
	    	
	    	Log.i(LOG_TAG, "winOddStr: " + winOddStr);
	    	Log.i(LOG_TAG, "plaOddStr: " + plaOddStr);

	    	// race number counts from 1
	    	raceItem.addProperty("raceNum", Integer.toString(count)); 
	    	raceItem.add("horseOddList", parseHorseOddArray(winOddStr, plaOddStr));
	    	
	    	rslt.add(raceItem);
	    	
	    	count++;
	    }
		
		return rslt;
	}
	
	/**
	 * Parse overall single race WIN & PLA Odd object
	 * @param winOddStr WIN odd String of the race
	 * @param plaOddStr PLA odd String of the race
	 * @return array of horse odd items
	 */
	private static JsonArray parseHorseOddArray(String winOddStr, String plaOddStr) {
		
		String[] winArr = winOddStr.split(";");
		String[] plaArr = plaOddStr.split(";");
		
		// Only positions present in both lists are kept; extra WIN or PLA entries are dropped.
		int numOfHorse = winArr.length < plaArr.length ? winArr.length : plaArr.length;  
		
		JsonArray rslt = new JsonArray();
		
		for(int ind=0; ind<numOfHorse; ind++) {
			
			JsonObject horseItem = new JsonObject();
			
			horseItem.add("winOdd", parseOdd(winArr[ind]));
			horseItem.add("plaOdd", parseOdd(plaArr[ind]));
			
			rslt.add(horseItem);
		}
		
		return rslt;
	}
	
	
	/**
	 * Parse Orginal win odd & pla odd String to Json Object
	 * @param oddStr single odd String
	 * @return Json Object with odd & color, empty if not matched
	 */
	private static JsonObject parseOdd(String oddStr) {
		
		// For example, "1=3.5=0" gives odd "3.5" and color "0". The leading number is matched but
		// discarded, and color is exactly one digit.
		String regexStr = "\\d+=(\\d+(\\.\\d+)*?)=(\\d)"; // odd may be given with or without decimal part
		
		Pattern p = Pattern.compile(regexStr);
		Matcher m = p.matcher(oddStr);

		JsonObject rslt = new JsonObject();
		
	    // With no match, the returned object has no "odd" or "color" keys.
	    if(m.find()){
	    	
	    	String odd = m.group(1);
	    	String color = m.group(3);
	    	
	    	rslt.addProperty("odd", odd);
	    	rslt.addProperty("color", color);
	    }
	    
	    return rslt;
	}
}
