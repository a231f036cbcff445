package com.me.model;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Promotion block. icon, message, sub_message, text and data are all required. A missing one
 * throws JSONException, which also fails the PaymentModel that builds it. title is never set here.
 */
public class PaymentPromotionModel extends BaseModel{
	/** See {@link #getIcon() getIcon} */
	private String icon;
	/** See {@link #getMessage() getMessage} */
	private String message;
	/** See {@link #getSubMessage() getSubMessage} */
	private String sub_message;
	/** See {@link #getText() getText} */
	private String text;
	
	public int itemsLen;
	public PromotionItemModel[] items;
	
	public PaymentPromotionModel(String jObjstr, int iIndex) throws JSONException{
		super(jObjstr);
		this.imageLogoID = iIndex;
		this.icon 		= jObj.getString("icon");
		this.message 	= jObj.getString("message");
		this.sub_message	= jObj.getString("sub_message");
		this.text	= jObj.getString("text");
		
		// Each data entry is passed as JSON text to PromotionItemModel. An empty array gives
		// itemsLen 0 and a zero-length array.
		JSONArray jArray = new JSONArray( jObj.getString( "data" ) );
		this.itemsLen = jArray.length();
		this.items = new PromotionItemModel[this.itemsLen];
		for(int i = 0; i < this.itemsLen; i++){
			this.items[i] = new PromotionItemModel( jArray.getString( i ) );
		}
	}
	
	/**
	 * Get the icon's URL.
	 * 
	 * @return
	 * 		The promotion icon's URL.
	 */
	public String getIcon() {
		return this.icon;
	}
	
	/**
	 * Get the promotion message.
	 * 
	 * @return
	 * 		The promotion message.
	 */
	public String getMessage() {
		return this.message;
	}
	
	/**
	 * Get the text message.
	 * 
	 * @return
	 * 		The text message.
	 */
	public String getText() {
		return this.text;
	}
	
	public String getSubMessage() {
		return this.sub_message;
	}
}
