/*
 * Parses a whole share response: code, desc and message as strings, then the "data" array, handing
 * each element's text to ShareItemModel in order. A missing key or a bad element stops
 * construction with JSONException. An empty array yields itemsLen 0.
 */
package skylight.model;

import org.json.JSONArray;
import org.json.JSONException;

public class ShareContentModel extends BaseModel  {
    private static final int            SHARE_CONTENT_SUCCESS = 100070; 
    public String                       code, desc, message;
    public ShareItemModel[]      items;
    public int                          itemsLen;
    
    public ShareContentModel(String jObjstr) throws JSONException {
        super(jObjstr);
        
        code = jObj.getString("code");
        desc = jObj.getString("desc");
        message = jObj.getString("message");
        
        JSONArray jArray             = new JSONArray(jObj.getString("data"));
        itemsLen                     = jArray.length();
        this.items              = new ShareItemModel[itemsLen];
        
        for (int i=0; i<itemsLen; ++i) {
            this.items[i] = new ShareItemModel(jArray.getString(i));
        }        
    }
}
