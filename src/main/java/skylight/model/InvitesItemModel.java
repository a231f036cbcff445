/*
 * Gives a read-only view of one invite entry. The constructor copies five required string fields
 * and throws JSONException if any is absent, and the getters return those values unchanged.
 */
package skylight.model;

import org.json.JSONException;

public class InvitesItemModel extends BaseModel {
	
	private String content;
	private String id;
	private String description;
	private String status;
	private String created_time;
	
	public InvitesItemModel(String jObjstr) throws JSONException {
		super(jObjstr);
        
		id = jObj.getString("id");
		content = jObj.getString("content");
		description = jObj.getString("description");
		status = jObj.getString("status");
		created_time = jObj.getString("created_time");
    }

	public String getId() {
		return id;
	}

	public String getContent() {
		return content;
	}

	public String getDescription() {
		return description;
	}

	public String getStatus() {
		return status;
	}

	public String getCreated_time() {
		return created_time;
	}
}
