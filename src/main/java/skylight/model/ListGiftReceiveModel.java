/*
 * Turns a JSON array of received-gift objects into GiftReceiveItemModel entries in array order. A
 * single malformed element stops the whole list with JSONException.
 */
package skylight.model;

import org.json.JSONArray;
import org.json.JSONException;

public class ListGiftReceiveModel extends BaseModel {
    
    public GiftReceiveItemModel[]      items;
    public int                          itemsLen;
    
    public ListGiftReceiveModel(String jObjstr) throws JSONException {
        // The text here is an array rather than an object, so null is passed and jObj stays null.
        super(null);
        
        JSONArray jArray             = new JSONArray(jObjstr);
        itemsLen                     = jArray.length();
        this.items              = new GiftReceiveItemModel[itemsLen];
        
        for (int i=0; i<itemsLen; ++i) {
            this.items[i] = new GiftReceiveItemModel(jArray.getString(i));
        }              
    }
}
