/*
 * Turns a server reply into a list of contact groups. The reply must hold an integer "return", and
 * only a 200 hands the "groupInfo" text to fastjson for mapping onto ContactGroupVo items.
 */
package cn.com.lanrator.parser;

import cn.com.lanrator.vo.ContactGroupVo;

import com.alibaba.fastjson.JSON;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能：联系人分组用户信息Parser
 **/
public class ContactGroupParser extends BaseParser<List<ContactGroupVo>>{

	@Override
	public List<ContactGroupVo> parseJSON(String strJson) throws JSONException {
		
		if (strJson != null) {
            // 设置返回数据
        	JSONObject obj = new JSONObject(strJson);
            int status = obj.getInt("return");
            
            if(status == 200)
            {
            	String groupInfo = obj.getString("groupInfo");
            	List<ContactGroupVo> listGroup = JSON.parseArray(groupInfo.toString(), ContactGroupVo.class);
                return listGroup;
            }
        }
        // A null reply or any return code other than 200 yields null rather than an empty list.
        return null;
	}

}
