/*
 * Downloads from a caller-set URL and builds a PaymentModel when the reply's code equals 100000.
 * Besides code, desc and message, it keeps the text of the data value in jsonData so that
 * getStringOnData can later pick single fields out of it.
 */
package com.me.provider;

import com.me.model.PaymentModel;
import com.me.utils.Log;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

public class DownloadPaymentListProvider extends BaseProvider {
	private static final int PAYMENT_LIST_SUCCESS = 100000;

	/**
	 * Must be set via setUrl before getData or updateData runs.
	 */
	String url = "";
	String jsonData = "";

	private String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	@Override
	protected PaymentModel _doGetData() {
		return getData();
	}

	@Override
	protected void _doUpdateData() {
		updateData();
	}

	private PaymentModel getData() {
		String jObjstr = getStringJsonFromUrl(getUrl());
		// Logs the raw reply, or null when the fetch failed, before any parsing.
		Log.debug("json=" + jObjstr);
		if (jObjstr != null) {
			try {
				JSONObject jObj = new JSONObject(jObjstr);
				// All four keys are required: a missing one throws, so the method returns null
				// while the fields read before it stay updated.
				this.code = jObj.getInt("code");
				this.desc = jObj.getString("desc");
				this.msg = jObj.getString("message");
				this.jsonData = jObj.getString("data");
				if (this.code == PAYMENT_LIST_SUCCESS) {
					PaymentModel model = new PaymentModel(jObj.getString("data"));
					return model;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	private void updateData() {
		DefaultHttpClient httpClient = new DefaultHttpClient();
		HttpGet httpGet = new HttpGet(getUrl());
		try {
			HttpResponse httpResponse = httpClient.execute(httpGet);
			StatusLine statusLine = httpResponse.getStatusLine();
			statusLine.getStatusCode();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Re-parses jsonData on each call and returns the named string, or an empty string when
	 * jsonData is not a JSON object or lacks the name.
	 */
	public String getStringOnData(String name) {
		String re = "";
		try {
			JSONObject jTemp = new JSONObject(jsonData);
			re = jTemp.getString(name);
		} catch (JSONException e) {
			e.printStackTrace();
			re = "";
		}
		return re;
	}
}
