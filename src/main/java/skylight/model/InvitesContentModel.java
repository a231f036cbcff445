/*
 * Parses a whole invites response: the top-level code, desc and message strings, then the "data"
 * array, whose elements each become an InvitesItemModel in the same order. Any missing key or
 * malformed element stops construction with JSONException.
 */
package skylight.model;

import org.json.JSONArray;
import org.json.JSONException;

public class InvitesContentModel extends BaseModel  {
    private static final int            GET_INVITE_SUCCESS = 100090; 
    public String                       code, desc, message;
    public InvitesItemModel[]     items;
    public int                          itemsLen;
    
    public InvitesContentModel(String jObjstr) throws JSONException {
        super(jObjstr);
        
        code = jObj.getString("code");
        desc = jObj.getString("desc");
        message = jObj.getString("message");
        
        // "data" is read as text and parsed again, so it must hold array text. An empty array
        // gives a zero-length items array and itemsLen 0.
        JSONArray jArray             = new JSONArray(jObj.getString("data"));
        itemsLen                     = jArray.length();
        this.items              = new InvitesItemModel[itemsLen];
        
        for (int i=0; i<itemsLen; ++i) {
            this.items[i] = new InvitesItemModel(jArray.getString(i));
        }        
    }
}
