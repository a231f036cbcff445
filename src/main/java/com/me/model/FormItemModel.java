package com.me.model;

import org.json.JSONException;

/**
 * One field of a promotion form. text and type are required, and getString throws JSONException
 * when either is missing. isNull is true for an absent key and for JSON null, so action and name
 * stay null in both cases.
 */
public class FormItemModel extends BaseModel{
	/** See {@link #getText() getText} */
	protected String text;
	/** See {@link #getType() getType} */
	protected String type;
	/** See {@link #getAction() getAction} */
	protected String action;
	/** See {@link #getName() getName} */
	protected String name;
	
	public FormItemModel(String jObjstr) throws JSONException{
		super(jObjstr);
		this.text 		= jObj.getString("text");
		this.type 		= jObj.getString("type");
		if(!jObj.isNull("action"))
			this.action 	= jObj.getString("action");
		if(!jObj.isNull("name"))
			this.name  		= jObj.getString("name");
	}
	
	/**
	 * Get the data text
	 * 
	 * @return
	 * 		The item text
	 */
	public String getText() {
		return this.text;
	}

	/**
	 * Get the type of the form item.
	 * 
	 * @return
	 * 		type of the form item.
	 */
	public String getType() {
		return this.type;
	}
	
	/**
	 * Get the action of the form item.
	 * 
	 * @return
	 * 		The action of the form item, or null if not given.
	 */
	public String getAction() {
		return this.action;
	}
	
	/**
	 * Get the name of the form item.
	 * 
	 * @return
	 * 		The name of the form item, or null if not given.
	 */
	public String getName() {
		return this.name;
	}
}
