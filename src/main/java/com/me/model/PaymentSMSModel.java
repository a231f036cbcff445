/*
 * Parses the SMS payment section: the required data array becomes SMSItemModel items, each needing
 * money, phone and content, and the optional prices and exchange arrays become ItemModel arrays.
 */
package com.me.model;

import org.json.JSONArray;
import org.json.JSONException;

public class PaymentSMSModel extends BaseModel{
	/** json SMS item Array */
	public int itemsLen;
	public SMSItemModel[] items;
	public int pricesLen;
	public ItemModel[] prices;
	public int exchangeLen;
	public ItemModel[] exchange;
	
	public PaymentSMSModel(String jObjstr, int iIndex) throws JSONException{
		super(jObjstr);
		
		this.title = jObj.getString("title");
		this.imageLogoID = iIndex;
		// A missing title or data key throws JSONException before any item is built.
		JSONArray jArray = new JSONArray( jObj.getString( "data" ) );
		this.itemsLen = jArray.length();
		this.items = new SMSItemModel[this.itemsLen];
		for(int i = 0; i < this.itemsLen; i++){
			this.items[i] = new SMSItemModel( jArray.getString( i ) );
		}
		
		// With no prices key, prices stays null and pricesLen 0; the same holds for exchange.
		if(!jObj.isNull("prices")){
			jArray = new JSONArray( jObj.getString( "prices" ) );
			this.pricesLen = jArray.length();
			this.prices = new ItemModel[this.pricesLen];
			for(int i = 0; i < this.pricesLen; i++){
				this.prices[i] = new ItemModel( jArray.getString( i ) );
			}
		} 
		
		if(!jObj.isNull("exchange")){
			jArray = new JSONArray( jObj.getString( "exchange" ) );
			this.exchangeLen = jArray.length();
			this.exchange = new ItemModel[this.exchangeLen];
			for(int i = 0; i < this.exchangeLen; i++){
				this.exchange[i] = new ItemModel( jArray.getString( i ) );
			}
		}
	}
}
