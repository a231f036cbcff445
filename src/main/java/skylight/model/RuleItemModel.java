/*
 * Copies eight required string fields of one rule entry, throwing JSONException if any is absent,
 * and exposes them through getters. Several getter names differ from their field names: getItemId,
 * getQTY and getCreateTime.
 */
package skylight.model;

import org.json.JSONException;

public class RuleItemModel extends BaseModel {
    
    private String id;
    private String level;
    private String item_id;
    private String image;
    private String description;
    /**
     * Kept as a string like every other field here, as is level, so callers must convert numeric
     * values themselves.
     */
    private String qty;
    private String status;
    private String created_time;
    
    public RuleItemModel(String jObjstr) throws JSONException {
        super(jObjstr);
        
        id         = jObj.getString("id");
        level      = jObj.getString("level");
        item_id    = jObj.getString("item_id");
        image      = jObj.getString("image");
        description= jObj.getString("description");
        qty        = jObj.getString("qty");
        status     = jObj.getString("status");
        created_time = jObj.getString("created_time");
    }

	public String getId() {
		return id;
	}

	public String getLevel() {
		return level;
	}

	public String getItemId() {
		return item_id;
	}

	public String getImage() {
		return image;
	}

	public String getDescription() {
		return description;
	}

	public String getQTY() {
		return qty;
	}

	public String getStatus() {
		return status;
	}

	public String getCreateTime() {
		return created_time;
	}
}
