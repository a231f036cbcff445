/*
 * Parses a JSON object and keeps its integer timestamps field.
 */
package com.me.model;

import org.json.JSONException;

public class NTPModel  extends BaseModel{

	public int timestamps;
	
	public NTPModel(String jObjstr) throws JSONException{
		super(jObjstr);
		this.timestamps = jObj.getInt("timestamps");
	}
}
