/*
 * Stand-in for IabResult of the Google Play in-app billing sample helper (the TrivialDrive "util" package, older
 * revision), which MeBillingActivity uses in its own package. Not a Maven artifact; see IabHelper.
 */
package com.me.billing;

/** The outcome of a billing operation: a response code (0 = OK, negative = helper error) and a message. */
public class IabResult {
	int mResponse;
	String mMessage;

	public IabResult(int response, String message) {
		mResponse = response;
		mMessage = message + " (response: " + response + ")";
	}

	public int getResponse() {
		return mResponse;
	}

	public boolean isSuccess() {
		return mResponse == IabHelper.BILLING_RESPONSE_RESULT_OK;
	}

	public boolean isFailure() {
		return !isSuccess();
	}

	public String toString() {
		return "IabResult: " + mMessage;
	}
}
