/*
 * Reads the login reply into a LoginInfo. requestCode is always set, and on 200 the user fields
 * come from the nested "loginInfo" object. A null reply gives null, and a non-200 reply gives an
 * object holding only the code.
 */
package cn.com.lanrator.parser;

import cn.com.lanrator.vo.LoginInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginParser extends BaseParser<LoginInfo>{

	@Override
	public LoginInfo parseJSON(String strJson) throws JSONException {
		if (strJson != null) {
            // 设置返回数据
			LoginInfo loginInfo = new LoginInfo();
        	JSONObject obj = new JSONObject(strJson);
        	loginInfo.requestCode = obj.getInt("return");
            if(loginInfo.requestCode == 200)
            {
            	JSONObject loginObj = obj.getJSONObject("loginInfo");
            	// The seven fields from userId through mphone are required; a missing one throws
            	// JSONException, so no LoginInfo is returned at all.
            	loginInfo.userId = loginObj.getInt("userId");
            	loginInfo.username = loginObj.getString("username");
            	loginInfo.loginname= loginObj.getString("loginname");
            	loginInfo.nickname= loginObj.getString("nickname");
            	loginInfo.password= loginObj.getString("password");
            	loginInfo.mailaddr= loginObj.getString("mailaddr");
            	loginInfo.mphone= loginObj.getString("mphone");
            	// has only tests that the key exists, so usernumber and orgnumber are optional and
            	// stay unset when the server omits them.
            	if(loginObj.has("usernumber"))
            	{
            	loginInfo.usernumber= loginObj.getString("usernumber");
            	}
            	if(loginObj.has("orgnumber"))
            	{
            	loginInfo.orgnumber= loginObj.getString("orgnumber");
            	}
            }
            return loginInfo;
        }
        return null;
	}

}
