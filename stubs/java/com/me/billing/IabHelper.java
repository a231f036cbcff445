/*
 * Stand-in for IabHelper of the Google Play in-app billing sample helper (the TrivialDrive "util" package, older
 * revision whose methods declare no checked exceptions), which MeBillingActivity uses in its own package. Not a
 * Maven artifact, and the billing service behind it is not rebuilt: there is no Play store here. launchPurchaseFlow
 * starts the (absent) Play buy screen for a result, and handleActivityResult ends the flow with that screen's answer:
 * unpaid (as a buy flow left without paying: IABHELPER_USER_CANCELLED, no Purchase) unless a test's own call to
 * succeedNextPurchase has set the next one to succeed and the screen answered RESULT_OK. It makes no keys and checks
 * no signature.
 */
package com.me.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class IabHelper {
	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED = 8;
	public static final int IABHELPER_JSON_EXCEPTION = -1002;
	public static final int IABHELPER_USER_CANCELLED = -1005;
	public static final String ITEM_TYPE_INAPP = "inapp";

	/** order id and token of the next purchase, set by a test only */
	private static String nextOrderId;
	private static String nextToken;
	/** tokens of purchases made and not yet consumed */
	private static final Set<String> owned = new HashSet<String>();

	boolean mSetupDone = false;
	boolean mDebugLog = false;
	String mDebugTag = "IabHelper";
	Context mContext;
	String mSignatureBase64;
	/** the purchase flow in progress: the buy screen's request code, its listener, sku and payload */
	int mRequestCode;
	OnIabPurchaseFinishedListener mPurchaseListener;
	String mPurchaseSku;
	String mPurchasePayload;

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase info);
	}

	public interface OnConsumeFinishedListener {
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inv);
	}

	public IabHelper(Context ctx, String base64PublicKey) {
		mContext = ctx.getApplicationContext();
		mSignatureBase64 = base64PublicKey;
	}

	/** Test hook: the next purchase flow ends paid, with this order id and purchase token. */
	public static synchronized void succeedNextPurchase(String orderId, String token) {
		nextOrderId = orderId;
		nextToken = token;
	}

	public void enableDebugLogging(boolean enable, String tag) {
		mDebugLog = enable;
		mDebugTag = tag;
	}

	public void startSetup(OnIabSetupFinishedListener listener) {
		if (mSetupDone) throw new IllegalStateException("IAB helper is already set up.");
		mSetupDone = true;
		logDebug("Billing service connected.");
		listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
	}

	public void launchPurchaseFlow(Activity act, String sku, int requestCode,
			OnIabPurchaseFinishedListener listener, String extraData) {
		checkSetupDone("launchPurchaseFlow");
		mRequestCode = requestCode;
		mPurchaseListener = listener;
		mPurchaseSku = sku;
		mPurchasePayload = extraData;
		logDebug("Launching buy intent for " + sku + ". Request code: " + requestCode);
		act.startActivityForResult(new Intent("com.android.vending.billing.PURCHASE").putExtra("sku", sku), requestCode);
	}

	public void consumeAsync(Purchase purchase, OnConsumeFinishedListener listener) {
		checkSetupDone("consume");
		boolean wasOwned;
		synchronized (IabHelper.class) {
			wasOwned = owned.remove(purchase.mToken);
		}
		listener.onConsumeFinished(purchase, wasOwned
				? new IabResult(BILLING_RESPONSE_RESULT_OK, "Successful consume of sku " + purchase.mSku)
				: new IabResult(BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED, "Error consuming sku " + purchase.mSku));
	}

	/** The Play buy screen answered: ends the purchase flow in progress under this requestCode, if any. */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		if (mPurchaseListener == null || requestCode != mRequestCode) {
			return false;
		}
		OnIabPurchaseFinishedListener listener = mPurchaseListener;
		mPurchaseListener = null;
		String orderId, token;
		synchronized (IabHelper.class) {
			orderId = nextOrderId;
			token = nextToken;
			nextOrderId = null;
			nextToken = null;
		}
		if (orderId == null || resultCode != Activity.RESULT_OK) {
			logDebug("Purchase of " + mPurchaseSku + " not paid.");
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_USER_CANCELLED, "User canceled."), null);
			return true;
		}
		Purchase purchase;
		try {
			JSONObject json = new JSONObject();
			json.put("orderId", orderId);
			json.put("packageName", mContext.getPackageName());
			json.put("productId", mPurchaseSku);
			json.put("purchaseTime", System.currentTimeMillis());
			json.put("purchaseState", 0);
			json.put("developerPayload", mPurchasePayload);
			json.put("purchaseToken", token);
			purchase = new Purchase(ITEM_TYPE_INAPP, json.toString(), "");
		} catch (JSONException e) {
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_JSON_EXCEPTION, "Failed to parse purchase data."), null);
			return true;
		}
		synchronized (IabHelper.class) {
			owned.add(token);
		}
		logDebug("Purchase successful: " + purchase);
		listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), purchase);
		return true;
	}

	public void dispose() {
		logDebug("Disposing.");
		mSetupDone = false;
		mContext = null;
	}

	void checkSetupDone(String operation) {
		if (!mSetupDone) {
			throw new IllegalStateException("IAB helper is not set up. Can't perform operation: " + operation);
		}
	}

	void logDebug(String msg) {
		if (mDebugLog) Log.d(mDebugTag, msg);
	}
}
