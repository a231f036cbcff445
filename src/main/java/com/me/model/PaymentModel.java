/*
 * Builds the top-level payment menu from one JSON object: each present method key (sms, card,
 * inapp_google, banking, wap) is parsed into its model, packed at the front of items in that fixed
 * order and tagged with its key and slot, then an optional promotions block is parsed separately.
 */
package com.me.model;

import org.json.JSONException;

import vn.lanbevan.paymentsdk.R;

public class PaymentModel  extends BaseModel{
	public BaseModel[] items;
	public int len;
	/** See {@link #getDescription() getDescription} */
	private String description;
	/** See {@link #getHotline() getHotline} */
	private String hotline;
	/**
	 * Stays null when promotions is absent or null.
	 */
	public PaymentPromotionModel promotionModel;
	
	public PaymentModel(String jObjstr) throws JSONException{
		super(jObjstr);
		// room for every payment method below
		len = 5;
		this.items = new BaseModel[len];
		len = 0;
		this.title 		= jObj.getString("title");
		this.description 		= jObj.getString("description");
		// hotline stays null when the key is absent or null.
		if(!jObj.isNull("hotline"))
			this.hotline 		= jObj.getString("hotline");
		if(!jObj.isNull("sms")){
			this.items[len] = new PaymentSMSModel( jObj.getString( "sms" ), R.drawable.sdk_payment_ico_mopay_sms);
			// setPayType records the key and the current len, so payPos always equals the entry's
			// slot in items.
			this.items[len].setPayType("sms", len);
			len++;
		}
		if(!jObj.isNull("card")){
			this.items[len] = new PaymentItemModel( jObj.getString( "card" ), R.drawable.sdk_payment_ico_mopay_card);
			this.items[len].setPayType("card", len);
			len++;
		}
		if(!jObj.isNull("inapp_google")){
			this.items[len] = new PaymentINAPPModel( jObj.getString( "inapp_google" ), R.drawable.sdk_payment_ico_mopay_inapp);
			this.items[len].setPayType("inapp_google", len);
			len++;
		}
		if(!jObj.isNull("banking")){
			this.items[len] = new PaymentItemModel( jObj.getString( "banking" ), R.drawable.sdk_payment_ico_mopay_bank);
			this.items[len].setPayType("banking", len);
			len++;
		}
		if(!jObj.isNull("wap")){
			this.items[len] = new PaymentWapModel( jObj.getString( "wap" ) ,R.drawable.sdk_payment_ico_mopay_vi);
			this.items[len].setPayType("wap", len);
			len++;
		}
		
		if(!jObj.isNull("promotions")){
			promotionModel = new PaymentPromotionModel(jObj.getString("promotions"), R.drawable.sdk_mobo_crosssale_iconsale);
		}
	}
	
	/**
	 * Get the description of the data.
	 * 
	 * @return
	 * 		The description of the data.
	 */
	public String getDescription() {
		return this.description;
	}
	
	/**
	 * Get the support hotline phone number.
	 * 
	 * @return
	 * 		The support hotline phone number.
	 */
	public String getHotline() {
		return this.hotline;
	}
	
}
