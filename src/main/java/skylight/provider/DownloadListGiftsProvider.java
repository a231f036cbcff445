/*
 * Fetches a response envelope holding code, desc, message and data from an address set by the
 * caller. On the success code it parses data as a list of gifts. The envelope values are stored in
 * the inherited fields before the code check, so getCode, getDesc and getMsg also describe a
 * rejected response. updateData only sends a GET and ignores the reply.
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

import skylight.model.ListGiftModel;

public class DownloadListGiftsProvider extends BaseProvider {
    private static final int            LIST_GIFTS_SUCCESS = 100090;
    public DownloadListGiftsProvider(){
        
    }
    
    /**
     * Empty until setUrl is called, so set it before starting either task.
     */
    String url = "";
    
    private String getUrl(){
        return url;
    }
    
    public void setUrl(String url){
        this.url = url;
    }
    
    @Override
    protected ListGiftModel _doGetData() {
        return getData();
    }
        
    /**
     * Runs on the worker thread. A null body, a missing envelope key or a malformed list all end
     * in null, which reaches the callback as onNetworkError.
     */
    private ListGiftModel getData() {
        String jsonString = getStringJsonFromUrl(getUrl());
        if (jsonString != null) {
            try {
                JSONObject obj = new JSONObject(jsonString);
                code     = obj.getInt("code");
                desc     = obj.getString("desc");
                msg      = obj.getString("message");
                // data keeps the raw array text, and getStringData returns it later.
                data     = obj.getString("data");
                // Any other code returns null even though the envelope parsed without error.
                if (code == LIST_GIFTS_SUCCESS) {
                    return new ListGiftModel(data);                    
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
     * Sends a GET and discards the reply. Failures are only printed.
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
