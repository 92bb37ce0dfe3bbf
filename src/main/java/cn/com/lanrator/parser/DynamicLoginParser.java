/*
 * Reads the reply to a dynamic-password login into a DynamicLoginVo. status is always set, and
 * only a 200 adds the user name with both the ordinary and the dynamic password. A non-200 reply
 * gives an object with only status set.
 */
package cn.com.lanrator.parser;

import cn.com.lanrator.vo.DynamicLoginVo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能：动态密码登录
 **/
public class DynamicLoginParser extends BaseParser<DynamicLoginVo>{

	@Override
	public DynamicLoginVo parseJSON(String strJson) throws JSONException {
		
		if (strJson != null) {
            // 设置返回数据
        	JSONObject obj = new JSONObject(strJson);
            int status = obj.getInt("return");
            DynamicLoginVo dynamicLoginVo=new DynamicLoginVo();
            dynamicLoginVo.status=status;
            
            if(status == 200)
            {
            	// All three keys are required on 200; a missing one throws JSONException and no
            	// object is returned.
            	String userPass = obj.getString("userPass");//普通密码
            	String dynamicPass = obj.getString("dynamicPass");//动态密码
            	String username = obj.getString("username");//用户名
            	dynamicLoginVo.userPass=userPass;
            	dynamicLoginVo.dynamicPass=dynamicPass;
            	dynamicLoginVo.username=username;
            }
            return dynamicLoginVo;
        }
        return null;
	}

}
