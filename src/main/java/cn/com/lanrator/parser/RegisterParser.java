/*
 * Reads a registration reply into a RegisterVo whose status is always set. On 200 the new userId
 * is read as a long, so ids beyond the int range are kept. A null reply gives null.
 */
package cn.com.lanrator.parser;

import cn.com.lanrator.vo.RegisterVo;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterParser extends BaseParser<RegisterVo>{

	@Override
	public RegisterVo parseJSON(String strJson) throws JSONException {
		if (strJson != null) {
            // 设置返回数据
        	JSONObject obj = new JSONObject(strJson);
            int status = obj.getInt("return");
            RegisterVo registerVo = new RegisterVo();
            registerVo.status = status;
            if(status == 200)
            {
            	registerVo.userId = obj.getLong("userId");
            }
            return registerVo;
        }
        return null;
	}

}
