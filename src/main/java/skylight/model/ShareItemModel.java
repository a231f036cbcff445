package skylight.model;

import org.json.JSONException;

public class ShareItemModel extends BaseModel {
	public String id, content, description, status, created_time;

	public ShareItemModel(String jObjstr) throws JSONException {
		super(jObjstr);

		id = jObj.getString("id");
		content = jObj.getString("content");
		description = jObj.getString("description");
		status = jObj.getString("status");
		created_time = jObj.getString("created_time");
	}
}
