/*
 * Converts a dynamic-login reply into a DynamicLoginVo whose status is the return code. userPass,
 * dynamicPass and username are copied only when the code is 200, and a null input yields null.
 */
package cn.com.weldetix.parser;

import cn.com.lanrator.parser.BaseParser;
import cn.com.weldetix.vo.DynamicLoginVo;

import org.json.JSONException;
import org.json.JSONObject;

public class DynamicLoginParser extends BaseParser<DynamicLoginVo> {

    @Override
    public DynamicLoginVo parseJSON(String strJson) throws JSONException {

        if (strJson != null) {
            JSONObject datajson = new JSONObject(strJson);
            int result = datajson.getInt("return");
            DynamicLoginVo loginResult = new DynamicLoginVo();
            loginResult.status = result;
            if (result == 200) {
            	// On success all three keys are required; a missing one makes getString throw
            	// JSONException out of parseJSON.
            	String userPass = datajson.getString("userPass");
            	String dynamicPass = datajson.getString("dynamicPass");
            	String username = datajson.getString("username");
            	loginResult.userPass = userPass;
            	loginResult.dynamicPass = dynamicPass;
            	loginResult.username = username;
            }
            return loginResult;
        }
        return null;
    }
}
