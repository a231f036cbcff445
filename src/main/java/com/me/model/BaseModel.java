/*
 * Common base for the JSON-backed models: the constructor parses the given string into jObj, which
 * subclass constructors then read to fill title, imageLogoID and their own fields, while
 * setPayType later stores the method key and slot.
 */
package com.me.model;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseModel {
	/**	See {@link #getTitle() getTitle} */
	protected String title;
	protected int imageLogoID;
	
	protected String payType;
	protected int payPos;
	
	/** json object */
	protected JSONObject jObj;
	
	public BaseModel(String jObjstr)  throws JSONException{
		if(jObjstr != null){
		    // A null string leaves jObj null.
		    jObj = new JSONObject(jObjstr);
		}
	}
	
	/**
	 * Get the data title
	 * 
	 * @return
	 * 		The payment method's title
	 */
	public String getTitle() {
		return this.title;
	}
	
	public int getImageLogoID() {
		return this.imageLogoID;
	}
	
	public String getPayType() {
		return this.payType;
	}
	
	public int getPayPos() {
		return this.payPos;
	}
	
	public void setPayType(String _iType, int _iPos){
		this.payType = _iType;
		this.payPos = _iPos;
	}
}
