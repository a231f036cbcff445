/*
 * Wraps one JSON object parsed from text and offers readers that return a default value instead of
 * throwing. Subclasses read their required fields straight from jObj in their constructors, so a
 * missing key there stops construction with JSONException.
 */
package skylight.model;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseModel {
    
    /**
     * Stays null when the constructor receives null, as the list models pass, so the readers below
     * then have no object to read.
     */
    protected JSONObject    jObj;
    
    public BaseModel(String jObjstr) throws JSONException {
        if (jObjstr != null) {
            jObj = new JSONObject(jObjstr);            
        }
    }
    
    /**
     * Returns "" and prints the stack trace when the key is absent or cannot be read as a string.
     */
    public String getString(String name) {
        String result = "";
        try {
            result = jObj.getString(name);
        } catch (JSONException e) {
           e.printStackTrace();
        }
        return result;
    }
    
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
     * Reads the "data" member as text and parses that text as its own object. For example, data
     * "{\"id\":\"7\"}" with name "id" gives "7". Any failure along the way yields "".
     */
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
