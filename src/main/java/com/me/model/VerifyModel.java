/*
 * Wraps a verification response and reads single fields from it, returning defaults instead of
 * throwing.
 */
package com.me.model;

import org.json.JSONException;
import org.json.JSONObject;

public class VerifyModel  extends BaseModel{
	public VerifyModel (String jObjstr) throws JSONException{
		super(jObjstr);
	}
	
	public String getString(String sName){
		// A missing or unreadable key yields the empty string; the exception is only printed.
		String sRet = "";
		try {
			sRet = jObj.getString(sName);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return sRet;
	}
	
	public int getInt(String sName){
		// 0 is returned for a missing key, same as a real 0.
		int iRet = 0;
		try {
			iRet = jObj.getInt(sName);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return iRet;
	}
	
	public String getStringOnData(String sName){
		String sRet = "";
		try {
			// The data value is reparsed as an object on every call.
			JSONObject jTemp = new JSONObject(jObj.getString( "data" ));
			sRet = jTemp.getString(sName);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return sRet;
	}
}
