/*
 * Turns a JSON array of gift objects into an array of GiftItemModel, one per element and in the
 * same order.
 */
package skylight.model;

import org.json.JSONArray;
import org.json.JSONException;

public class ListGiftModel extends BaseModel {
    
    public GiftItemModel[]      items;
    public int                          itemsLen;
    
    public ListGiftModel(String jObjstr) throws JSONException {
        // The input is an array, not an object, so no object is parsed here and jObj stays null.
        super(null);
        
        JSONArray jArray             = new JSONArray(jObjstr);
        // itemsLen always equals items.length. An input of "[]" leaves both empty.
        itemsLen                     = jArray.length();
        this.items              = new GiftItemModel[itemsLen];
        
        for (int i=0; i<itemsLen; ++i) {
            this.items[i] = new GiftItemModel(jArray.getString(i));
        }              
    }
}
