package com.me.model;

import org.json.JSONException;

/**
 * Wap payment method with no item list. title and link are both required.
 */
public class PaymentWapModel extends BaseModel{
	/** See {@link #getLink() getLink} */
	private String link;
	
	public PaymentWapModel(String jObjstr, int iIndex) throws JSONException{
		super(jObjstr);
		
		this.imageLogoID = iIndex;
		this.title = jObj.getString("title");
		this.link 		= jObj.getString("link");
	}
	
	/**
	 * Get the link of the wap payment.
	 * 
	 * @return
	 * 		The link's URL.
	 */
	public String getLink() {
		return this.link;
	}
}
