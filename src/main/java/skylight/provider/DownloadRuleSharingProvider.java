/*
 * Fetches a response envelope of code, desc, message and data from an address set by the caller.
 * When the code equals RULE_SHARING_SUCCESS it parses data as an array of sharing levels. The
 * envelope values go into the inherited fields before the check, so the getters describe the last
 * response even when it was rejected. updateData sends a GET and discards the reply.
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

import skylight.model.RuleSharingModel;

public class DownloadRuleSharingProvider extends BaseProvider {
    private static final int            RULE_SHARING_SUCCESS = 100080;
    public DownloadRuleSharingProvider(){
        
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
    protected RuleSharingModel _doGetData() {
        return getData();
    }
        
    /**
     * Runs on the worker thread. It returns null for a failed download, a missing envelope key, a
     * malformed level or a non-success code, and each of these reaches the callback as
     * onNetworkError.
     */
    private RuleSharingModel getData() {
        String jsonString = getStringJsonFromUrl(getUrl());
        if (jsonString != null) {
            try {
                JSONObject obj = new JSONObject(jsonString);
                code    = obj.getInt("code");
                desc    = obj.getString("desc");
                msg     = obj.getString("message");
                // Keeps the raw array text, which getStringData later returns.
                data    = obj.getString("data");
                // Any other code returns null even though the envelope parsed cleanly.
                if (code == RULE_SHARING_SUCCESS) {
                    return new RuleSharingModel(data);                    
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
     * Sends a GET and ignores the reply, and only prints failures.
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
