/*
 * Parses the reply text into a JSONObject without checking any return code; a null reply gives
 * null.
 */
package cn.com.lanrator.parser;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonParser extends BaseParser<JSONObject>{

	@Override
	public JSONObject parseJSON(String strJson) throws JSONException {
		if (strJson != null) {
            return new JSONObject(strJson);
        }
        return null;
	}

}
