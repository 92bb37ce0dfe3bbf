/*
 * Reads the user's permission flags into a UserRule, but only on a 200 reply; it returns null for
 * any other code or a null reply.
 */
package cn.com.lanrator.parser;

import cn.com.lanrator.vo.UserRule;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能：用户权限接口
 **/
public class UserRuleParser extends BaseParser<UserRule>{

	@Override
	public UserRule parseJSON(String strJson) throws JSONException {
		
		if(strJson != null){
			
			JSONObject obj = new JSONObject(strJson);
			int status = obj.getInt("return");		//返回值
			
			UserRule userRule = new UserRule();
			if(status == 200){
				
				// The five can flags are required, and a missing one throws JSONException.
				userRule.setCanFlash(obj.getInt("canFlash"));
				userRule.setCanMt(obj.getInt("canMt"));
				userRule.setCanSip(obj.getInt("canSip"));
				userRule.setCanSms(obj.getInt("canSms"));
				userRule.setCanMixScreen(obj.getInt("canMixScreen"));
				
				// mtLimitMode is optional and stays unset when the key is absent.
				if(obj.has("mtLimitMode")){
					
					userRule.setMtLimitMode(obj.getInt("mtLimitMode"));
				}
				
				return userRule;
			}
		}
		return null;
	}

}
