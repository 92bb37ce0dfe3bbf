/*
 * Reads a recharge reply into a RechargeVo. status is always set, and only on 200 is the new
 * balance read, narrowed from double to float; a null reply gives null.
 */
package cn.com.lanrator.parser;

import cn.com.lanrator.vo.RechargeVo;

import org.json.JSONException;
import org.json.JSONObject;

public class RechargeParser extends BaseParser<RechargeVo>{

	@Override
	public RechargeVo parseJSON(String strJson) throws JSONException {
		if (strJson != null) {
            // 设置返回数据
        	JSONObject obj = new JSONObject(strJson);
            int status = obj.getInt("return");
            RechargeVo rechargeVo = new RechargeVo();
            rechargeVo.status = status;
            if(status == 200)
            {
            	rechargeVo.balance = (float)obj.getDouble("balance");
            }
            return rechargeVo;
        }
        return null;
	}

}
