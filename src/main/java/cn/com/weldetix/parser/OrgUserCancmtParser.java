/*
 * Returns the canMt integer from a reply whose return code is 200. It returns 0 for a null input
 * or any other code, and also when canMt is missing, in which case the exception is caught and
 * logged.
 */
package cn.com.weldetix.parser;

import cn.com.lanrator.parser.BaseParser;

import org.json.JSONException;
import org.json.JSONObject;

public class OrgUserCancmtParser extends BaseParser<Integer>{

	@Override
	public Integer parseJSON(String strJson) throws JSONException {
        Integer canMt = 0;
		if(strJson != null) {
			JSONObject json = new JSONObject(strJson);
			if(json.getInt("return") == 200) {
				try {
					canMt = json.getInt("canMt");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
        return canMt;
	}

}
