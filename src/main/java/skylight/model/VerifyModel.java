/*
 * Exposes a parsed object only through three lenient readers. Each one here returns "" or 0 and
 * prints the stack trace instead of throwing, matching the base behavior.
 */
package skylight.model;

import org.json.JSONException;
import org.json.JSONObject;

public class VerifyModel extends BaseModel {
    
    public VerifyModel(String jObjstr) throws JSONException {
        super(jObjstr);
    }
    
    /**
     * Reads a top-level string by key and returns "" when the key is absent or cannot be read.
     */
    @Override
    public String getString(String name) {
        String result = "";
        try {
            result = jObj.getString(name);
        } catch (JSONException e) {
           e.printStackTrace();
        }
        return result;
    }
    
    /**
     * Reads a top-level int by key and returns 0 on any read failure, so a real 0 and a missing
     * key look the same.
     */
    @Override
    public int getInt(String name) {
        int result = 0;
        try {
            result = jObj.getInt(name);
        } catch (JSONException e) {
           e.printStackTrace();
        }
        return result;
    }
    
    /**
     * Parses the text of "data" again as an object and reads name from it. For example, data
     * "{\"token\":\"a\"}" with name "token" gives "a".
     */
    @Override
    public String getStringOnData(String name) {
        String result = "";
        try {
            JSONObject jTemp = new JSONObject(jObj.getString("data"));
            result = jTemp.getString(name);
        } catch (JSONException e) {
           e.printStackTrace();
        }
        return result;
    }
}
