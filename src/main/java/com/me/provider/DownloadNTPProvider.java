/*
 * Fetches a fixed NTP endpoint, keeps the reply's code and desc, and builds an NTPModel from the
 * data value only when code equals 10; otherwise BaseProvider's callback sees null and reports a
 * network error.
 */
package com.me.provider;

import com.me.model.NTPModel;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

public class DownloadNTPProvider extends BaseProvider {
	private static final int NTP_SUCCESS = 10;

	private String getUrl() {
		return "http://payment.example/?control=payment&func=ntp";
	}

	@Override
	protected NTPModel _doGetData() {
		return getData();
	}

	@Override
	protected void _doUpdateData() {
		updateData();
	}

	private NTPModel getData() {
		String jObjstr = getStringJsonFromUrl(getUrl());
		if (jObjstr != null) {
			try {
				JSONObject jObj = new JSONObject(jObjstr);
				// code and desc are stored before the success check, so a reply such as
				// {"code":3,"desc":"x"} still leaves getCode() at 3 while the method returns null.
				this.code = jObj.getInt("code");
				this.desc = jObj.getString("desc");
				if (this.code == NTP_SUCCESS) {
					NTPModel model = new NTPModel(jObj.getString("data"));
					return model;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * Sends a GET to the same URL and discards the status; exceptions are only printed.
	 */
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
}
