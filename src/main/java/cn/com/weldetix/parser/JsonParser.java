/*
 * Passes the reply through as a plain JSONObject without checking any return code. It gives null
 * for a null input and throws JSONException for text that is not a JSON object.
 */
package cn.com.weldetix.parser;

import cn.com.lanrator.parser.BaseParser;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonParser extends BaseParser<JSONObject>{

	@Override
	public JSONObject parseJSON(String paramString) throws JSONException {
		if(paramString != null){
			return new JSONObject(paramString);
		}
		return null;
	}

}
