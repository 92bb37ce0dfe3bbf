/*
 * Reads only the top-level integer "return" status of a JSON reply; a null reply gives null rather
 * than throwing.
 */
package cn.com.lanrator.parser;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能：只取服务器返回码 return
 **/
public class IntegerParser extends BaseParser<Integer> {

	@Override
	public Integer parseJSON(String strJson) throws JSONException {
		if (strJson != null) {
			JSONObject obj = new JSONObject(strJson);
			return obj.getInt("return");
		}
		return null;
	}

}
