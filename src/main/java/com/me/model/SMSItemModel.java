package com.me.model;

import org.json.JSONException;

/**
 * SMS entry. Adds the required money, phone and content to the ItemModel fields. money is kept as
 * a string and is not parsed as a number.
 */
public class SMSItemModel extends ItemModel{
	// payment_type sms
	/** See {@link #getMoney() getMoney} */
	protected String money;
	/** See {@link #getPhone() getPhone} */
	protected String phone;
	/** See {@link #getContent() getContent} */
	protected String content;

	public SMSItemModel(String jObjstr) throws JSONException{
		super(jObjstr);
		this.money 		= jObj.getString("money");
		this.phone 		= jObj.getString("phone");
		this.content 	= jObj.getString("content");
	}
	
	/**
	 * Get the chargeable amount of the specified item.
	 * 
	 * @return
	 * 		The chargeable amount of the specified item.
	 */
	public String getMoney() {
		return this.money;
	}
	
	/**
	 * Get the SMS to phone.
	 * 
	 * @return
	 * 		SMS to phone.
	 */
	public String getPhone() {
		return this.phone;
	}
	
	/**
	 * Get the SMS body of payment support.
	 * 
	 * @return
	 * 		The SMS body of payment support.
	 */
	public String getContent() {
		return this.content;
	}
}
