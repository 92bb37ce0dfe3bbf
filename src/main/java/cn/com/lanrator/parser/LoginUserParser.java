package cn.com.lanrator.parser;

import cn.com.lanrator.vo.LoginInfo;
import cn.com.lanrator.vo.LoginUserInfo;

import org.json.JSONException;

/**
 * 功能：第三方登录（与 login 接口的返回相同，由 LoginParser 读取）
 **/
public class LoginUserParser extends BaseParser<LoginUserInfo> {

	@Override
	public LoginUserInfo parseJSON(String strJson) throws JSONException {
		LoginInfo loginInfo = new LoginParser().parseJSON(strJson);
		if (loginInfo == null) {
			return null;
		}
		LoginUserInfo loginUserInfo = new LoginUserInfo();
		loginUserInfo.requestCode = loginInfo.requestCode;
		loginUserInfo.userId = loginInfo.userId;
		// UserLoginTool saves username as the "loginname" the user signs in with, so the
		// account name is taken here.
		loginUserInfo.username = loginInfo.loginname;
		loginUserInfo.nickname = loginInfo.nickname;
		loginUserInfo.password = loginInfo.password;
		loginUserInfo.mailaddr = loginInfo.mailaddr;
		loginUserInfo.mphone = loginInfo.mphone;
		loginUserInfo.usernumber = loginInfo.usernumber;
		loginUserInfo.orgnumber = loginInfo.orgnumber;
		return loginUserInfo;
	}

}
