/*
 * Holds the single integer "timestamps" read from the object. Construction throws JSONException if
 * it is missing or cannot be read as an int.
 */
package skylight.model;

import org.json.JSONException;

public class NTPModel extends BaseModel {
    
    public int     timestamps;
    
    public NTPModel(String jObjstr) throws JSONException{
        super(jObjstr);
        
        timestamps  = jObj.getInt("timestamps");            
    }
}
