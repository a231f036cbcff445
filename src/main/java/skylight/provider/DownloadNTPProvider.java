/*
 * Reads a fixed service address, checks the envelope code against NTP_SUCCESS and, on a match,
 * builds an NTPModel from the "data" member. Only code and desc are copied into the inherited
 * fields, so msg and data keep their earlier values. updateData sends a GET to the same address
 * and ignores the reply.
 */
package skylight.provider;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

import skylight.model.NTPModel;

public class DownloadNTPProvider extends BaseProvider {
    private static final int            NTP_SUCCESS = 10;
    public DownloadNTPProvider(){
        super();
    }
    
    /**
     * The address is fixed, so unlike the other providers this one has no setUrl.
     */
    private String getUrl(){
        return "http://service.payments.example/?control=payment&func=ntp";
    }
    
    @Override
    protected NTPModel _doGetData() {
        return getData();
    }
        
    /**
     * Runs on the worker thread and returns null on a failed download, a bad envelope or any code
     * other than NTP_SUCCESS.
     */
    private NTPModel getData() {
        String jsonString = getStringJsonFromUrl(getUrl());
        if (jsonString != null) {
            try {
                JSONObject obj = new JSONObject(jsonString);
                // If "code" is absent, getInt throws, so desc is not stored and null is returned.
                code         = obj.getInt("code");
                desc         = obj.getString("desc");
                if (code == NTP_SUCCESS) {
                    // "data" is read as text and parsed again by NTPModel, which needs a
                    // "timestamps" int inside it.
                    return new NTPModel(obj.getString("data"));
                }
            } catch (JSONException e) {
              e.printStackTrace();
            }
        }
        return null;        
    }
    
    @Override
    protected void _doUpdateData() {
        updateData();
    }
    /**
     * Sends a GET and discards the reply. Errors are only printed.
     */
    private void updateData() {
        DefaultHttpClient httpClient = new DefaultHttpClient();
        HttpGet httHttpGet = new HttpGet(getUrl());
        
        //send the request; the response is not used
        HttpResponse httpResponse;
        try {
            httpResponse = httpClient.execute(httHttpGet);
            StatusLine stat = httpResponse.getStatusLine();
                stat.getStatusCode();
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
