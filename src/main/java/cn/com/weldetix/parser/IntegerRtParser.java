/*
 * Wraps a reply's return code in an IntegerRtVo and, when the code is 200, also copies the integer
 * rtId. A non-200 code leaves rtId at its default, and a null input yields null.
 */
package cn.com.weldetix.parser;

import cn.com.lanrator.parser.BaseParser;
import cn.com.weldetix.vo.IntegerRtVo;

import org.json.JSONException;
import org.json.JSONObject;

public class IntegerRtParser extends BaseParser<IntegerRtVo> {

	@Override
	public IntegerRtVo parseJSON(String strJson) throws JSONException {	
		 if (strJson != null) {
	            JSONObject datajson = new JSONObject(strJson);
	            int result = datajson.getInt("return");
	            IntegerRtVo regResult = new IntegerRtVo();
	            regResult.status = result;
	            if (result == 200) {
	            	// On success rtId is required; without it getInt throws JSONException.
	            	int rtId = datajson.getInt("rtId");
	            	regResult.rtId = rtId;
	            }
	            return regResult;
	        }
	        return null;
	}

}
