package skylight.model;

import org.json.JSONException;

public class ShareItemModel extends BaseModel {

	public ShareItemModel(String jObjstr) throws JSONException {
		super(jObjstr);
	}
}
