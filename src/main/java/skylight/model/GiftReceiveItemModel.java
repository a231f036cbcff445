/*
 * Builds one received-gift entry. status, gift, item_id, name and icon are required, and if any
 * one is missing the constructor throws JSONException.
 */
package skylight.model;

import org.json.JSONException;

public class GiftReceiveItemModel extends BaseModel {
    public String status, sender, gift;
    public String item_id, name, icon;
    
    public GiftReceiveItemModel(String jObjstr) throws JSONException {
        super(jObjstr);
        
        status = jObj.getString("status");
        gift = jObj.getString("gift");
        item_id = jObj.getString("item_id");
        name = jObj.getString("name");
        icon = jObj.getString("icon");

        // Only sender may be absent or null, and in that case the field stays null.
        if (jObj.isNull("sender") == false) {
            sender = jObj.getString("sender");            
        }
    }
}
