/*
 * Reads a balance reply into a RechargeVo that always carries the "return" code; only a 200 also
 * fills the balance. Null input gives null.
 */
package cn.com.weldetix.parser;

import cn.com.lanrator.parser.BaseParser;
import cn.com.weldetix.vo.RechargeVo;

import org.json.JSONException;
import org.json.JSONObject;

public class RechargeParser extends BaseParser<RechargeVo>{
	
	@Override
	public RechargeVo parseJSON(String json) throws JSONException {
		
		if (null != json) {
			JSONObject jsonobj = new JSONObject(json);			
			int status = jsonobj.getInt("return");
			RechargeVo rv = new RechargeVo();
			rv.status = status;
			if (status == 200) {
				// The JSON double is narrowed to float.
				float balance = (float)jsonobj.getDouble("balance");
				rv.balance = balance;
			}
			return rv;
		}
		return null;
	}
}
