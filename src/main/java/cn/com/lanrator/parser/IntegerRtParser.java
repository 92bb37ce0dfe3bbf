/*
 * Reads a callback reply into an IntegerRtVo whose status is always set and whose rtId is read
 * only on 200; a null reply gives null.
 */
package cn.com.lanrator.parser;

import cn.com.lanrator.vo.IntegerRtVo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能：回拨接口解析
 **/
public class IntegerRtParser extends BaseParser<IntegerRtVo>{

	@Override
	public IntegerRtVo parseJSON(String strJson) throws JSONException {
		
		if(strJson != null){
			
			JSONObject obj = new JSONObject(strJson);
			int status = obj.getInt("return");		//返回值
			IntegerRtVo integerRtVo = new IntegerRtVo();
			
			integerRtVo.status = status;
			if(status == 200){
				
				integerRtVo.rtId = obj.getInt("rtId");
			}
			return integerRtVo;
		}
		return null;
	}

}
