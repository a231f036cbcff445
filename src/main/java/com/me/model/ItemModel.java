package com.me.model;

import org.json.JSONException;

/**
 * One selectable entry of a payment method. message and description are required. The other keys
 * are optional and stay null when absent or JSON null.
 */
public class ItemModel extends BaseModel{
	/** See {@link #getIcon() getIcon} */
	private String icon;
	/** See {@link #getType() getType} */
	private String type;
	/** See {@link #getCode() getCode} */
	private String code;
	/** See {@link #getCard() getCard} */
	private String card;
	/** See {@link #getMessage() getMessage} */
	private String message;
	/** See {@link #getDescription() getDescription} */
	private String description;
	/** See {@link #getConfirm() getConfirm} */
	private String confirm;
	/** See {@link #getKeyboardState() getKeyboardState} */
	private String keyboard_state;
	
	public ItemModel(String jObjstr) throws JSONException{
		super(jObjstr);
		
		if(!jObj.isNull("icon"))
			this.icon 	= jObj.getString("icon");
		if(!jObj.isNull("type"))
			this.type 	= jObj.getString("type");
		if(!jObj.isNull("code"))
			this.code = jObj.getString("code");
		if(!jObj.isNull("card"))
			this.card 	= jObj.getString("card");
		
		// A missing message or description throws JSONException. That aborts the parent model's
		// constructor too.
		this.message = jObj.getString("message");
		this.description = jObj.getString("description");
		
		if(!jObj.isNull("confirm"))
			this.confirm  = jObj.getString("confirm");
		if(!jObj.isNull("keyboard_state"))
			this.keyboard_state  = jObj.getString("keyboard_state");
	}
	
	/**
	 * Item constructors never set imageLogoID, so it stays 0 for items built here.
	 */
	@Override
	public int getImageLogoID() {
		return this.imageLogoID;
	}
	
	/**
	 * Get the URL of icon to show on the screen.
	 * 
	 * @return
	 * 		The URL of icon, or null if not given.
	 */
	public String getIcon() {
		return this.icon;
	}
	
	/**
	 * Get the type of current payment card item.
	 * 
	 * @return
	 * 		The type of current payment card item.
	 */
	public String getType() {
		return this.type;
	}
	
	/**
	 * Get the card of payment item.
	 * 
	 * @return
	 * 		The card of payment item.
	 */
	public String getCard() {
		return this.card;
	}
	
	/**
	 * Get the item associate code.
	 * 
	 * @return
	 * 		The associate code of payment item.
	 */
	public String getCode() {
		return this.code;
	}
	
	/**
	 * Get the message of the item.
	 * 
	 * @return
	 * 		The message of the item.
	 */
	public String getMessage() {
		return this.message;
	}
	
	/**
	 * Get the description of the item.
	 * 
	 * @return
	 * 		The description of the item.
	 */
	public String getDescription() {
		return this.description;
	}
	
	/**
	 * Get the confirm default input on the screen.
	 * 
	 * @return
	 * 		The confirm default input on the screen.
	 */
	public String getConfirm() {
		return this.confirm;
	}
	
	/**
	 * Get the keyboard_state to show on the screen.
	 * 
	 * @return
	 * 		The keyboard_state, or null if not given.
	 */
	public String getKeyboardState() {
		return this.keyboard_state;
	}
}
