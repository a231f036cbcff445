/*
 * Runs one network read or update per call on a new thread and reports back through a Handler.
 * getData starts DownloadBGTask, which calls the subclass hook _doGetData off the calling thread
 * and stores its model in result. It then posts a runnable that calls onDataReceived or
 * onNetworkError on the Handler's thread. updateData runs _doUpdateData the same way, but its
 * posted runnable does nothing. Subclasses fetch text with getStringJsonFromUrl and fill code,
 * desc, msg and data, which the getters expose afterwards.
 */
package skylight.provider;

import android.os.Handler;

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
import org.json.JSONException;
import org.json.JSONObject;

import skylight.model.BaseModel;
import skylight.utils.Log;

public class BaseProvider {
    /**
     * Callback pair. At most one of its methods runs for each getData call, and only when a
     * handler was passed.
     */
    public interface DataReceivedHandler {
        abstract void onDataReceived(BaseModel jsonObj);
        abstract void onNetworkError();
    }
    
    /**
     * Filled by subclasses from the response envelope. If a later read fails partway, the values
     * from earlier calls remain.
     */
    protected int code;
    protected String desc, msg;
    protected String data;
    /**
     * Shared by every task this instance starts. A second getData or updateData before the first
     * finishes changes the handler the first one reports to.
     */
    protected DataReceivedHandler                   onReceived;
    /**
     * Created when the provider is constructed, so it posts to that thread's Looper. The
     * constructing thread must have a Looper, and callbacks run on that thread.
     */
    private Handler                                 handler = new Handler();
    /**
     * Written on the worker thread before handler.post and read inside the posted runnable, so
     * that runnable sees the value just stored.
     */
    BaseModel   result = null;
    
    public BaseProvider(){
        
    }
    
    public void getData(DataReceivedHandler onHandler) {
        onReceived = onHandler;
        
        Thread th = new Thread(new DownloadBGTask());
        th.start();
    }
    
    public void updateData(DataReceivedHandler onHandler) {
        onReceived = onHandler;
        
        Thread th = new Thread(new UpdateBGTask());
        th.start();
    }

    /**
     * The default hook returns null, which DownloadBGTask reports as onNetworkError.
     */
    protected BaseModel _doGetData(){
        return null;
    }
    
    protected void _doUpdateData() {
        
    }
    
    /**
     * Returns 0 for a null object or key, a missing key, a JSON null, or a value that cannot be
     * read as an int.
     */
    protected int getInt(JSONObject jsonObj, String key) {
        int result = 0;
        if (jsonObj != null && key != null) {
            if (jsonObj.has(key) && jsonObj.isNull(key) == false) {
                try {
                    result = jsonObj.getInt(key);
                } catch (JSONException e) {
                   e.printStackTrace();
                }
            }
        }
        return result;
    }

    /**
     * Returns "" when the object or key is null, the key is missing or its value is JSON null, but
     * returns null when getString itself throws. Callers must handle both results.
     */
    protected String getString(JSONObject jsonObj, String key) {
        String result = "";
        if (jsonObj != null && key != null) {
            if (jsonObj.has(key) && jsonObj.isNull(key) == false) {
                try {
                    result = jsonObj.getString(key);
                } catch (JSONException e) {
                    result = null;
                   e.printStackTrace();
                }
            }
            
        }
        return result;
    }
    
    class DownloadBGTask implements Runnable {

        @Override
        public void run() {
            result = _doGetData();
            handler.post(new Runnable() {
                
                @Override
                public void run() {
                    // Every null result, whether from a network failure, a parse error or an
                    // unexpected code, takes the onNetworkError branch.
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
            // After an update, nothing is reported to onReceived.
            handler.post(new Runnable() {
                
                @Override
                public void run() {

                }
            });
        }
        
    }
    
    /**
     * Blocking GET that returns the body as text. It returns null on a non-200 status, on an I/O
     * or protocol error, or on a failure while reading, so it belongs on a worker thread such as
     * the one DownloadBGTask runs on.
     */
    protected String getStringJsonFromUrl(String url) {
        Log.debug("url=" + url);
        String jsonString = null;
        try {
            DefaultHttpClient httpClient = new DefaultHttpClient();
            HttpGet httpGet = new HttpGet(url);
            
            //get status line
            HttpResponse httpResponse = httpClient.execute(httpGet);
            StatusLine stat = httpResponse.getStatusLine();
            // Any status other than 200, including other 2xx codes, returns null without reading
            // the body.
            if (stat.getStatusCode() != HttpStatus.SC_OK) {
                return null;
            }
            HttpEntity httpEntity = httpResponse.getEntity();
            InputStream inputStream = httpEntity.getContent();
            try {

                // Decodes with the platform default charset. readLine drops line breaks, which
                // does not change what the JSON means.
                BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream), 8192);
                StringBuilder builder = new StringBuilder();
                String line = null;
                // Lines are joined with no separator, so "{\"a\":" followed by "1}" becomes
                // "{\"a\":1}".
                while ((line = reader.readLine()) != null) {
                    builder.append(line);
                }
                inputStream.close();
                jsonString = builder.toString();
            } catch (Exception e) {
                Log.debug("Buffer Error", "Error converting result " + e.toString());
            }
            Log.debug("json", jsonString);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return jsonString;
    }

    public int getCode() {
        return code;
    }

    public String getDesc() {
        return desc;
    }
    
    public String getMsg() {
        return msg;
    }
    
    public String getStringData() {
        return data;
    }
}
