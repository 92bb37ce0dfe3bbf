/*
 * Reads a create-room reply into a Room that carries the return code. roomId is filled only when
 * the code is 200, and a null input yields null rather than a Room.
 */
package cn.com.weldetix.parser;

import cn.com.lanrator.parser.BaseParser;
import cn.com.lanrator.vo.Room;

import org.json.JSONException;
import org.json.JSONObject;

public class CreateRoomParser extends BaseParser<Room>{

	@Override
	public Room parseJSON(String paramString) throws JSONException {
		if(paramString != null){
			JSONObject jsonObject = new JSONObject(paramString);
			int returnCode = jsonObject.getInt("return");
			Room room = new Room();
			room.retunrCode = returnCode;
			if(returnCode == 200){
				int roomId = jsonObject.getInt("roomId");
				room.roomId = roomId;
			}
			return room;
		}
		return null;
	}

}
