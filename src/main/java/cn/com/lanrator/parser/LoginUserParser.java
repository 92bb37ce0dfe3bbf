package cn.com.lanrator.parser;

import cn.com.lanrator.vo.LoginUserInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能：第三方登录（与 login 接口的返回相同）
 **/
public class LoginUserParser extends BaseParser<LoginUserInfo> {

	@Override
	public LoginUserInfo parseJSON(String strJson) throws JSONException {
		if (strJson != null) {
			LoginUserInfo loginUserInfo = new LoginUserInfo();
			JSONObject obj = new JSONObject(strJson);
			// requestCode is always set, and the other fields are filled only when it is 200.
			loginUserInfo.requestCode = obj.getInt("return");
			if (loginUserInfo.requestCode == 200) {
				JSONObject loginObj = obj.getJSONObject("loginInfo");
				loginUserInfo.userId = loginObj.getInt("userId");
				// UserLoginTool saves username as the "loginname" the user signs in with, so the
				// account name is read here.
				loginUserInfo.username = loginObj.getString("loginname");
				loginUserInfo.nickname = loginObj.getString("nickname");
				loginUserInfo.password = loginObj.getString("password");
				loginUserInfo.mailaddr = loginObj.getString("mailaddr");
				loginUserInfo.mphone = loginObj.getString("mphone");
				if (loginObj.has("usernumber")) {
					loginUserInfo.usernumber = loginObj.getString("usernumber");
				}
				if (loginObj.has("orgnumber")) {
					loginUserInfo.orgnumber = loginObj.getString("orgnumber");
				}
			}
			return loginUserInfo;
		}
		return null;
	}

}
