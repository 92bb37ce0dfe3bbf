/*
 * Maps the "roomInfo" value of a 200 reply onto a list of Room objects through fastjson. Null
 * input or any other status gives null.
 */
package cn.com.weldetix.parser;

import cn.com.lanrator.parser.BaseParser;
import cn.com.lanrator.vo.Room;

import com.alibaba.fastjson.JSON;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class RoomParser extends BaseParser<List<Room>>{

	@Override
	public List<Room> parseJSON(String json) throws JSONException {
		if (null != json) {
			JSONObject jsonobj = new JSONObject(json);			
			int status = jsonobj.getInt("return");			
			if (status == 200) {
				String roomInfos = jsonobj.getString("roomInfo");
				List<Room> rooms = (List<Room>) JSON.parseArray(roomInfos, Room.class);
				return rooms;
			}
		}
		return null;
	}
	
}
