/*
 * Reads a room's capacity limits. Unlike the parsers that keep the status, any "return" other than
 * 200 gives null, and on 200 all five limit fields are required, so a missing one throws
 * JSONException.
 */
package cn.com.weldetix.parser;

import cn.com.lanrator.parser.BaseParser;
import cn.com.weldetix.vo.RoomLimit;

import org.json.JSONException;
import org.json.JSONObject;

public class RoomLimitParser extends BaseParser<RoomLimit>{
	
	@Override
	public RoomLimit parseJSON(String json) throws JSONException {
		if (null != json) {
			JSONObject jsonobj = new JSONObject(json);			
			int status = jsonobj.getInt("return");
			RoomLimit rl = new RoomLimit();
			if (status == 200) {
				rl.setFreeUser(jsonobj.getInt("freeUser"));
				rl.setMaxBandwidth(jsonobj.getInt("maxBandwidth"));
				rl.setMaxMcu(jsonobj.getInt("maxMcu"));
				rl.setMaxUser(jsonobj.getInt("maxUser"));
				rl.setMaxVideo(jsonobj.getInt("maxVideo"));	
				return rl;
			}
		}
		return null;
	}
}
