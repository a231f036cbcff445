/*
 * Fetches a caller-set URL and hands the whole response body to VerifyModel with no code check, so
 * the inherited code, desc and msg fields are left untouched.
 */
package com.me.provider;

import com.me.model.BaseModel;
import com.me.model.VerifyModel;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;

public class VerifyURLProvider extends BaseProvider {

    /**
     * Must be set via setUrl before a download or update starts.
     */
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
     * Returns null when the fetch fails or VerifyModel rejects the text with JSONException, which
     * BaseProvider turns into onNetworkError.
     */
    private BaseModel getData() {
        String jObjstr = getStringJsonFromUrl(getUrl());
        if (jObjstr != null) {
            try {
                VerifyModel model = new VerifyModel(jObjstr);
                return model;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Sends a GET to the same URL and ignores the status; exceptions are printed and swallowed.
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
