/*
 * Reads a login reply into a LoginInfo whose requestCode is the return code. On 200, the nested
 * loginInfo object supplies the account fields, and a null input yields null.
 */
package cn.com.weldetix.parser;

import cn.com.lanrator.parser.BaseParser;
import cn.com.weldetix.vo.LoginInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginParser extends BaseParser<LoginInfo> {

    @Override
    public LoginInfo parseJSON(String strJson) throws JSONException {

        if (strJson != null) {
            LoginInfo loginInfo = new LoginInfo();
            JSONObject datajson = new JSONObject(strJson);
            loginInfo.requestCode = datajson.getInt("return");
            if (loginInfo.requestCode == 200) {
                JSONObject loginInfojson = datajson.getJSONObject("loginInfo");
                // These seven keys are required, and a missing one throws JSONException out of
                // parseJSON.
                loginInfo.userId = loginInfojson.getInt("userId");
                loginInfo.username = loginInfojson.getString("username");
                loginInfo.loginname = loginInfojson.getString("loginname");
                loginInfo.nickname = loginInfojson.getString("nickname");
                loginInfo.password = loginInfojson.getString("password");
                loginInfo.mailaddr = loginInfojson.getString("mailaddr");
                loginInfo.mphone = loginInfojson.getString("mphone");
                // usernumber and orgnumber are optional. has checks only that the key exists, so
                // when a key is absent its field is left unset.
                if(loginInfojson.has("usernumber")) {
                    loginInfo.usernumber = loginInfojson.getString("usernumber");
                }
                if(loginInfojson.has("orgnumber")) {
                    loginInfo.orgnumber = loginInfojson.getString("orgnumber");
                }
            }
            return loginInfo;
        }
        return null;
    }
}
