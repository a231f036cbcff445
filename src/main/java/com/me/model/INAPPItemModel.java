package com.me.model;

import org.json.JSONException;

/**
 * In-app item. Adds the required money, code and transaction_id to the ItemModel fields. A missing
 * key throws JSONException.
 */
public class INAPPItemModel extends ItemModel{
	/** See {@link #getMoney() getMoney} */
	protected String money;
	/** See {@link #getCode() getCode} */
	protected String code;
	/** See {@link #getTransactionID() getTransactionID} */
	protected String transaction_id;
	
	public INAPPItemModel(String jObjstr) throws JSONException{
		super(jObjstr);
		this.money 		= jObj.getString("money");
		this.code 		= jObj.getString("code");
		this.transaction_id 	= jObj.getString("transaction_id");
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
	 * Get the item associate code.
	 * 
	 * @return
	 * 		The associate code of payment item.
	 */
	@Override
	public String getCode() {
		// Returns this class's own code field, which hides the private one in ItemModel. Both are
		// read from the same key, but here the key is required.
		return this.code;
	}
	
	/**
	 * Get the transaction id of the item.
	 * 
	 * @return
	 * 		The transaction id of payment item.
	 */
	public String getTransactionID() {
		return this.transaction_id;
	}
}
