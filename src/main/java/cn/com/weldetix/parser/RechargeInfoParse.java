/*
 * Takes the "rechargeInfo" value of a successful reply and lets fastjson map each array element
 * onto RechargeInfoVo. Null input or any "return" other than 200 gives null.
 */
package cn.com.weldetix.parser;

import cn.com.lanrator.parser.BaseParser;
import cn.com.weldetix.vo.RechargeInfoVo;

import com.alibaba.fastjson.JSON;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class RechargeInfoParse extends BaseParser<List<RechargeInfoVo>>{
	
	@Override
	public List<RechargeInfoVo> parseJSON(String json) throws JSONException {
		if (null != json) {
			JSONObject jsonobj = new JSONObject(json);			
			int status = jsonobj.getInt("return");			
			if (status == 200) {
				String rechargeInfoStr = jsonobj.getString("rechargeInfo");
				List<RechargeInfoVo> rechargeInfos  = (List<RechargeInfoVo>) JSON.parseArray(rechargeInfoStr, RechargeInfoVo.class);
				return rechargeInfos;
			}
		}
		return null;
	}
}
