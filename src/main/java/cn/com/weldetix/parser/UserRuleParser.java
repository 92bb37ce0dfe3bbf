/*
 * Reads a user's feature permissions as integer flags into a UserRule. Only a 200 status yields a
 * result; the five can* flags are required, while mtLimitMode is optional and left at its default
 * when absent. Null input or another status gives null.
 */
package cn.com.weldetix.parser;

import cn.com.lanrator.parser.BaseParser;
import cn.com.weldetix.vo.UserRule;

import org.json.JSONException;
import org.json.JSONObject;

public class UserRuleParser extends BaseParser<UserRule>{
	
	@Override
	public UserRule parseJSON(String json) throws JSONException {
		if (null != json) {
			JSONObject jsonobj = new JSONObject(json);			
			int status = jsonobj.getInt("return");
			UserRule ur = new UserRule();
			if (status == 200) {
				ur.setCanFlash(jsonobj.getInt("canFlash"));
				ur.setCanMt(jsonobj.getInt("canMt"));
				ur.setCanSip(jsonobj.getInt("canSip"));
				ur.setCanSms(jsonobj.getInt("canSms"));
				ur.setCanMixScreen(jsonobj.getInt("canMixScreen"));
				if(jsonobj.has("mtLimitMode")){
					ur.setMtLimitMode(jsonobj.getInt("mtLimitMode"));
				}
				return ur;
			}
		}
		return null;
	}
}
