/*
 * Turns a JSON array of level objects into RuleLevelModel entries in array order, with itemsLen
 * equal to items.length.
 */
package skylight.model;

import org.json.JSONArray;
import org.json.JSONException;

public class RuleSharingModel extends BaseModel {
    
    public RuleLevelModel[]      items;
    public int                          itemsLen;
    
    public RuleSharingModel(String jObjstr) throws JSONException {
        // No object is parsed for the array input, so jObj stays null and the instance carries
        // only the entries.
        super(null);
        
        JSONArray jArray             = new JSONArray(jObjstr);
        itemsLen                     = jArray.length();
        this.items              = new RuleLevelModel[itemsLen];
        
        for (int i=0; i<itemsLen; ++i) {
            this.items[i] = new RuleLevelModel(jArray.getString(i));
        }              
    }
}
