/*
 * Holds the level, image and content strings of one sharing level. All three are required, and a
 * missing one throws JSONException.
 */
package skylight.model;

import org.json.JSONException;

public class RuleLevelModel extends BaseModel {
    
    public String level, image, content;
    
    public RuleLevelModel(String jObjstr) throws JSONException {
        super(jObjstr);
        
        level         = jObj.getString("level");
        image      = jObj.getString("image");
        content    = jObj.getString("content");
    }
}
