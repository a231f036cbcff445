package com.me.model;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * One promoted app entry. All ten string keys and the form array are required. Any missing key
 * throws JSONException and aborts the PaymentPromotionModel and PaymentModel above it.
 */
public class PromotionItemModel extends BaseModel{
	
	/** See {@link #getIcon() getIcon} */
	protected String icon;
	/** See {@link #getMessage() getMessage} */
	protected String message;
	/** See {@link #getSubMessage() getSubMessage} */
	protected String sub_message;
	/** See {@link #getSubTitle() getSubTitle} */
	protected String sub_title;
	/** See {@link #getAppName() getAppName} */
	protected String app_name;
	/** See {@link #getStartDate() getStartDate} */
	protected String start_date;
	/** See {@link #getEndDate() getEndDate} */
	protected String end_date;
	/** See {@link #getFullName() getFullName} */
	protected String full_name;
	/** See {@link #getServiceID() getServiceID} */
	protected String service_id;
	/** See {@link #getSubmitText() getSubmitText} */
	protected String submit_text;
	
	public int formsLen;
	public FormItemModel[] forms;
	
	public PromotionItemModel(String jObjstr) throws JSONException{
		super(jObjstr);
		this.icon 		= jObj.getString("icon");
		this.message 	= jObj.getString("message");
		this.sub_message = jObj.getString("sub_message");
		this.sub_title	= jObj.getString("sub_title");
		this.app_name	= jObj.getString("app_name");
		// start_date and end_date are kept as raw strings; no date parsing happens here.
		this.start_date = jObj.getString("start_date");
		this.end_date 	= jObj.getString("end_date");
		this.full_name	= jObj.getString("full_name");
		this.service_id = jObj.getString("service_id");
		this.submit_text = jObj.getString("submit_text");
		
		// Each form entry becomes a FormItemModel, which needs text and type. An empty form array
		// gives formsLen 0 and a zero-length array, not null.
		JSONArray jArray = new JSONArray( jObj.getString( "form" ) );
		this.formsLen = jArray.length();
		this.forms = new FormItemModel[this.formsLen];
		for(int i = 0; i < this.formsLen; i++){
			this.forms[i] = new FormItemModel( jArray.getString( i ) );
		}
	}
	
	/**
	 * Get the URL of icon to show on the screen.
	 * 
	 * @return
	 * 		The icon's URL to show on the screen.
	 */
	public String getIcon() {
		return this.icon;
	}
	
	/**
	 * Get the text message.
	 * 
	 * @return
	 * 		The text message.
	 */
	public String getMessage() {
		return this.message;
	}
	
	/**
	 * Get the sub message.
	 * 
	 * @return
	 * 		The sub message.
	 */
	public String getSubMessage() {
		return this.sub_message;
	}
	
	/**
	 * Get the sub title.
	 * 
	 * @return
	 * 		The sub title.
	 */
	public String getSubTitle() {
		return this.sub_title;
	}
	
	/**
	 * Get the application name.
	 * 
	 * @return
	 * 		The name of the application.
	 */
	public String getAppName() {
		return this.app_name;
	}
	
	/**
	 * Get the start date of promotion program.
	 * 
	 * @return
	 * 		The start date of promotion program.
	 */
	public String getStartDate() {
		return this.start_date;
	}
	
	/**
	 * Get the end date of promotion program.
	 * 
	 * @return
	 * 		The end date of promotion program.
	 */
	public String getEndDate() {
		return this.end_date;
	}
	
	/**
	 * Get the full name.
	 * 
	 * @return
	 * 		The full name.
	 */
	public String getFullName() {
		return this.full_name;
	}
	
	/**
	 * Get the service id.
	 * 
	 * @return
	 * 		The service id.
	 */
	public String getServiceID() {
		return this.service_id;
	}
	
	/**
	 * Get the text of the Submit button.
	 * 
	 * @return
	 * 		The text of the Submit button.
	 */
	public String getSubmitText() {
		return this.submit_text;
	}
}
