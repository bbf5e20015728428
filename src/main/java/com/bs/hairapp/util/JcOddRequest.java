package com.bs.hairapp.util;

import android.util.Log;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.JsonObject;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

public class JcOddRequest extends Request<JsonObject> {

	/**
	 * The base path already carries a query string, so getUrl() appends every further parameter
	 * with "&". The odds.url setting points it at another server; the real one is the default.
	 */
	private static String basePath = System.getProperty("odds.url", "https://bet.hkjc.com/racing/getJSON.aspx?type=winplaodds");
	
	private String raceDate; 
	
	private Response.Listener<JsonObject> successListener;
	
	private Map<String, String> reqParm;
	
	/**
	 * Request to retrieve Jc Odd data through API, parse the raw data into regularized one to reserve the fields required by App
	 * @param raceDate
	 * @param venue
	 * @param start
	 * @param end
	 * @param successListener
	 * @param errorListener
	 */
	public JcOddRequest(String raceDate, String venue, String start, String end,
			Response.Listener<JsonObject> successListener, Response.ErrorListener errorListener) {
		
		super(Method.GET, basePath, errorListener);
		
		this.raceDate = raceDate;
		
		this.successListener = successListener;
		
		/**
		 * Construct request URL param string
		 */
		reqParm = new HashMap<String, String>();
		reqParm.put("date", raceDate);
		reqParm.put("venue", venue);
		reqParm.put("start", start);
		reqParm.put("end", end);
		
		Log.i("jc", "stop realtime odd task!");
	}
	
	
	/**
	 * Create request URL with appending req parm
	 */
	@Override
	public String getUrl() {
	    
		// reqParm is set only after the super constructor returns, so a call made earlier gets the
		// bare base path.
		if(reqParm != null) {
			
			StringBuilder encodedParams = new StringBuilder(basePath);
			
            for (Map.Entry<String, String> entry : reqParm.entrySet()) {
                // Values are appended as given, without URL encoding. HashMap gives no fixed
                // parameter order, and a null value appears as "null".
                encodedParams.append("&" + entry.getKey() + "=" + entry.getValue());
            }
            
            return encodedParams.toString();
		} else {
			
			return basePath;	
		}
	}
	
	
	@Override
	protected Response<JsonObject> parseNetworkResponse(NetworkResponse response) {
		
		Log.i("jcOdd", "parseNetworkResponse " + response.data.length);
		
	    try {
            String jsonString = new String(
            		response.data,
            		HttpHeaderParser.parseCharset(response.headers));
            
            Log.i("jcOdd", "rsltStr: " + jsonString);
            
            JsonObject jcOddObjRslt = JcOddParser.parseRaceDateJcOdd(raceDate, jsonString);
            
            // A null parser result is delivered to the error listener as a VolleyError. A
            // successful result is cached according to the response headers.
            return jcOddObjRslt != null ?
            		Response.success(jcOddObjRslt, HttpHeaderParser.parseCacheHeaders(response))
            		 : Response.error(new VolleyError("No content decoded from: " + this.getUrl()));
	    } catch (UnsupportedEncodingException e) {
            // Thrown when the Content-Type charset is not supported.
            return Response.error(new ParseError(e));
	    }
	}

	@Override
	protected void deliverResponse(JsonObject response) {
		successListener.onResponse(response);
	}

}
