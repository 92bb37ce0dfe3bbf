/*
 * Reads the user's meeting limits into a RoomLimit only when the reply code is 200. Otherwise, or
 * for a null reply, it returns null, so the code itself is not kept.
 */
package cn.com.lanrator.parser;

import cn.com.lanrator.vo.RoomLimit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能：获取用户限制
 **/
public class RoomLimitParser extends BaseParser<RoomLimit>{

	@Override
	public RoomLimit parseJSON(String strJson) throws JSONException {
		if (strJson != null) {
            // 设置返回数据
        	JSONObject obj = new JSONObject(strJson);
            int status = obj.getInt("return");
            RoomLimit roomLimit = new RoomLimit();
            
            if(status == 200)
            {
            	// All five limits are required; if any one is missing, JSONException is thrown and
            	// no RoomLimit is returned.
            	roomLimit.setFreeUser( obj.getInt("freeUser"));
            	roomLimit.setMaxBandwidth( obj.getInt("maxBandwidth"));
            	roomLimit.setMaxMcu(obj.getInt("maxMcu"));
            	roomLimit.setMaxUser(obj.getInt("maxUser"));
            	roomLimit.setMaxVideo(obj.getInt("maxVideo"));
            	return roomLimit;
            }
        }
        return null;
	}

}
