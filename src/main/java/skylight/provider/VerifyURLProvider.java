/*
 * Fetches JSON from a settable URL and wraps it in a VerifyModel, plugging into BaseProvider
 * through its _doGetData and _doUpdateData hooks. Both hooks read the url field, which stays an
 * empty string until setUrl is called.
 */
package skylight.provider;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;

import skylight.model.BaseModel;
import skylight.model.VerifyModel;

public class VerifyURLProvider extends BaseProvider {

	String url = "";

	private String getUrl() {
		return url;
	}

	public void setUrl(String url) {		
		this.url = url;
	}

	@Override
	protected BaseModel _doGetData() {
		return getData();
	}

	@Override
	protected void _doUpdateData() {
		updateData();
	}

	/**
	 * Returns null when the inherited getStringJsonFromUrl yields null or when VerifyModel rejects
	 * the text with a JSONException, so callers must expect a null model.
	 */
	private BaseModel getData() {
		String jsonString = getStringJsonFromUrl(getUrl());
		if (jsonString != null) {
			try {
				return new VerifyModel(jsonString);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return null;
	}

    /**
     * Sends a GET to the same URL with a new DefaultHttpClient on each call. Protocol and I/O
     * failures are printed and not rethrown, so the hook returns normally either way.
     */
    private void updateData(){
        DefaultHttpClient httpClient = new DefaultHttpClient();
        HttpGet httpGet = new HttpGet(getUrl());

        try {
            HttpResponse httpResponse = httpClient.execute(httpGet);
            StatusLine statusLine = httpResponse.getStatusLine();
            int statusCode = statusLine.getStatusCode();
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
