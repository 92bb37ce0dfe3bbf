/*
 * Parses a registration reply into a RegisterVo that always holds the "return" code, so callers
 * can inspect failures; the user id is read only on 200, where it must be present. Null input
 * gives null.
 */
package cn.com.weldetix.parser;

import cn.com.lanrator.parser.BaseParser;
import cn.com.weldetix.vo.RegisterVo;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterParser extends BaseParser<RegisterVo>{

	@Override
	public RegisterVo parseJSON(String json) throws JSONException {
		
		if (null != json) {
			JSONObject jsonobj = new JSONObject(json);			
			int status = jsonobj.getInt("return");
			RegisterVo rv = new RegisterVo();
			rv.status = status;
			if (status == 200) {
				long userId = jsonobj.getLong("userId");
				rv.userId = userId;
			}
			return rv;
		}
		return null;
	}

}
