/*
 * Returns the recharge records that fastjson maps from the "rechargeInfo" text of a 200 reply, and
 * null for a null reply or any other code.
 */
package cn.com.lanrator.parser;

import cn.com.lanrator.vo.RechargeInfoVo;

import com.alibaba.fastjson.JSON;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class RechargeInfoParse extends BaseParser<List<RechargeInfoVo>>{

	/* (non-Javadoc)
	 * @see cn.com.lanrator.parser.BaseParser#parseJSON(java.lang.String)
	 */
	@Override
	public List<RechargeInfoVo> parseJSON(String strJson) throws JSONException {
		
		if(strJson != null){
			// 设置返回数据
        	JSONObject obj = new JSONObject(strJson);
            int status = obj.getInt("return");
            if(status == 200){
            	// getString gives the array as JSON text, which fastjson then parses into
            	// RechargeInfoVo items by property name.
            	String rechargeInfo = obj.getString("rechargeInfo");
            	List<RechargeInfoVo> userRecord = JSON.parseArray(rechargeInfo.toString(), RechargeInfoVo.class);
                return userRecord;
            }
		}
		return null;
	}
}
