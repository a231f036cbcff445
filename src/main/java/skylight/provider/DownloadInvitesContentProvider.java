/*
 * Fetches the invites response from an address set by the caller and parses it whole into an
 * InvitesContentModel on the worker thread started by BaseProvider.getData. The model reads code,
 * desc and message itself, so this provider leaves the inherited code, desc, msg and data fields
 * unset and makes no success check. updateData sends a GET to the same address and discards the
 * reply.
 */
package skylight.provider;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;

import skylight.model.InvitesContentModel;

public class DownloadInvitesContentProvider extends BaseProvider {
	public DownloadInvitesContentProvider(){
        
    }
    
    /**
     * Starts empty, so setUrl must be called before getData or updateData.
     */
    String url = "";
    
    private String getUrl(){
        return url;
    }
    
    public void setUrl(String url){
        this.url = url;
    }
    
    @Override
    protected InvitesContentModel _doGetData() {
        return getData();
    }
        
    /**
     * Returns null when the download fails or the text is not a valid invites response, and the
     * base task reports that as onNetworkError.
     */
    private InvitesContentModel getData() {
        String jsonString = getStringJsonFromUrl(getUrl());
        if (jsonString != null) {
            try {
                return new InvitesContentModel(jsonString);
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
     * Errors are only printed, and nothing reaches the callback.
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
