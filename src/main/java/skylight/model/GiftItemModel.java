/*
 * Builds one gift entry from a JSON object, failing with JSONException when item_id or name is
 * missing.
 */
package skylight.model;

import org.json.JSONException;

public class GiftItemModel extends BaseModel {
    public String                               item_id, name;
    public String                               icon, desc;
    
    public GiftItemModel(String jObjstr) throws JSONException {
        super(jObjstr);
        
        item_id = jObj.getString("item_id");
        name        = jObj.getString("name");

        // icon and desc are optional: if either is absent or JSON null, its field stays null and
        // nothing is thrown.
        if (jObj.isNull("icon") == false) {
            icon = jObj.getString("icon");            
        }
        if (jObj.isNull("desc") == false) {
            desc = jObj.getString("desc");            
        }
    }
}
