package vn.lanbevan.paymentsdk;

import com.me.utils.Log;
import com.me.utils.Utilities;

import org.json.JSONException;
import org.json.JSONObject;

public class PaymentSDKProperties {
	static PaymentSDKProperties payProperties;
	
	static final String KEY_APP = "app";
	static final String KEY_CHANNEL = "channel";
	static final String KEY_VERSION = "version";
	static final String KEY_LANG = "lang";
	static final String KEY_USER_AGENT = "user_agent";
	static final String KEY_DEVICE_ID = "device_id";
	static final String KEY_PLATFORM = "platform";
	static final String KEY_TELCO = "telco";
	static final String KEY_MOBO_ID = "mobo_id";
	static final String KEY_ACCESS_TOKEN = "access_token";
	static final String KEY_IP_USER = "ip_user";
	static final String KEY_SECRET = "secret_key";
	static final String KEY_DTIME = "dtime";
	
	
	JSONObject jObj;
	private PaymentSDKProperties(){
		
	}
	
	public static PaymentSDKProperties getInstance(){
		if( payProperties == null){
			payProperties = new PaymentSDKProperties(); 
		}
		return payProperties;
	}
	
	public void setJson(String json){
		Log.debug("setJson", "properties received");
		try {
			jObj = new JSONObject(json);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public String getChannel(){
		String value ="";
		try {
			value = Utilities.encodeParam(jObj.getString(KEY_CHANNEL));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return value;
	}
	
	public String getVersion(){
		String value ="";
		try {
			value = Utilities.encodeParam(jObj.getString(KEY_VERSION));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return value;
	}
	
	public String getLang(){
		String value ="";
		try {
			value = Utilities.encodeParam(jObj.getString(KEY_LANG));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return value;
	}
	
	public String getApp(){
		String value ="";
		try {
			value = Utilities.encodeParam(jObj.getString(KEY_APP));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return value;
	}
	
	public String getTelco(){
		String value ="";
		try {
			value = Utilities.encodeParam(jObj.getString(KEY_TELCO));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return value;
	}
	
	public String getUserAgent(){
		String value ="";
		try {
			value = Utilities.encodeParam(jObj.getString(KEY_USER_AGENT));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return value;
	}
	
	public String getIPUser(){
		String value ="";
		try {
			value = Utilities.encodeParam(jObj.getString(KEY_IP_USER));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return value;
	}
	
	public String getPlatform(){
		String value ="";
		try {
			value = Utilities.encodeParam(jObj.getString(KEY_PLATFORM));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return value;
	}
	
	public String getAccessToken(){
		String value = "";
		try {
			value = Utilities.encodeParam(jObj.getString(KEY_ACCESS_TOKEN));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return value;
	}
	
	public String getMoboID(){
		String value = "";
		try {
			value = Utilities.encodeParam(jObj.getString(KEY_MOBO_ID));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return value;
	}
	
	public String getDeviceID(){
		String value = "";
		try {
			value = Utilities.encodeParam(jObj.getString(KEY_DEVICE_ID));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return value;
	}
	
	public String getSecretKey(){
		String value = "";
		try {
			value = Utilities.encodeParam(jObj.getString(KEY_SECRET));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return value;
	}
	
	public long getDTime(){
		long value = 0;
		try {
			value = jObj.getLong(KEY_DTIME);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return value;
	}
	
}
