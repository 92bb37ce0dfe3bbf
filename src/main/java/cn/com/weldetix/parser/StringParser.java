/*
 * Wraps a verification-code reply: the StringVo always carries the "return" code, and on 200 its
 * returnInfo holds the "verifycode" string. Null input gives null.
 */
package cn.com.weldetix.parser;

import cn.com.lanrator.parser.BaseParser;
import cn.com.weldetix.vo.StringVo;

import org.json.JSONException;
import org.json.JSONObject;

public class StringParser extends BaseParser<StringVo>{

	@Override
	public StringVo parseJSON(String json) throws JSONException {
		if (null != json) {
			JSONObject jsonobj = new JSONObject(json);			
			int status = jsonobj.getInt("return");
			StringVo sv = new StringVo();
			sv.status = status;
			if (status == 200) {
				String returnInfo = jsonobj.getString("verifycode");
				sv.returnInfo = returnInfo;
			} 
			return sv;
		}
		return null;
	}

}
