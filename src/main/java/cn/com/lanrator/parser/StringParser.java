/*
 * Reads a verification-code reply into a StringVo. status is always set, and returnInfo holds the
 * "verifycode" value only on 200; a null reply gives null.
 */
package cn.com.lanrator.parser;

import cn.com.lanrator.vo.StringVo;

import org.json.JSONException;
import org.json.JSONObject;

public class StringParser extends BaseParser<StringVo>{

	@Override
	public StringVo parseJSON(String strJson) throws JSONException {
		if (strJson != null) {
            // 设置返回数据
        	JSONObject obj = new JSONObject(strJson);
            int status = obj.getInt("return");
            StringVo stringVo = new StringVo();
            stringVo.status = status;
            if(status == 200)
            {
            	stringVo.returnInfo = obj.getString("verifycode");
            }
            return stringVo;
        }
        return null;
	}

}
