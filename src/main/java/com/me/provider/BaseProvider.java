/*
 * Runs a subclass's fetch on a new background thread and reports the outcome through
 * DataReceivedHandler on the thread the provider was built on. getData starts DownloadBGTask,
 * which calls the overridable _doGetData, keeps its model in the shared result field, then posts a
 * callback: onDataReceived for a non-null model, onNetworkError otherwise. Subclasses build
 * _doGetData from getStringJsonFromUrl plus the tolerant getInt and getString readers, and fill
 * code, desc and msg for callers to read afterwards.
 */
package com.me.provider;

import android.os.Handler;
import android.util.Log;

import com.me.model.BaseModel;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONException;
import org.json.JSONObject;

public class BaseProvider {
	public interface DataReceivedHandler {
		void onNetworkError();

		void onDataReceived(BaseModel model);
	}

	/**
	 * Created with no Looper argument, so it binds to the constructing thread's Looper; the
	 * provider must be built on a thread that has one, such as the main thread, and the callbacks
	 * run there.
	 */
	private Handler handler = new Handler();
	protected DataReceivedHandler onReceived;
	BaseModel result = null;

	// do download
	public void getData(DataReceivedHandler onHandler) {
		onReceived = onHandler;
		Thread th = new Thread(new DownloadBGTask());
		th.start();
	}

	// do update
	public void updateData(DataReceivedHandler onHandler) {
		onReceived = onHandler;
		Thread th = new Thread(new UpdateBGTask());
		th.start();
	}

	class DownloadBGTask implements Runnable {
		@Override
		public void run() {
			result = _doGetData();
			handler.post(new Runnable() {
				@Override
				public void run() {
					// A null result covers both a failed download and a reply whose code is not
					// the subclass's success value, so both reach onNetworkError.
					if (onReceived != null && result != null) {
						onReceived.onDataReceived(result);
					} else if (onReceived != null) {
						onReceived.onNetworkError();
					}
				}
			});
		}
	}

	class UpdateBGTask implements Runnable {
		@Override
		public void run() {
			_doUpdateData();
			handler.post(new Runnable() {
				@Override
				public void run() {
				}
			});
		}
	}

	protected BaseModel _doGetData() {
		return null;
	}

	protected void _doUpdateData() {
	}

	/**
	 * Returns 0 when the object or key is null, the key is absent or JSON null, or the value
	 * cannot be read as an int, e.g. {"n":"abc"} gives 0.
	 */
	protected int getInt(JSONObject jsonObj, String key) {
		int i = 0;
		try {
			if (jsonObj != null && key != null && jsonObj.has(key)
					&& !jsonObj.isNull(key)) {
				i = jsonObj.getInt(key);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return i;
	}

	protected String getString(JSONObject jsonObj, String key) {
		String s = "";
		try {
			if (jsonObj != null && key != null && jsonObj.has(key)
					&& !jsonObj.isNull(key)) {
				s = jsonObj.getString(key);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			// A present but unreadable value yields null, unlike a missing key, which leaves the
			// empty default.
			s = null;
		}
		return s;
	}

	/**
	 * Returns the body only for status 200, with line breaks dropped because lines are appended
	 * without separators; any other status, timeout or read error gives null.
	 */
	protected String getStringJsonFromUrl(String url) {
		try {
			HttpParams my_httpParams = new BasicHttpParams();
			// 30000 ms, i.e. 30 seconds, for both connecting and waiting on socket data.
			HttpConnectionParams.setConnectionTimeout(my_httpParams, 30000);
			HttpConnectionParams.setSoTimeout(my_httpParams, 30000);
			DefaultHttpClient httpClient = new DefaultHttpClient(my_httpParams);
			HttpGet httpGet = new HttpGet(url);

			HttpResponse httpResponse = httpClient.execute(httpGet);
			StatusLine statusLine = httpResponse.getStatusLine();
			int statusCode = statusLine.getStatusCode();
			if (statusCode == HttpStatus.SC_OK) { // Download OK
				HttpEntity httpEntity = httpResponse.getEntity();
				InputStream is = httpEntity.getContent();
				try {
					BufferedReader reader = new BufferedReader(
							new InputStreamReader(is), 8192);
					StringBuilder sb = new StringBuilder();
					String line = null;
					while ((line = reader.readLine()) != null) {
						sb.append(line);
					}
					return sb.toString();
				} catch (Exception e) {
					Log.e("Buffer Error", "Error converting result "
							+ e.toString());
				} finally {
					is.close();
				}
			} else {
				return null;
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Filled by subclasses while parsing a reply, so callers can read the server's code and texts
	 * after the callback.
	 */
	protected int code;
	protected String desc;
	protected String msg;

	public int getCode() {
		return code;
	}

	public String getDesc() {
		return desc;
	}

	public String getMsg() {
		return msg;
	}
}
