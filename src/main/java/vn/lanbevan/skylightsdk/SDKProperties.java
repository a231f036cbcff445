/*
 * Stores one shared set of client and session properties parsed from a JSON string, and returns
 * each one through its own getter. getInstance creates the single instance on its first call.
 * setJson must parse successfully before any getter runs, since every getter reads jObj. Each
 * string getter reads one key, passes the value through Utilities.encodeParam, and returns an
 * empty string if the read throws a JSONException. getDTime returns the raw long, or 0 if the read
 * fails.
 */
package vn.lanbevan.skylightsdk;

import org.json.JSONException;
import org.json.JSONObject;

import skylight.utils.Log;
import skylight.utils.Utilities;

public class SDKProperties 
{
	/**
	 * The single shared instance, created on the first getInstance call and returned unchanged by
	 * every later call.
	 */
	static SDKProperties sdkProperties;
	/**
	 * Holds the parsed properties; it is null until setJson first parses successfully.
	 */
	JSONObject jObj;
	
	private SDKProperties() { }
	
	public static SDKProperties getInstance() 
	{
		if(sdkProperties == null) 
		{
			sdkProperties = new SDKProperties();
		}
		
		return sdkProperties;
	}
	
	public void setJson(String json) 
	{
		// The properties carry the access token and secret key, so their content is not logged
		Log.debug("setJson", "properties received");
		
		try {
			// If the JSON is malformed, the exception is printed and jObj keeps whatever value it
			// held before.
			jObj = new JSONObject(json);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public String getChannel() {
		// The empty string is returned when getString throws, for example because the key is
		// absent.
		String s = "";
		
		try {
			// The value is encoded before it is returned, so callers get the encoded form rather
			// than the raw text; every string getter below does the same.
			s = Utilities.encodeParam(jObj.getString("channel"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return s;
	}
	
	public String getVersion() {
		String s = "";
		
		try {
			s = Utilities.encodeParam(jObj.getString("version"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return s;
	}
	
	public String getLang() {
		String s = "";
		
		try {
			s = Utilities.encodeParam(jObj.getString("lang"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return s;
	}
	
	public String getApp() {
		String s = "";
		
		try {
			s = Utilities.encodeParam(jObj.getString("app"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return s;
	}
	
	public String getTelco() {
		String s = "";
		
		try {
			s = Utilities.encodeParam(jObj.getString("telco"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return s;
	}
	
	public String getUserAgent() {
		String s = "";
		
		try {
			s = Utilities.encodeParam(jObj.getString("user_agent"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return s;
	}
	
	public String getIPUser() {
		String s = "";
		
		try {
			s = Utilities.encodeParam(jObj.getString("ip_user"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return s;
	}
	
	public String getPlatform() {
		String s = "";
		
		try {
			s = Utilities.encodeParam(jObj.getString("platform"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return s;
	}
	
	public String getAccessToken() {
		String s = "";
		
		try {
			s = Utilities.encodeParam(jObj.getString("access_token"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return s;
	}
	
	public String getMoboID() {
		String s = "";
		
		try {
			s = Utilities.encodeParam(jObj.getString("mobo_id"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return s;
	}
	
	public String getFacebookID() {
		String s = "";
		
		try {
			s = Utilities.encodeParam(jObj.getString("facebook_id"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return s;
	}
	
	public String getDeviceID() {
		String s = "";
		
		try {
			s = Utilities.encodeParam(jObj.getString("device_id"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return s;
	}
	
	public String getSecretKey() {
		String s = "";
		
		try {
			s = Utilities.encodeParam(jObj.getString("secret_key"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return s;
	}
	
	public long getDTime() {
		// Zero is returned when dtime is absent or cannot be read as a long.
		long n = 0L;
		
		try {
			n = jObj.getLong("dtime");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return n;
	}
	
	/**
	 * These names match the literal keys that the getters above read.
	 */
	final static String KEY_CHANNEL = "channel";
	final static String KEY_VERSION = "version";
	final static String KEY_LANG = "lang";
	final static String KEY_APP = "app";
	final static String KEY_TELCO = "telco";
	final static String KEY_USER_AGENT = "user_agent";
	final static String KEY_IP_USER = "ip_user";
	final static String KEY_PLATFORM = "platform";
	final static String KEY_ACCESS_TOKEN = "access_token";
	final static String KEY_MOBO_ID = "mobo_id";
	final static String KEY_FACEBOOK_ID = "facebook_id";
	final static String KEY_DEVICE_ID = "device_id";
	final static String KEY_DTIME = "dtime";
	final static String KEY_SECRET = "secret_key";
}
