package com.me.billing;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;

import org.json.JSONException;
import org.json.JSONObject;

import vn.lanbevan.paymentsdk.Payment;

/**
 * Runs one Google in-app purchase for the item id passed in the launch extras. It hands the
 * purchase to the payment SDK for verification and then consumes it.
 */
public class MeBillingActivity extends Activity {
	String TAG = "PaymentSDKTest";
	String sItemId = "";
	String sTransactionId = "";
	String payloaddata = "BnJfahR12rirew243";
	String base64PublicKey = "";
	IabHelper mHelper;

	@Override
	protected void onStart() {
		super.onStart();
   		final Activity activity = this;
		// A new helper is built on every onStart. onCreate runs first, so the item id, transaction
		// id and key from the extras are already set here.
		mHelper = new IabHelper(activity, base64PublicKey);
		// enable debug logging (for a production application, you should set
		// this to false).
		mHelper.enableDebugLogging(true, TAG);

		// Start setup. This is asynchronous and the specified
		// listener
		// will be called once setup completes.
		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			public void onIabSetupFinished(IabResult result) {
				Log.d(TAG, "mHelper dau: " + mHelper);
				Log.d(TAG, "result truoc: " + result);
				if (!result.isSuccess()) {
					// Oh noes, there was a problem.
					Log.d(TAG, "Problem setting up In-app Billing: " + result);
				} else {
					// IAB is set up, start the purchase of the requested item.
					Log.d(TAG, "mHelper truoc: " + mHelper);
					// onDestroy may clear mHelper before this asynchronous callback runs.
					if (mHelper != null){
						try {
							Log.d(TAG, "mHelper sau: " + activity);
							// Request code 10001 comes back through onActivityResult, which passes
							// it to the helper. payloaddata is sent as the developer payload.
							mHelper.launchPurchaseFlow(activity, sItemId,
									10001, new IabHelper.OnIabPurchaseFinishedListener() {
										public void onIabPurchaseFinished(
												IabResult result, Purchase info) {
											
											Log.d(TAG, "Purchase finished: " + result.getResponse() + ", purchase: "
													+ info);
											if (result.isFailure()) {
												Log.d(TAG,"purchased failed");
												
												// Response -1005 ends the flow here, so that
												// purchase is neither verified nor consumed.
												if(result.getResponse() ==-1005){
													//-1005 la huy khong co loi
													return;
												}
												
											}
											
											// The purchase fields are copied under their field
											// names. If a put throws, the partly filled object is
											// still sent for verification below.
											JSONObject PurchaseInfo = new JSONObject();
											try {
												PurchaseInfo.put("mPurchaseState",info.mPurchaseState);
												PurchaseInfo.put("mPurchaseTime",info.mPurchaseTime);
												PurchaseInfo.put("mDeveloperPayload",info.mDeveloperPayload);
												PurchaseInfo.put("mItemType",info.mItemType);
												PurchaseInfo.put("mOrderId",info.mOrderId);
												PurchaseInfo.put("mOriginalJson",info.mOriginalJson);
												PurchaseInfo.put("mPackageName",info.mPackageName);
												PurchaseInfo.put("mSignature",info.mSignature);
												PurchaseInfo.put("mSku",info.mSku);
												PurchaseInfo.put("mToken",info.mToken);
										  		Log.d(TAG,"Purchase info: " + PurchaseInfo.toString());
											} catch (JSONException e1) {
												e1.printStackTrace();
											}
											
											// verify tren me sdk
											Payment.getInstance().verifyGoogleInapp(PurchaseInfo.toString(), sTransactionId);
											
											// consum
											mHelper.consumeAsync(info, new IabHelper.OnConsumeFinishedListener() {
												
												@Override
												public void onConsumeFinished(
														Purchase purchase, IabResult result) {

													Log.d(TAG, "Consumption finished. Purchase: " + purchase + ", result: " + result);

													// if we were disposed of in the meantime, quit.
													if (mHelper == null) return;
													
													if (result.isSuccess()) {
														Log.d(TAG, "Consumption successful. Provisioning.");
													}
													Log.d(TAG, "End consumption flow.");
												}
											});
										}
									}, payloaddata);
						} catch (IllegalStateException e) {
							Log.d(TAG, "loi launch");
						}
					}

				}
			}
		});
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		// Without extras all three values are empty strings. With extras, a missing key yields
		// null from getString.
		Bundle extras = getIntent().getExtras();
		if (extras == null) {
			sItemId = "";
			sTransactionId = "";
			base64PublicKey = "";
		} else {
			sItemId  = extras.getString("item_id");
			sTransactionId  = extras.getString("transaction_id");
			base64PublicKey = extras.getString("google_inapp_public_key");
			
			Log.d("sItemId & sTransactionId: ",sItemId + " " + sTransactionId + " " +base64PublicKey);
		}
	}
	
	@Override
	public void onDestroy() {
	    super.onDestroy();

	    // very important:
	    Log.d(TAG, "Destroying helper.");
	    // Callbacks test mHelper for null to learn that the helper was disposed, so it is cleared
	    // right after dispose.
	    if (mHelper != null) {
	    	mHelper.dispose();
			mHelper = null;
	    }
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d(TAG, "onActivityResult(" + requestCode + "," + resultCode + ","
				+ data);
		Log.d(TAG, "mHelper > " + mHelper);
		Log.d(TAG, "mHelper.handleActivityResult(requestCode, resultCode, data) > " + mHelper.handleActivityResult(requestCode, resultCode, data));
		
		if (mHelper != null){
			if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
				// not handled, so handle it ourselves (here's where you'd
				// perform any handling of activity results not related to mHelper
				super.onActivityResult(requestCode, resultCode, data);
			}
			else {
				Log.d(TAG, "onActivityResult handled by IABUtil.");
			}
			
			// The activity finishes after any result once a helper exists, whether or not the
			// helper handled it.
			this.finish();
		}
	}
	
	// Listener that's called when we finish querying the items and subscriptions we own
    IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            Log.d(TAG, "Query inventory finished.");

            // Have we been disposed of in the meantime? If so, quit.
            if (mHelper == null) return;

            Log.d(TAG, "Query inventory was successful inventory=" + inventory);

            Log.d(TAG, "Initial inventory query finished; enabling main UI.");
        }
    };
    
    

	// Called when consumption is complete
    IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
        public void onConsumeFinished(Purchase purchase, IabResult result) {
            Log.d(TAG, "Consumption finished. Purchase: " + purchase + ", result: " + result);

            // if we were disposed of in the meantime, quit.
            if (mHelper == null) return;
            
            if (result.isSuccess()) {
                Log.d(TAG, "Consumption successful. Provisioning.");
            }
            Log.d(TAG, "End consumption flow.");
        }
    };
}
