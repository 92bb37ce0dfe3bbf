/*
 * Turns a server reply into a list of ContactGroupVo. When the return code is 200, the groupInfo
 * string is passed to fastjson's parseArray; a null input or any other code yields null.
 */
package cn.com.weldetix.parser;

import cn.com.lanrator.parser.BaseParser;
import cn.com.weldetix.vo.ContactGroupVo;

import com.alibaba.fastjson.JSON;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ContactGroupParser extends BaseParser<List<ContactGroupVo>>{

	@Override
	public List<ContactGroupVo> parseJSON(String paramString)
			throws JSONException {
		if(paramString != null){
			JSONObject json = new JSONObject(paramString);
			int returnCode = json.getInt("return");
			// 0xc8 is 200, the success code the other parsers compare against.
			if(returnCode == 0xc8){
				String groupJson = json.getString("groupInfo");
				return JSON.parseArray(groupJson, ContactGroupVo.class);
				
			}
		}
		return null;
	}

}
