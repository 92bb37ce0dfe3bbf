/*
 * Returns the canMt value from a 200 reply. It returns 0 for a null reply, for another return
 * code, or when canMt is missing or not an integer, in which case the error is caught and printed.
 */
package cn.com.lanrator.parser;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能：选择个人可用的接口
 **/
public class OrgUserCancmtParser extends BaseParser<Integer>{

	@Override
	public Integer parseJSON(String strJson) throws JSONException {
		
		int canMt = 0;
		
		if(strJson != null)
		{
			JSONObject obj = new JSONObject(strJson);
			int status = obj.getInt("return");

			if(status == 200)
			{
				try{
					canMt = obj.getInt("canMt");
				}catch(Exception e){
					
					e.printStackTrace();
				}
			}
		}
		return canMt;
	}

}
